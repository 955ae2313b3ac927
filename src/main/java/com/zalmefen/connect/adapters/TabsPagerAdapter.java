/*
 * Supplies the fragments for a tabbed pager. Each page's fragment is chosen by the tab name at
 * that position, and its title comes from the parallel titles array. As a
 * FragmentStatePagerAdapter, it lets pages scrolled away be destroyed with their state saved and
 * later recreated through getItem.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalmefen.connect.history.RedemptionHistoryFragment;
import com.zalmefen.connect.userprofile.SavingsBreakdownFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private CharSequence[] titles;
    private ArrayList<String> tabNames;

    public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles, ArrayList<String> tabNames) {
        super(fm);
        this.titles = titles;
        this.tabNames= tabNames;
    }

    @Override
    public int getCount() {
        // The page count comes from tabNames, so titles needs at least as many entries or
        // getPageTitle throws.
        return tabNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Any name other than "Savings" or "Redemption" falls back to a savings fragment.
        if(tabNames.get(position).equals("Savings"))
            return SavingsBreakdownFragment.newInstance();
        else if(tabNames.get(position).equals("Redemption"))
            return RedemptionHistoryFragment.newInstance();
        return SavingsBreakdownFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
