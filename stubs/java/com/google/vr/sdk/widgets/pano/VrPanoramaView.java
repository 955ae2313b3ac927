// Stand-in for Google VR's VrPanoramaView. Panorama rendering is not rebuilt: a plain view that
// keeps the bitmap and options it is given and the state of its buttons and rendering.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class VrPanoramaView extends View {
    private Bitmap bitmap;
    private Options options;
    private boolean infoButtonEnabled = true;
    private boolean fullscreenButtonEnabled = true;
    private boolean stereoModeButtonEnabled = true;
    private boolean rendering = true;

    public static class Options {
        /**
         * Only the mono type exists here; Google VR's Options also has TYPE_STEREO_OVER_UNDER.
         */
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }

    public VrPanoramaView(Context context) {
        super(context);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        this.bitmap = bitmap;
        this.options = options;
    }

    public void setInfoButtonEnabled(boolean enabled) {
        infoButtonEnabled = enabled;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        fullscreenButtonEnabled = enabled;
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
        stereoModeButtonEnabled = enabled;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public void resumeRendering() {
        rendering = true;
    }

    /**
     * Lets go of the image.
     */
    public void shutdown() {
        rendering = false;
        bitmap = null;
        options = null;
    }
}
