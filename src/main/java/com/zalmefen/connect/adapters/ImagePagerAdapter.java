/*
 * Serves one photo fragment per image URL to a full-width ViewPager. setImageUrls stores the
 * caller's list by reference, and getCount reports zero pages until a list is set.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalmefen.connect.offerstabs.HeroPhotoFragment;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> imageUrls;

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageUrls(ArrayList<String> urls) {
        this.imageUrls = urls;
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a fresh fragment for the URL at this index each time the pager asks for it.
        return HeroPhotoFragment.newInstance(imageUrls.get(i));
    }
}
