// Stand-in for the Facebook SDK's generated R class: the one id the app's code looks up through
// it, the search field of the support library's SearchView, which the SDK's resources merge in.
package com.facebook;

public final class R {
    public static final class id {
        public static final int search_src_text = android.support.v7.appcompat.R.id.search_src_text;
    }
}
