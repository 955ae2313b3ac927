/*
 * Hosts a savings and redemptions breakdown as pages of a ViewPager with matching tabs. onCreate
 * runs three steps in order: setupViews reads the two display flags from the launching extras and
 * sets the header title, setupViewPager uses the same flags to pick the pages and the tab
 * visibility, and handleIntent picks the starting page. handleIntent runs again from onNewIntent,
 * but the flags are read only once, so a later intent can change the selected page but not which
 * pages exist. Page changes caused by a deep link or extra are posted with a three second delay.
 */
package com.zalmefen.connect.userprofile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.TabsPagerAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

/**
 * Both flags start true, so a launch without either extra shows both pages.
 */
public class ActivityBreakDownContainer extends AppCompatActivity implements View.OnClickListener{


    private TabLayout tabLayout;
    private ViewPager pager;
    private boolean showSavings=true;
    private boolean showRedemption=true;

    /**
     * Reads the two display flags from the extras before the title is chosen. If the extras carry
     * either flag but the other key is missing, getBoolean gives false for it. If both flags come
     * out false, no branch sets the title and it keeps its layout text.
     */
    private void setupViews(){
        if (getIntent()!=null&&getIntent().getExtras()!=null
                &&(getIntent().getExtras().containsKey("showSaving")||getIntent().getExtras().containsKey("showRedemption"))){
            showSavings=getIntent().getExtras().getBoolean("showSaving");
            showRedemption=getIntent().getExtras().getBoolean("showRedemption");
        }
            // The pager and tab fields are assigned here, so setupViewPager must run after this
            // method or it will fail on null views.
            pager= findViewById(R.id.pager_breakdown);
            tabLayout= findViewById(R.id.tablayout_breakdown);
            final Toolbar toolbarTop = findViewById(R.id.toolbar_breakdown_detail);
            setSupportActionBar(toolbarTop);
            toolbarTop.setTitle("");
            TextView title= findViewById(R.id.textview_header_title);
            if (showSavings&&showRedemption) {
                title.setText(getResources().getString(R.string.redemptions_and_saving_breakdown));
            }else if (showSavings&&!showRedemption){
                title.setText(getResources().getString(R.string.saving_history));
            }else if (showRedemption&&!showSavings){
                title.setText(getResources().getString(R.string.redemption_history));
            }
            ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);

    }
    /**
     * A null argument means the launching intent is used, which is how onCreate calls it. Any
     * exception inside is caught and printed, and the steps after the failing line are skipped.
     */
    private void handleIntent(Intent intent){

        try {
            if(intent==null)
                intent=getIntent();
            Uri incomingDeepLink=intent.getData();
            ImageHelper.showMessageDialog(this,intent);
            if (incomingDeepLink!=null) {

                // The host is compared without regard to case against two redemption link names;
                // either one selects the redemption page.
                if(incomingDeepLink.getHost().equalsIgnoreCase(getResources().getString(R.string.redeemption_history_deeplink)) ||
                        incomingDeepLink.getHost().equalsIgnoreCase(getResources().getString(R.string.redeptions_breakdown_deeplink))){

                    selectRedemptionPage();

                }
                else if(incomingDeepLink.getHost().equalsIgnoreCase(getResources().getString(R.string.savings_breakdown_deeplink))){

                    // Page 0 is chosen after the same 3000 ms delay as the redemption path, so
                    // both deep link kinds land on their page at about the same time.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(pager!=null)
                                pager.setCurrentItem(0);

                        }
                    }, 3000);
                }
            }

            // This extra is checked apart from the deep link, so an intent carrying both can post
            // two delayed selections of page 1, which both give the same result.
            if(intent.getIntExtra("is_redemption_history",0)==1){
                selectRedemptionPage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setupViewPager(){
        // Both titles are always passed, whatever the flags say; only selectedMonths changes with
        // the flags.
        CharSequence Titles[] = {getResources().getString(R.string.savings), getResources().getString(R.string.redemptions)};
        ArrayList<String> selectedMonths = new ArrayList<>();

        // With both flags false, selectedMonths stays empty and the tab layout keeps its layout
        // visibility.
        if (showSavings&&showRedemption) {
            selectedMonths.add("Savings");
            selectedMonths.add("Redemption");
            tabLayout.setVisibility(View.VISIBLE);
        }else if (showSavings&&!showRedemption){
            selectedMonths.add("Savings");
            tabLayout.setVisibility(View.GONE);
        }else if (showRedemption&&!showSavings){
            selectedMonths.add("Redemption");
            tabLayout.setVisibility(View.GONE);
        }

        TabsPagerAdapter adapter =new TabsPagerAdapter(getSupportFragmentManager(),Titles,selectedMonths);
        // The limit equals the title count, two, so both pages stay loaded when the user swipes
        // between them.
        pager.setOffscreenPageLimit(Titles.length);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each position other than 0 is logged as a redemptions selection.
                if(position==0)
                    AnalyticsEventJsonHandler.logEvent(ActivityBreakDownContainer.this,"Savings Breakdown","select_savings",true);
                else
                    AnalyticsEventJsonHandler.logEvent(ActivityBreakDownContainer.this,"Savings Breakdown","select_redemptions",true);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //wire tabs to viewpager
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Waits 3000 ms and then moves to page 1; the null check on pager covers a run before
     * setupViews has assigned it.
     */
    private void selectRedemptionPage(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(pager!=null) {
                    pager.setCurrentItem(1);
                }

            }
        }, 3000);



    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Back is sent through onBackPressed, so it follows the activity's normal back handling.
        if(v.getId()==R.id.iv_back){
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_breakdown);
        setupViews();
        setupViewPager();
       handleIntent(null);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
