/*
 * Serves a tab pager with a login page at position 0 and a sign-up page at every other position,
 * titled from the given array. The two fragments are cached in fields, so getItem hands back the
 * same instance each time and peekFragment reads it without creating one.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmefen.connect.credentials.LoginFragment;
import com.zalmefen.connect.credentials.SignUpFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter
{
    private CharSequence titles[];
    private int pageCount;

    private LoginFragment firstFragment;
    private SignUpFragment secondFragment;

    public TabPagerAdapter(FragmentManager fm, CharSequence titles[], int pageCount)
    {
        super(fm);
        this.titles = titles;
        this.pageCount = pageCount;
    }

    /**
     * Returns null for a page whose fragment getItem has not created yet.
     */
    public Fragment peekFragment (int postion)
    {
        if (postion == 0)
            return firstFragment;
        else
            return secondFragment;
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }

    @Override
    public Fragment getItem(int postion)
    {
        if (postion == 0)
        {
            if (firstFragment == null)
                firstFragment = LoginFragment.newInstance();
            return firstFragment;
        }
        else
        {
            if (secondFragment == null)
                secondFragment = SignUpFragment.newInstance();
            return secondFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // pageCount is kept apart from titles, so it must not exceed titles.length or this index
        // fails.
        return titles[position];
    }
}
