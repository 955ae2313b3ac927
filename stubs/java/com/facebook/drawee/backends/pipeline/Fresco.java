// Stand-in for Fresco (com.facebook.fresco). The served Fresco AARs don't run here: the
// versions built for support library 27.0.x reference com.android.internal.util.Predicate,
// which Android 15 no longer has, and every version's image pipeline needs a native library
// built for Android's C library. The app only calls initialize and shows no Fresco view, so
// there is nothing to start.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
