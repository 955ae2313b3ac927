/*
 * A plain progress popup with a fixed layout and no state, so one instance can be shown and hidden
 * again and again, as OffersDialog does.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.zalmefen.uaeexchange.R;

/**
 * Progress popup shown while a request runs; callers show it before the request and dismiss or
 * cancel it in the request's callbacks. It does not close on a touch outside.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_screens_loading);
        setCanceledOnTouchOutside(false);
    }
}
