/*
 * Loads and shows one product's detail as a vertical list. The product and product key are read
 * from the arguments and sent to ApiRequests.fetchProductDetail. When the answer holds product
 * details, a ProductDetailAdapter built from the whole data object becomes the list's adapter;
 * otherwise a failure text is shown. Nothing is cached, so each new view loads the detail again.
 */
package com.zalmefen.connect.productssection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmefen.connect.adapters.ProductDetailAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.uaeexchange.R;

/**
 * First page of a product's detail: loads the product's sections (summary and price, top
 * merchants, supplements) for the product, or for the product id when no product is given, and
 * lists them with ProductDetailAdapter.
 */
public class ProductDetailFragment extends Fragment {

    private static final String ARG_PRODUCT = "product";
    private static final String ARG_PRODUCT_KEY = "product_key";

    private RecyclerView recyclerView;
    private View progressBar;
    private View failureView;

    /**
     * The product may be null, in which case the product key alone reaches the request.
     */
    public static ProductDetailFragment newInstance(ModelProductsApiResult.Product product, String productKey) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putString(ARG_PRODUCT_KEY, productKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments leave both values null, and the request is still sent.
     */
    private void loadDetail() {
        ModelProductsApiResult.Product product = null;
        String productKey = null;
        if (getArguments() != null) {
            product = (ModelProductsApiResult.Product) getArguments().getSerializable(ARG_PRODUCT);
            productKey = getArguments().getString(ARG_PRODUCT_KEY);
        }
        ApiRequests.fetchProductDetail(product, productKey, new RequestCallback() {
            @Override
            public void requestStarted() {
                if (isAdded()) {
                    // Hides the failure text left by an earlier attempt while the new one runs.
                    failureView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void requestCompleted(Object response) {
                // Guards against an answer that arrives after the fragment is detached or its view
                // destroyed.
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                ModelProductDetailResponce detail = (ModelProductDetailResponce) response;
                // Requires all three levels to be present; a null anywhere along the chain is
                // treated like a failed load.
                if (detail != null && detail.getData() != null && detail.getData().getProductDetails() != null) {
                    recyclerView.setAdapter(new ProductDetailAdapter(getActivity(), detail.getData()));
                } else {
                    failureView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) {
                if (isAdded() && getView() != null) {
                    progressBar.setVisibility(View.GONE);
                    failureView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screens_product_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_screens_product_detail);
        // Set before any adapter exists, because the adapter only arrives with the answer.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressbar_loading);
        failureView = view.findViewById(R.id.tv_screens_load_failed);
        // Called on every view creation, so returning to this page sends a fresh request.
        loadDetail();
    }
}
