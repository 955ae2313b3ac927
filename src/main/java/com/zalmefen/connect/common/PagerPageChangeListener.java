/*
 * Marker interface adding nothing to ViewPager.OnPageChangeListener, so implementers supply all of
 * its page-change callbacks.
 */
package com.zalmefen.connect.common;

import android.support.v4.view.ViewPager;

public interface PagerPageChangeListener extends ViewPager.OnPageChangeListener {

}
