/*
 * A page of the server-driven tutorial slider, built by newInstance from one serialized
 * TutorialApiItem. Once the view exists, bindViews reads the item back from the arguments and sets
 * its non-empty title and description. It then starts loading the item's non-empty image URL
 * through the shared Universal Image Loader instance, showing a progress bar during the load. As
 * the hosting activity passes on pager scrolls, onPageScrolled moves the image vertically by its
 * top margin.
 */
package com.zalmefen.connect.tutorials;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.PagerFragment;
import com.zalmefen.connect.models.TutorialApiItem;
import com.zalmefen.uaeexchange.R;

public class TutorialItemFragment extends PagerFragment {
    private ImageView imageView;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Caches loaded images in memory and on disk and decodes them unscaled as RGB_565, which uses
     * two bytes per pixel with no alpha. It also honours EXIF orientation and fades each image in
     * over 100 ms.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(true)
            .cacheInMemory(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100)).build();
    private ProgressBar progressBar;

    public static Fragment newInstance(TutorialApiItem tutorialItem) {
        Fragment f = new TutorialItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("current_tut_data", tutorialItem);
        f.setArguments(args);
        return f;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar_loading_more);
        TextView title = view.findViewById(R.id.tv_slide_title);
        TextView note = view.findViewById(R.id.tv_slide_note);
        imageView = view.findViewById(R.id.imageView_slide);
        layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        TutorialApiItem tutorialItem = (TutorialApiItem) getArguments().getSerializable
                ("current_tut_data");
        // Without an item the page keeps the layout's own text and image, and null or empty fields
        // are likewise left as they are.
        if (tutorialItem != null) {
            if (tutorialItem.getTitle() != null && !tutorialItem.getTitle().equals("")) {
                title.setText(tutorialItem.getTitle());
            }
            if (tutorialItem.getDescription() != null && !tutorialItem.getDescription().equals("")) {
                note.setText(tutorialItem.getDescription());
            }

            if (tutorialItem.getImage_url() != null && !tutorialItem.getImage_url().equals("")) {
                loadImage(imageView, progressBar, tutorialItem.getImage_url());
            }
        }
    }

    /**
     * Does nothing for a null or empty URL. Otherwise the listener ties the progress bar to the
     * load, showing it when loading starts and hiding it on completion or failure.
     */
    private void loadImage(final ImageView imageView, final ProgressBar progressBar, String url) {
        if (url != null && !url.equalsIgnoreCase("")) {
            imageLoader.displayImage(url, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // When loading starts, the view is made visible and cleared with resource 0,
                    // so an earlier bitmap does not show while the new one loads.
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageResource(0);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // Non-negative offsets stay as they are and negative ones become 1 plus the offset. At
        // positionOffset 0.25 the current page gets 125 pixels and the next page gets 0.75, or 375
        // pixels. At rest both get 0.
        if (v >= 0) {

        } else {
            v = (1 + v);
        }

        // Move the image down by the scroll offset
        int topMargin = (int) (v * 500);
        // Before bindViews has run, layoutParams is null, and the exception is caught and printed.
        try {
            layoutParams.setMargins(0, topMargin, 0, 0);
            imageView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tutorial_screen,
                viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs after super here, once the view and its arguments are in place.
        bindViews(view);
    }
}
