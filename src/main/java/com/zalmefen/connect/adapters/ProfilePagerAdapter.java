/*
 * Builds profile pages from a list of fragment classes, one page per class, on
 * FragmentStatePagerAdapter so that pages out of view can have their state saved and their
 * fragments destroyed.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.connect.userprofile.FriendsListFragment;
import com.zalmefen.connect.userprofile.ProfileSmilesFragment;
import com.zalmefen.connect.userprofile.SavingsProfileFragment;

import java.util.List;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Class> pageClasses;
    private ModelPlayerResponce player;

    public ProfilePagerAdapter(FragmentManager fm, List<Class> pageClasses, ModelPlayerResponce player) {
        super(fm);
        this.player = player;
        this.pageClasses = pageClasses;
    }

    @Override
    public int getCount() {
        return pageClasses != null ? pageClasses.size() : 0;
    }

    @Override
    public Fragment getItem(int i) {
        // Classes are compared by identity, and only SavingsProfileFragment receives the player.
        // Any class other than the two checked here yields a FriendsListFragment created with
        // false.
        if (pageClasses.get(i) ==   SavingsProfileFragment.class) {
            return SavingsProfileFragment.newInstance(player);
        } else if (pageClasses.get(i) == ProfileSmilesFragment.class) {
            return ProfileSmilesFragment.newInstance();
        }
        return FriendsListFragment.newInstance(false);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // No page has a title.
        return null;
    }
}
