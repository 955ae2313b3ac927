/*
 * Data object of the smiles response: the smiles list plus the current and expired smile counts as
 * ints, which are 0 when their keys are missing.
 */
package com.calvitor.model.smile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SmilesData {

    @SerializedName("smiles")
    @Expose
    private List<Smile> smiles = new ArrayList<>();
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;
    @SerializedName("expired_smiles")
    @Expose
    private int expiredSmiles;

    public List<Smile> getSmiles() {
        return smiles;
    }

    public int getCurrentSmiles() {
        return currentSmiles;
    }

    public int getExpiredSmiles() {
        return expiredSmiles;
    }

    @Override
    public String toString() {
        return "Data{" +
                "smiles=" + smiles +
                ", currentSmiles=" + currentSmiles +
                ", expiredSmiles=" + expiredSmiles +
                '}';
    }
}
