/*
 * Supplies one AllOffersFragment page per offer tab to a ViewPager, and takes each page's title
 * from its tab's name. A new page gets the search text and sort order current when it is created,
 * so later setter calls reach only pages created after them. instantiateItem records each fragment
 * it returns, and applyFilters pushes filter options to those recorded pages.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.offerstabs.AllOffersFragment;

import java.util.ArrayList;
import java.util.List;

public class OfferTabsAdapter extends FragmentPagerAdapter {

    private final List<ModelOffersTab> tabs;
    private final ArrayList<AllOffersFragment> fragments = new ArrayList<>();
    private String searchText;
    private String sortOrder = null;

    public OfferTabsAdapter(FragmentManager fm, List<ModelOffersTab> requestParams) {
        super(fm);
        this.tabs = requestParams;
    }

    public String getTabName(int position) {
        return tabs.get(position).getName();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void applyFilters(List<ModelFilterOptionsItem> filterOptions) {
        // Null entries are skipped, and each recorded fragment receives the same filter list.
        for (int i = 0, fragmentsSize = fragments.size(); i < fragmentsSize; i++) {
            AllOffersFragment fragment = fragments.get(i);
            if (fragment != null) {
                fragment.setFilterOptions(filterOptions);
            }
        }
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public Fragment getItem(int i) {
        return AllOffersFragment.newInstance(searchText, tabs.get(i), sortOrder);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabName(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // The super call returns either a fragment already held by the FragmentManager or a
            // new one from getItem, and either way it is recorded. If the cast fails, the item is
            // instantiated again and returned without being recorded.
            AllOffersFragment fragment = (AllOffersFragment) super.instantiateItem(container, position);
            fragments.add(fragment);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return super.instantiateItem(container, position);
        }
    }
}
