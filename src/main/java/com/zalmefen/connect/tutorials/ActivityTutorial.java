/*
 * Shows a tutorial slider whose pages come from a server response. onCreate builds the views
 * first, then shows an ErrorDialog when there is no network or else calls loadTutorial. The
 * request callback shows a shared LoadingDialog while the request runs and passes a non-null
 * result to handleResponse, which stores the response and calls notifyDataSetChanged.
 * TutorialPagerAdapter reads that stored response, so the pager stays empty until valid data
 * arrives. Page scrolls are passed on to the current and the next PagerFragment so each page can
 * move its image.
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

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CirclePageIndicator;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.PagerFragment;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.TutorialApiItem;
import com.zalmefen.connect.models.TutorialApiResponse;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class ActivityTutorial extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private FragmentManager fragmentManager;
    private LoadingDialog loadingDialog;
    private ImageView backgroundImage;
    /**
     * Set only by handleResponse after a 200 response that carries data; the adapter derives its
     * page count and its pages from it.
     */
    private TutorialApiResponse response;
    private ArrayList<TutorialApiItem> tutorialItems;
    private TutorialPagerAdapter adapter;

    // Tag under which FragmentPagerAdapter stores the fragment of a page
    private String fragmentTag(int page) {
        return "android:switcher:" + pager.getId() + ":" + page;
    }

    private void setupViews() {
        backgroundImage = findViewById(R.id.iv_tutorial_background);
        pager = findViewById(R.id.pager);
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so their fragments stay
        // findable by tag while scrolling.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(this);
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
        indicator.setOnPageChangeListener(this);
        ImageView txtBack = findViewById(R.id.iv_back);
        txtBack.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing translucent status while setting the system-bar-background flag lets
            // setStatusBarColor apply.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_lt_gray));
        }
    }

    private void handleResponse(Object resp) {
        try {
            // A response of any other type makes this cast throw, and the catch leaves the screen
            // unchanged.
            TutorialApiResponse candidate = (TutorialApiResponse) resp;
            if (candidate.getHttp_response() == 200) {
                TutorialApiResponse.TutorialData tutorialData = candidate.getData();
                if (tutorialData != null) {
                    // If getTutorial() returns null this line throws before response is assigned,
                    // so the adapter keeps its old count.
                    CommonUtils.loadImage(backgroundImage, tutorialData.getTutorial()
                            .getBackground_image());
                    tutorialItems = tutorialData.getTutorial().getAppTutorial();
                    // response must be assigned before notifyDataSetChanged, because the pager
                    // then rereads getCount and getItem from it.
                    response = candidate;
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTutorial() {
        ApiRequests.fetchTutorial(this, new RequestCallback() {
            @Override
            public void requestCompleted(Object resp) {
                // Both the completion path and the error path cancel the dialog only if it was
                // created and is still showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // A null result is ignored, which leaves the pager at zero pages.
                if (resp != null) {
                    handleResponse(resp);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void requestStarted() {
                // The dialog is created once and reused, so repeated requests show the same
                // dialog.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ActivityTutorial.this);
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 1 finishes this screen, and all results still go to
        // super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ActivityTutorial.this.finish();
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
        setContentView(R.layout.acitivity_tutorial_new);
        fragmentManager = getSupportFragmentManager();
        // The views and the adapter must exist before the request starts, because its callbacks
        // load the background image into them and notify the adapter.
        setupViews();
        if (!NetworkUtils.isNetworkAvailable(ActivityTutorial.this)) {
            new ErrorDialog(ActivityTutorial.this, getResources().getString(R.string.internet_connection_issue)).show();
        } else {
            loadTutorial();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The current page gets positionOffset and the next page gets it negated. A missing
        // fragment, such as the one after the last page, makes the call throw, and the catch stops
        // there after the current page was updated.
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


    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns zero until a response with a tutorial and a page list arrives.
            if (response != null && response.getData() != null &&
                    response.getData().getTutorial() != null &&
                    response.getData().getTutorial().getAppTutorial() != null) {
                return response.getData().getTutorial().getAppTutorial().size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page only when the position lies within the stored list and the item there
            // is non-null. When the list itself is absent, getCount has already returned 0, so the
            // pager asks for no pages.
            if (response != null && response.getData() != null &&
                    response.getData().getTutorial() != null && response.getData().getTutorial().
                    getAppTutorial().size() > position && response.getData().getTutorial()
                    .getAppTutorial().get(position) != null) {
                return TutorialItemFragment.newInstance(response.getData().getTutorial()
                        .getAppTutorial().get(position));
            }
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            return 1.0f;
        }
    }
}
