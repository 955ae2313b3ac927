/*
 * A page of the fixed instruction slider, created by newInstance with its page index saved in the
 * arguments. It inflates fragment_tutorial_screen and keeps the slide image's layout params in
 * bindViews. The hosting activity then shifts that image vertically through onPageScrolled while
 * the pager scrolls.
 */
package com.zalmefen.connect.tutorials;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.PagerFragment;
import com.zalmefen.uaeexchange.R;

public class TutorialImageFragment extends PagerFragment implements DialogInterface.OnClickListener {
    private ImageView imageView;
    private LinearLayout.LayoutParams layoutParams;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(false)
            .cacheInMemory(false).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100)).build();

    public static Fragment newInstance(int currentImage) {
        Fragment f = new TutorialImageFragment();
        Bundle args = new Bundle();
        args.putInt("current_tut_image", currentImage);
        f.setArguments(args);
        return f;
    }

    private void bindViews(View view) {
        TextView title = view.findViewById(R.id.tv_slide_title);
        TextView note = view.findViewById(R.id.tv_slide_note);
        imageView = view.findViewById(R.id.imageView_slide);
        // These params are kept so that onPageScrolled can change the image's top margin in place.
        layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        int currentImage = getArguments().getInt("current_tut_image");
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // Non-negative offsets are used as they are and negative ones become 1 plus the offset. At
        // positionOffset 0.75 the current page gets a 375 pixel margin and the next page gets
        // 0.25, or 125 pixels. So the outgoing image sinks while the incoming one rises toward 0.
        // At rest both 0 and -0 pass the first test and give no margin.
        if (v >= 0) {

        } else {
            v = (1 + v);
        }

        // Move the image down by the scroll offset
        int topMargin = (int) (v * 500);
        // When this is called before bindViews, layoutParams is null, and the exception is caught
        // and printed.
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
    public void onClick(DialogInterface dialogInterface, int i) {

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
        bindViews(view);
        super.onViewCreated(view, savedInstanceState);
    }
}
