/*
 * Pages through a list of hero image URLs, one full-width page per URL, loading each image into an
 * inflated slide. Each slide's image view keeps its position in its tag. A tap opens a 360 viewer
 * when the merchant's 360 map has that URL and the device runs KitKat or newer. Otherwise the tap
 * opens the full-screen gallery at that position. Analytics events are logged only when a merchant
 * is set, and the merchant should be set before pages are built so the 360 icon shows.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.offerstabs.HeroImagesFragmentActivity;
import com.zalmefen.connect.utils.Activity360ImageDisplay;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

class HeroImagesPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private ArrayList<String> imageUrls;
    private Activity activity;
    private ModelMerchant merchant;

    /**
     * Unlike setImageUrls, the constructor keeps the caller's list itself.
     */
    HeroImagesPagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    void setMerchant(ModelMerchant merchant) {
        this.merchant = merchant;
    }

    /**
     * Keeps a copy rather than the caller's list, so later changes to the
     * argument do not reach the pager.
     */
    void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = new ArrayList<>(imageUrls);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the slide view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    // Makes the pager rebuild every page when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // A width of 1 makes each page fill the pager, so only one slide shows at a time.
        return 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_hero_photo, container, false);
        // The returned view serves as the page key, which isViewFromObject checks by identity.
        container.addView(view);
        setupSlide(view, position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private void loadSlideImage(int position, ImageView imageView, View icon360) {
        // The 360 icon shows only when this URL is a key in the merchant's 360 map.
        if (merchant != null && merchant.getHero_images_360() != null && merchant.getHero_images_360().containsKey(imageUrls.get(position))) {
            icon360.setVisibility(View.VISIBLE);
        } else {
            icon360.setVisibility(View.GONE);
        }
        String imageUrl = imageUrls.get(position);
        // The same placeholder shows while loading and on failure. The view is reset before each
        // load so a recycled slide never flashes an old image, and images are cached on disk only.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.entertainer_smile)
                .showImageOnFail(R.drawable.entertainer_smile)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0))
                .build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }


            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }
        });
    }

    private void setupSlide(View root, int position) {
        ImageView imageView = root.findViewById(R.id.imageView_slide);
        // Stores the position as an Integer, which onClick unboxes.
        imageView.setTag(position);
        imageView.setOnClickListener(this);
        loadSlideImage(position, imageView, root.findViewById(R.id.tv_360_icon));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_slide && v.getTag() != null) {
            int position = (int) v.getTag();
            // The size check keeps the index valid if the URL list was replaced by a shorter one
            // after this slide was built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && merchant != null && merchant.getHero_images_360() != null
                    && imageUrls != null && imageUrls.size() > position && merchant.getHero_images_360().containsKey(imageUrls.get(position))) {
                Intent intent = new Intent(activity, Activity360ImageDisplay.class);
                // Passes the 360 map's value for this URL, not the flat image URL itself.
                intent.putExtra("url", merchant.getHero_images_360().get(imageUrls.get(position)));
                activity.startActivity(intent);
                // The event payload is hand-built JSON holding only the merchant id.
                AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "click_360_icon", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
            } else {
                if (merchant != null) {
                    HeroImagesFragmentActivity.start(activity, imageUrls, merchant.getName(), position);
                } else {
                    // Without a merchant the gallery opens with an empty title.
                    HeroImagesFragmentActivity.start(activity, imageUrls, "", position);
                }
                // No click_image event is logged without a merchant, since its id is needed for
                // the payload.
                if (merchant == null) return;
                AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "click_image", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
            }
        }
    }
}
