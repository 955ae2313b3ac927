/*
 * Image view that, when inflated from a layout, looks up the drawable named wl_logo in the app's
 * own package by name, decodes it to a bitmap and shows it.
 */
package com.zalmefen.connect.wlutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LogoImageView extends AppCompatImageView
{
    public LogoImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadLogo();
    }

    private void loadLogo()
    {
        int resourceId = getContext().getResources().getIdentifier("wl_logo", "drawable", getContext().getPackageName());
        Bitmap logoBitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
        setImageBitmap(logoBitmap);
    }
}
