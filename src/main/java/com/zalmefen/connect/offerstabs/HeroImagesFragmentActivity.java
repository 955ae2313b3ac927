/*
 * Shows a set of hero image URLs in a full-screen swipe pager, with a page indicator, the
 * merchant's name as the title and a back button that finishes. start packs the URLs, the initial
 * index and the name into extras; onCreate reads them before building the adapter. setupPager then
 * attaches the indicator and moves it to the requested index.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.ImagePagerAdapter;
import com.zalmefen.connect.common.CirclePageIndicatorWhite;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class HeroImagesFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    private ArrayList<String> heroUrls;


    private CirclePageIndicatorWhite indicator;
    private TextView titleView;
    private ImageView backButton;

    private String merchantName = "";
    private int selectedIndex = 0;

    /**
     * Missing extras keep the defaults of no URLs, index 0 and an empty name. A missing name key
     * yields null, which setupPager skips when setting the title. Read errors are only printed.
     */
    private void readExtras() {
        if (getIntent().getExtras() != null) {
            try {
                heroUrls = getIntent().getExtras().getStringArrayList("heros_urls");
                selectedIndex = getIntent().getExtras().getInt("selected_image_index");
                merchantName = getIntent().getExtras().getString("merchent_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens without a transition animation; the name is added only when non-null.
     */
    public static void start(Activity activity, ArrayList<String> heroUrls, String merchantName, int selectedIndex) {

        try {
            Intent intent = new Intent(activity, HeroImagesFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("heros_urls", heroUrls);
            intent.putExtra("selected_image_index", selectedIndex);
            if (merchantName != null) {
                intent.putExtra("merchent_name", merchantName);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the pager at page 0 and keeps one page on each side, then hands the requested index
     * to the indicator through selectCurrentPage.
     */
    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(1);
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(0);
        if (merchantName != null) {
            titleView.setText(merchantName);
        }
        selectCurrentPage();
    }

    private void selectCurrentPage() {
        if (indicator != null) {
            indicator.setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_hero_images);
        // Extras must be read before the adapter receives the URL list, or it gets null.
        readExtras();
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setImageUrls(heroUrls);
        viewPager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        viewPager.addOnPageChangeListener(this);
        backButton = findViewById(R.id.imageView_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.textview_title_hero_image);
        setupPager();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
