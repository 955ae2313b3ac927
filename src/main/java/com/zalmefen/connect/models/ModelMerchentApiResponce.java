/*
 * Gson unwraps the data object into a ModelMerchant; getData returns null when the key is absent.
 */
package com.zalmefen.connect.models;

/**
 * Response of the merchant detail request: {"data": {merchant}}.
 */
public class ModelMerchentApiResponce {

    private ModelMerchant data;

    public ModelMerchant getData() {
        return data;
    }
}
