/*
 * Gson fills data.cheers_rules and data.delivery_rules by field name into ModelCheersRule and
 * ModelDeliveryRule lists. Either list is null when its key is missing. Each rule names its own
 * location, so one response covers every location.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Gson result of the cheers configuration: the cheers and delivery rules of every location, which
 * replace the stored ones.
 */
public class ModelCheersConfigApiResponce {

    private ModelCheersConfigData data;

    public ModelCheersConfigData getData() {
        return data;
    }

    public static class ModelCheersConfigData {

        private List<ModelCheersRule> cheers_rules;
        private List<ModelDeliveryRule> delivery_rules;

        public List<ModelCheersRule> getCheers_rules() {
            return cheers_rules;
        }

        public List<ModelDeliveryRule> getDelivery_rules() {
            return delivery_rules;
        }
    }
}
