/*
 * A header row built by code through its setters rather than parsed; expended starts false, so a
 * new header is collapsed until setExpended(true) opens it.
 */
package com.zalmefen.connect.models;

/**
 * Header row of one offer section (one product) in a merchant's offer list, which expands and
 * collapses the section's offers. The sku is the key of the section's offers.
 */
public class ModelOfferTypeSperator extends ModelOfferTypeItem {

    private String productTitle;
    /**
     * The key shared with this section's offers; two headers with the same sku would map to the
     * same offers.
     */
    private String productSku;
    private boolean expended;

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public boolean isExpended() {
        return expended;
    }

    public void setExpended(boolean expended) {
        this.expended = expended;
    }
}
