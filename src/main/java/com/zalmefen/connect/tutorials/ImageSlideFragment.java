/*
 * A slider page that loads the image at the URL given to newInstance and moves that image down by
 * a top margin as the pager scrolls. newInstance stores the URL in the arguments under "URL".
 * onViewCreated binds the views and keeps the image's layout params, which onPageScrolled then
 * edits.
 */
package com.zalmefen.connect.tutorials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.PagerFragment;
import com.zalmefen.uaeexchange.R;

public class ImageSlideFragment extends PagerFragment {
    private ImageView imageView;
    private RelativeLayout.LayoutParams layoutParams;

    public static Fragment newInstance(String url) {
        Fragment f = new ImageSlideFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        f.setArguments(args);
        return f;
    }

    private void bindViews(View view) {
        TextView title = view.findViewById(R.id.tv_slide_title);
        TextView desc = view.findViewById(R.id.tv_slide_desc);
        imageView = view.findViewById(R.id.imageView_slide);
        // The cast requires the image's parent in fragment_delivery_tutorial_screen to be a
        // RelativeLayout.
        layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        String url = getArguments().getString("URL");

        CommonUtils.loadImage(imageView, url);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // Offsets from 0 to 1 stay as they are. Negative ones, which come from the activity's
        // next-page call, become 1 plus the offset, so -0.25 becomes 0.75 and a top margin of 375
        // pixels.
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
        return inflater.inflate(R.layout.fragment_delivery_tutorial_screen,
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
