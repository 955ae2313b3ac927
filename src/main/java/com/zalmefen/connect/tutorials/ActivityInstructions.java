/*
 * Shows a fixed five-page instruction slider: a ViewPager backed by InstructionsPagerAdapter, with
 * a CirclePageIndicator and a back button. Page scrolls reported by either the pager or the
 * indicator are passed on to the PagerFragment of the current page and of the next one, so each
 * page can move its own image. The fragments are found by the tag the adapter gives them.
 * fragmentManager is set in onCreate before setupViews attaches the pager, because the scroll
 * callbacks read it.
 */
package com.zalmefen.connect.tutorials;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.common.CirclePageIndicator;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.PagerFragment;
import com.zalmefen.uaeexchange.R;

public class ActivityInstructions extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private FragmentManager fragmentManager;

    // Tag under which FragmentPagerAdapter stores the fragment of a page
    private String fragmentTag(int page) {
        // FragmentPagerAdapter builds this tag from the pager id and getItemId. getItemId is the
        // position here because the adapter does not override it. A page that has not been created
        // yet has no fragment under its tag.
        return "android:switcher:" + pager.getId() + ":" + page;
    }

    private void setupViews() {
        pager = findViewById(R.id.pager);
        InstructionsPagerAdapter adapter = new InstructionsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // A limit of 5 with only 5 pages keeps every page's fragment alive, so onPageScrolled can
        // always find it by tag.
        pager.setOffscreenPageLimit(5);
        pager.setOnPageChangeListener(this);
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
        indicator.setOnPageChangeListener(this);
        ImageView txtBack = findViewById(R.id.iv_back);
        txtBack.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sets the system-bar-background flag and clears translucent status in the same mask,
            // which setStatusBarColor below needs in order to take effect.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_lt_gray));
        }

        ActionSender.sendAction("INSTRUCTION", null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 1 closes this screen, and every result is still passed
        // to super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ActivityInstructions.this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        fragmentManager = getSupportFragmentManager();
        setupViews();
        ImageHelper.showMessageDialog(this, getIntent());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The current page gets the offset as it is and the next page gets it negated. At
        // positionOffset 0.25 the fragments turn these into top margins of 125 and 375 pixels. If
        // the next page has no fragment, as past the last page, the call on it throws, and the
        // catch ends the method after the current page was handled.
        try {
            ((PagerFragment) fragmentManager.findFragmentByTag(fragmentTag(position)))
                    .onPageScrolled(position, positionOffset, positionOffsetPixels);
            ((PagerFragment) fragmentManager.findFragmentByTag(fragmentTag(position + 1)))
                    .onPageScrolled(position + 1, -positionOffset, -positionOffsetPixels);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }


    /**
     * Serves a fixed count of five pages, each a TutorialImageFragment built with its own index
     * and each filling the full pager width.
     */
    private class InstructionsPagerAdapter extends FragmentPagerAdapter {
        InstructionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialImageFragment.newInstance(position);
        }

        @Override
        public float getPageWidth(int position) {
            return 1.0f;
        }

    }
}
