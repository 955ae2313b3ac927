// Stand-in for the Branch SDK's generated R class: the one id the app's code looks up through
// it, which in the merged resources is the app's own id of the same name.
package io.branch.referral;

public final class R {
    public static final class id {
        public static final int progressBar = com.zalmefen.uaeexchange.R.id.progressBar;
    }
}
