/*
 * Hosts a tab strip bound to a ViewPager whose sections come from SectionPagerAdapter, built here
 * from a single "favourite" title. Selecting the first page, or showing the fragment again, asks
 * the adapter to refresh its current fragment, and each page selection is logged to analytics.
 * After binding, setupViews walks the TabLayout's child views and sets every tab label to a
 * monospace typeface.
 */
package com.zalmefen.connect.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.connect.adapters.SectionPagerAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritesTabFragment extends Fragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SectionPagerAdapter pagerAdapter;


    public FavouritesTabFragment() {
        // Required empty public constructor
    }


    public static FavouritesTabFragment newInstance() {
        FavouritesTabFragment fragment = new FavouritesTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private void setupViews(View root) {
        tabLayout = root.findViewById(R.id.tablayout_merchents);
        // Tab titles. The adapter gets one page per entry, so this list sets the number of tabs.
        List<String> datSet = new ArrayList<>();
        datSet.add(getResources().getString(R.string.favourite_lower_cap));
        viewPager = root.findViewById(R.id.pager_merchent);
        // The offscreen limit equals the tab count, so no page is destroyed while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(datSet.size());
        pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), datSet);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page, titled from datSet.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is refreshed and logged as select_favourites. Any other index is logged
                // as select_pinged, but with one title in datSet only index 0 exists.
                if (position == 0) {
                    pagerAdapter.refreshCurrentFragment();
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Favourites", "select_favourites", true);
                } else {
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Favourites", "select_pinged", true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run after setupWithViewPager, because that call creates the tab views being styled.
        applyTabTypeface();
    }

    private void applyTabTypeface() {
        try {
            // Expects the TabLayout's first child to be a strip holding one ViewGroup per tab. If
            // the view tree differs, the cast throws, the exception is printed, and the default
            // fonts stay.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);

            int tabsCount = tabStrip.getChildCount();

            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) tabStrip.getChildAt(j);

                int tabChildsCount = vgTab.getChildCount();

                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(Typeface.MONOSPACE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favourites_tab, container, false);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // pagerAdapter stays null until onViewCreated has run setupViews, so the refresh is
        // skipped before then.
        if (!hidden & pagerAdapter != null) {
            pagerAdapter.refreshCurrentFragment();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
