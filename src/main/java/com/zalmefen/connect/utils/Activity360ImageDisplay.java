/*
 * Shows a single 360-degree panorama, downloaded from the "url" string extra, inside a
 * VrPanoramaView. onCreate configures the widget, and then loadImage fetches the bitmap through
 * Universal Image Loader with disk and memory caching. The bitmap is handed to the view as a mono
 * image, and a failed or cancelled load closes the activity. onNewIntent repeats the same load for
 * a new URL. onPause, onResume and onDestroy pass the lifecycle on to the widget's rendering
 * calls.
 */
package com.zalmefen.connect.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.uaeexchange.R;

public class Activity360ImageDisplay extends Activity {
    private VrPanoramaView panoView;
    private ProgressBar progressBar;

    private void loadImage(Intent intent) {
        // Without an intent, extras or a "url" string nothing is loaded, the progress bar keeps
        // the visibility the layout gives it, and the panorama stays empty.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("url") != null) {

            // ImageScaleType.NONE keeps the bitmap at full size and ARGB_8888 keeps full colour
            // depth, which preserves panorama detail at the cost of memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
                    .build();
            // Loading without a target view delivers the decoded bitmap only to this listener, so
            // the panorama widget has to be fed by hand in onLoadingComplete.
            ImageLoader.getInstance().loadImage(intent.getExtras().getString("url"), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Load the bitmap into the PhotoSphere.
                    VrPanoramaView.Options vrPanoramaoptions = new VrPanoramaView.Options();
                    // TYPE_MONO tells the widget the bitmap is one single image, not an over-under
                    // stereo pair.
                    vrPanoramaoptions.inputType = VrPanoramaView.Options.TYPE_MONO;

                    panoView.loadImageFromBitmap(bitmap, vrPanoramaoptions);
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    // Failure and cancellation both close the screen, since there is nothing else
                    // to display.
                    finish();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_30_image_view);
        panoView = findViewById(R.id.pano_view);
        // Initialize the PhotoSphere.
        panoView.setInfoButtonEnabled(false);
        // With the widget's own info, fullscreen and stereo buttons turned off, navigation is left
        // to the iv_back view and the system back key.
        panoView.setFullscreenButtonEnabled(false);
        panoView.setStereoModeButtonEnabled(false);

        progressBar = findViewById(R.id.progressBar_loading_hero);

        Intent intent = getIntent();
        loadImage(intent);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroy the widget and free memory.
        panoView.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest URL, so later readers see the intent
        // that was loaded last.
        setIntent(intent);
        loadImage(intent);
    }

    @Override
    protected void onPause() {
        // Pause rendering to conserve resources when the activity is paused.
        panoView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume rendering the widget.
        panoView.resumeRendering();
    }
}
