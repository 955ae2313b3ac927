/*
 * A tab pager for one product. Page 0 is the product detail fragment, and every later page is a
 * merchants fragment. Both kinds of page receive the same product and key.
 * FragmentStatePagerAdapter calls getItem whenever it needs a new page instance.
 */
package com.zalmefen.connect.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.connect.productssection.MerchantsFragment;
import com.zalmefen.connect.productssection.ProductDetailFragment;

public class ProductDetailPagerAdapter extends FragmentStatePagerAdapter {

// region Fields

    private CharSequence[] titles;
    private ModelProductsApiResult.Product product;
    private String productKey;

    // endregion

    // region Constructors

    public ProductDetailPagerAdapter(FragmentManager fm, CharSequence[] titles, ModelProductsApiResult.Product product, String productKey) {
        super(fm);

        this.titles = titles;
        this.product = product;
        this.productKey = productKey;
    }

    // endregion

    // region Methods

    @Override
    public int getCount() {
        // The page count comes only from the titles. For example, 2 titles give detail plus
        // merchants, while 3 titles would give two merchant pages.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ProductDetailFragment.newInstance(product, productKey);
        } else {
            // The third factory argument is always null from this pager.
            return MerchantsFragment.newInstance(product, productKey, null);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least getCount() entries, which holds because both use the same
        // array.
        return titles[position];
    }

    // endregion
}
