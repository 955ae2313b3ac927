/*
 * Shows one full-screen hero image whose path comes from the fragment arguments, with a progress
 * bar while it loads. newInstance stores the path, onCreateView inflates the layout and binds the
 * views in setupViews, and onViewCreated then starts the load through the shared Universal Image
 * Loader instance. That order matters because loadHeroImage and its listener use the heroImage and
 * progressBar fields that setupViews fills. Tapping the image finishes the host activity.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.uaeexchange.R;

/**
 * A simple {@link Fragment} subclass.
 */

public class HeroPhotoFragment extends Fragment implements View.OnClickListener{
    /**
     * Both fields are bound in setupViews and stay null until onCreateView has run.
     */
    private ImageView heroImage;
    private ProgressBar progressBar;

    /**
     * Stores the path under the same key that loadHeroImage reads back. Build the fragment through
     * this method, because a fragment made only with the constructor has no arguments bundle to
     * read.
     */
    public static Fragment newInstance(String image){
        Fragment fragment = new HeroPhotoFragment();
        Bundle args = new Bundle();
        args.putString("current_hero_image", image);
        fragment.setArguments(args);
        return fragment;
    }

    public HeroPhotoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_hero_photo, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHeroImage();
    }

    private void loadHeroImage(){
        // A null path is passed on to the loader unchanged.
        String imagePath = getArguments().getString("current_hero_image");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The placeholder drawable appears both while loading and on failure, and the view is
        // cleared first so a reused view never shows an old bitmap. Images are cached on disk and
        // left unscaled. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops
        // alpha. EXIF orientation is applied, and the result fades in over 500 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.entertainer_smile)
                .showImageOnFail(R.drawable.entertainer_smile)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
                .build();

        // The spinner is shown when loading starts and hidden on both completion and failure, so
        // it never stays up after a finished load.
        imageLoader.displayImage(imagePath, heroImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupViews(View view){
        heroImage = view.findViewById(R.id.imageView_slide);
        progressBar = view.findViewById(R.id.progressBar_loading_hero);
        heroImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // heroImage is the only view given this listener, so this check only guards against other
        // views being wired to it later.
        if (v.getId() == R.id.imageView_slide){
            getActivity().finish();
        }
    }
}
