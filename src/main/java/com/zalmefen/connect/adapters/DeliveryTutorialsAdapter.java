/*
 * Pages through the delivery tutorial entries of one section, one ImageSlideFragment per entry,
 * each page taking the full pager width. The page count is the size of that section's tutorial
 * list, which must be non-null.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.connect.tutorials.ImageSlideFragment;
import com.zalmefen.uaeexchange.AppClass;

class DeliveryTutorialsAdapter extends FragmentPagerAdapter
{
    private DeliverySectionModel section;


    DeliveryTutorialsAdapter(FragmentManager fm, DeliverySectionModel deliverySection)
    {
        super(fm);
        section = deliverySection;
    }

    @Override
    public float getPageWidth(int position)
    {
        return(1f);
    }

    @Override
    public int getCount()
    {
        return section.getDelivery_tutorials_info().size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, so
        // this event is logged once per page created, not on every swipe.
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Merchant Detail",
                "swap_instructions", false);

        return ImageSlideFragment.newInstance(section.getDelivery_tutorials_info().get(position));
    }
}
