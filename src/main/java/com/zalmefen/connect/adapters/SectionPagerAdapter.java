/*
 * Supplies pager pages whose count and titles come from the given title list: page 0 is a
 * FavouriteMerchantsFragment and every other page a new OutletsFragment. A reference to the page 0
 * fragment is kept so refreshCurrentFragment can ask it to reload its favourites.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalmefen.connect.fragments.FavouriteMerchantsFragment;
import com.zalmefen.connect.fragments.OutletsFragment;

import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set in getItem and again in instantiateItem, because the state adapter can hand back a
     * restored fragment without calling getItem.
     */
    private FavouriteMerchantsFragment currentFragment;
    private List<String> titles;

    public SectionPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    public void refreshCurrentFragment() {
        // Does nothing until page 0 exists, or while it is detached.
        if (currentFragment != null && !currentFragment.isDetached()) {
            currentFragment.loadFavourites();
        }
    }

    @Override
    public int getCount() {
        return titles != null ? titles.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (currentFragment == null || currentFragment.isDetached()) {
                currentFragment = FavouriteMerchantsFragment.newInstance();
            }
            return currentFragment;
        } else {
            return OutletsFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 0 && item instanceof FavouriteMerchantsFragment) {
            currentFragment = (FavouriteMerchantsFragment) item;
        }
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
