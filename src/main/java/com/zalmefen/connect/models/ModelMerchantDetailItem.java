package com.zalmefen.connect.models;

/**
 * Marker row that places the merchant detail block at the end of the dine-in offer list.
 */
public class ModelMerchantDetailItem extends ModelOfferTypeItem {
}
