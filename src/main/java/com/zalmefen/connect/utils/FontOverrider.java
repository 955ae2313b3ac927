/*
 * Swaps one of Typeface's static default fields, chosen by name, for a font loaded from the app's
 * assets, using reflection.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontOverrider {

    /**
     * Replaces one of Typeface's static defaults (DEFAULT, SERIF, SANS_SERIF, MONOSPACE) by the
     * font at the given assets path, so views that use that default draw with it.
     */
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName)
            throws NoSuchFieldException, IllegalAccessException {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        // A name that is not a field declared on Typeface throws NoSuchFieldException to the
        // caller.
        Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, typeface);
    }
}
