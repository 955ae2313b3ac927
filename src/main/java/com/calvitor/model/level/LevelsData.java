/*
 * Data object of the levels response holding the levels list; with no initializer, the list is
 * null when the levels key is missing.
 */
package com.calvitor.model.level;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LevelsData {

    @SerializedName("levels")
    @Expose
    private List<Level> levels;

    public List<Level> getLevels() {
        return levels;
    }

    @Override
    public String toString() {
        return "Data{" +
                "levels=" + levels +
                '}';
    }
}
