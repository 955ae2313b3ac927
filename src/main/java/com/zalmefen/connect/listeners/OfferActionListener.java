/*
 * The detail dialog reports to the list: refresh requests, an item selected by position or by
 * item, a completed redemption with its code, id and gamification tracker, and its own dismissal.
 */
package com.zalmefen.connect.listeners;

import com.zalmefen.connect.gamification.utils.TitleSubtitle;
import com.zalmefen.connect.models.ModelSectionedOfferItem;

/**
 * What the offer detail dialog reports back to the offers list.
 */
public interface OfferActionListener {
    void onRefresh();

    void onOfferItemAt(int position, ModelSectionedOfferItem offerItem);

    void onOfferItemSelected(ModelSectionedOfferItem offerItem);

    void onOfferRedeemed(ModelSectionedOfferItem offerItem, long offerId, TitleSubtitle gamificationTracker,
                         String redemptionCode, String redemptionId);

    void onDismiss();
}
