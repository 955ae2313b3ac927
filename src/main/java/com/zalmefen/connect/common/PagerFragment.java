/*
 * Fragment base class whose subclasses must supply a page-scroll callback.
 */
package com.zalmefen.connect.common;

import android.support.v4.app.Fragment;

public abstract class PagerFragment extends Fragment {

    public abstract void onPageScrolled(int ignore1, float ignore2, int ignore3);
}
