/*
 * Checks the user's owned products from two entry points: the accounts screen's products link, and
 * a view intent carrying a product id into the home screen. The first half follows the started
 * intent by hand, builds ActivityMyProducts from it and reads the expandable list's first child.
 * The second half waits for the products web fragment and inspects the URL its WebView last
 * loaded. Granting product 1 beforehand is what makes the list non-empty, and it is the product
 * the view intent asks for.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmefen.connect.account.FragmentActivityAccounts;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.productssection.ProductsWebFragment;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class MyProductsTest extends BackendTest {

    @Test
    public void theUsersProductsListAndAProductsDetailOpens() {
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");

        // The accounts screen leads to the products she owns.
        Activity accounts = Robolectric.buildActivity(FragmentActivityAccounts.class).setup().get();
        accounts.findViewById(R.id.tv_screens_account_products).performClick();
        // Robolectric records started activities instead of launching them, so the intent is
        // captured and the next activity is built from it.
        Intent started = shadowOf(accounts).getNextStartedActivity();
        assertEquals(ActivityMyProducts.class.getName(), started.getComponent().getClassName());
        ActivityMyProducts products = Robolectric.buildActivity(ActivityMyProducts.class, started).setup().get();
        ExpandableListView list = products.findViewById(R.id.ex_list_view_products);
        // The group count reaches one only once the backend reply is bound. The child view is then
        // inflated straight from the adapter with a null convertView, not taken from the screen.
        LocalBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        View product = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Dubai Dining Pass", ((TextView) product.findViewById(R.id.tv_product_name)).getText().toString());
        // Only the year at the end is checked, so the rest of the date's format is left open.
        assertTrue(((TextView) product.findViewById(R.id.tv_product_expiry)).getText().toString().endsWith("2030"));
        assertEquals(View.GONE, products.findViewById(R.id.ll_no_result).getVisibility());

        // A product's link opens its page in the products section.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://productdetail?product_id=1"))).setup().get();
        // Each poll advances the main looper by 500 ms so that delayed posts can run; a plain idle
        // would leave posts scheduled for later untouched.
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return home.getSupportFragmentManager().findFragmentByTag(ProductsWebFragment.class.getName()) != null;
        });
        WebView page = home.getSupportFragmentManager().findFragmentByTag(ProductsWebFragment.class.getName())
                .getView().findViewById(R.id.webview_products);
        // The loaded URL is parsed so the host and each query parameter are checked separately,
        // whatever their order in the string.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("www.vendor.example", url.getHost());
        assertEquals("1", url.getQueryParameter("product_id"));
        assertEquals("1001", url.getQueryParameter("cid"));
    }
}
