/*
 * Pairs a title with a list of Smile items for display; both fields stay null until their setters
 * are called.
 */
package com.zalmefen.connect.models;

import com.calvitor.model.smile.Smile;

import java.util.List;

public class ModelSmilesItemGridRV {
    public List<Smile> getSmilesList() {
        return smilesList;
    }

    public String getTitle() {
        return title;
    }

    public void setSmilesList(List<Smile> smilesList) {
        this.smilesList = smilesList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private List<Smile> smilesList;
    private String title;



}
