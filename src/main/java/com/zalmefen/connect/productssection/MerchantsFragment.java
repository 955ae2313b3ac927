/*
 * Shows the merchants for one product in a list that loads more as the user scrolls. The product,
 * product key and SKU come from the fragment arguments and go to ApiRequests.fetchProductMerchants
 * with a page size and an offset. Each answered page is appended to one list that the fragment
 * keeps, and the offset moves forward by that page's length. The loading and hasMore flags decide
 * whether onScroll may ask for the next page. The list lives on the fragment rather than on its
 * view, so a recreated view shows what is already loaded.
 */
package com.zalmefen.connect.productssection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.MerchantListAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelProductMerchantItem;
import com.zalmefen.connect.models.ModelProductMerchantsApiResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of a product's detail that lists the merchants where the product gives offers, found by the
 * product, its id or its SKU. The list is loaded a page at a time as the user scrolls to its end.
 */
public class MerchantsFragment extends Fragment implements AbsListView.OnScrollListener {

    private static final String ARG_PRODUCT = "product";
    private static final String ARG_PRODUCT_KEY = "product_key";
    private static final String ARG_SKU = "sku";
    /**
     * Sets how many merchants each request asks for. A page shorter than this marks the end of the
     * list.
     */
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private View progressBar;
    private View emptyView;
    private MerchantListAdapter adapter;
    /**
     * Keeps every page received so far, in arrival order, across view recreation. The adapter is
     * always given this same list.
     */
    private List<ModelProductMerchantItem> merchants = new ArrayList<>();
    /**
     * Counts the merchants received so far and is sent as the next request's offset.
     */
    private int offset;
    /**
     * True while a request is outstanding, so the repeated onScroll calls near the end start only
     * one request.
     */
    private boolean loading;
    /**
     * Turns false after a short, empty or missing page, which stops further loads.
     */
    private boolean hasMore = true;

    /**
     * Any of the three values may be null; they are passed on unchanged to the request.
     */
    public static MerchantsFragment newInstance(ModelProductsApiResult.Product product, String productKey, String sku) {
        MerchantsFragment fragment = new MerchantsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putString(ARG_PRODUCT_KEY, productKey);
        args.putString(ARG_SKU, sku);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments again on every call. Without arguments all three values stay null.
     */
    private void loadPage() {
        ModelProductsApiResult.Product product = null;
        String productKey = null;
        String sku = null;
        if (getArguments() != null) {
            product = (ModelProductsApiResult.Product) getArguments().getSerializable(ARG_PRODUCT);
            productKey = getArguments().getString(ARG_PRODUCT_KEY);
            sku = getArguments().getString(ARG_SKU);
        }
        loading = true;
        ApiRequests.fetchProductMerchants(product, productKey, sku, PAGE_SIZE, offset, new RequestCallback() {
            @Override
            public void requestStarted() {
                if (isAdded()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void requestCompleted(Object response) {
                // Cleared before the detached check, so that a later view can still start loading.
                loading = false;
                // The view may be gone by the time the answer arrives, and the fields would still
                // point at the old views.
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                ModelProductMerchantsApiResponce result = (ModelProductMerchantsApiResponce) response;
                List<ModelProductMerchantItem> page = null;
                if (result != null && result.getData() != null) {
                    page = result.getData().getMerchants();
                }
                if (page != null) {
                    merchants.addAll(page);
                    // With pages of 20 and then 7, the offset goes 0, 20, 27; hasMore stays true
                    // after the first page and turns false after the second.
                    offset += page.size();
                }
                // A short page is the last one.
                hasMore = page != null && page.size() >= PAGE_SIZE;
                adapter.setItems(merchants);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // hasMore is left as it was, so scrolling to the end again retries the same
                // offset.
                loading = false;
                if (isAdded() && getView() != null) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row is on screen, for example first visible 15 plus 6 visible = 21
        // >= 20 rows. A total of 0 is skipped here because onViewCreated starts the first load.
        if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screens_product_merchants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_screens_product_merchants);
        progressBar = view.findViewById(R.id.progressbar_loading);
        emptyView = view.findViewById(R.id.tv_screens_no_merchants);
        adapter = new MerchantListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // A recreated view shows the pages loaded so far; only the first view starts the loading.
        adapter.setItems(merchants);
        // After an empty final answer, a recreated view asks again from the current offset.
        if (merchants.isEmpty() && !loading) {
            loadPage();
        } else if (loading) {
            // A request started by an earlier view is still running. Its callback reads the fields
            // reassigned above, so it updates this view.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
