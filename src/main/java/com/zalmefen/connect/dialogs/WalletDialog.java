/*
 * A thin wrapper that gives WebViewDialog's loadPage two entry points, one for a ready wallet
 * address and one for a home tile link.
 */
package com.zalmefen.connect.dialogs;

import android.content.Context;

/**
 * The user's wallet page, or a home tile's link, in the common web view dialog: the caller sets
 * the title when it has one, hands over the address, then shows the dialog.
 */
public class WalletDialog extends WebViewDialog {

    public WalletDialog(Context context) {
        super(context);
    }

    /**
     * Loads the wallet address built by ApiUrls.userWalletUrl.
     */
    public void loadUrl(String url) {
        loadPage(url);
    }

    /**
     * Loads the web link of a home tile that is not a deep link.
     */
    public void setLink(String link) {
        // Whitespace around the link is trimmed before loading, while loadUrl passes its address
        // as it is.
        loadPage(link.trim());
    }
}
