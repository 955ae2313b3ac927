/*
 * Shows a products or cart web page in a WebView and turns some link clicks into app actions. It
 * loads either the URL passed in the arguments or the cart URL. Each loadUrl call installs a
 * WebViewClient whose handleUrl sends non-http links to other activities. For http links carrying
 * certain query flags it opens in-app deep links, refreshes home data or logs analytics events. A
 * load error on the shown page's own host replaces the WebView with a retry view. Tapping that
 * view or swiping to refresh reloads the current URL, or the cart URL when none is known.
 * bindViews must run before loadUrl, which onViewCreated guarantees.
 */
package com.zalmefen.connect.productssection;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

public class ProductsWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private WebView webView;
    private View progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private View failureView;

    /**
     * A null url puts no "url" key into the arguments, so loadInitialUrl later falls back to the
     * cart URL.
     */
    public static ProductsWebFragment newInstance(String url) {
        ProductsWebFragment fragment = new ProductsWebFragment();
        Bundle args = new Bundle();
        if (url != null) {
            args.putString("url", url);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "url" argument wins whenever its key is present; otherwise the cart URL from ApiRequests
     * is loaded.
     */
    private void loadInitialUrl() {
        String loadUrl;
        if (getArguments() != null && getArguments().containsKey("url")) {

            loadUrl = getArguments().getString("url");

        } else {
            loadUrl = ApiRequests.getCartUrl();
        }

        loadUrl(loadUrl);
    }

    private boolean handleRefreshUrl(String url) {

        if (url != null) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return false;
            }

            Uri uri = Uri.parse(url);

            String refrShRequest = uri.getQueryParameter("is_refresh");

            if (refrShRequest != null && refrShRequest.equalsIgnoreCase("true")) {

                try {
                    getActivity().startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(String.format(
                                            Locale.ENGLISH,
                                            "%s://%s",
                                            getActivity().getResources().getString(R.string.app_scheme),
                                            getActivity().getResources().getString(R.string.alloffers_deeplink)
                                    ))
                            )
                    );

                    // This sits after startActivity inside the try, so it is skipped when no
                    // activity can handle the deep link.
                    ImageHelper.refreshHome(AppClass.getAppContext());

                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();

                }

                // The profile thread starts whether or not the deep link opened; once it finishes,
                // it sends the saving update.
                new ProfileThread(AppClass.getAppContext(), new ThreadCallbacks() {
                    @Override
                    public void onFinish(Context context) {
                        super.onFinish(context);

                        CommonUtils.sendSavingUpdate(AppClass.getAppContext());

                    }
                }).start();

                // Puts the cart page in this WebView; handleUrl still returns false afterwards for
                // the refresh URL.
                loadUrl(ApiRequests.getCartUrl());

                return true;
            }

        }

        return false;

    }

    private boolean handleAllMerchantsUrl(String url) {

        if (url != null) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return false;
            }

            Uri uri = Uri.parse(url);

            String openAllMerchants = uri.getQueryParameter("open_all_merchants");

            if (openAllMerchants != null && openAllMerchants.equalsIgnoreCase("true")) {

                String productSku = uri.getQueryParameter("product_sku");

                try {
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format(
                                            Locale.ENGLISH, "%s://%s?product_sku=%s",
                                            getActivity().getResources().getString(R.string.app_scheme),
                                            getActivity().getResources().getString(R.string.all_merchants_deeplink),
                                           productSku
                                    ))
                            )
                    );

                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();

                }

                return true;

            }

        }

        return false;

    }

    /**
     * Logs the value parameter as an analytics event when is_analytics is "true" and value is
     * present. It never affects whether the WebView follows the link.
     */
    private void handleAnalyticsUrl(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String isAnalytics = uri.getQueryParameter("is_analytics");
            if (isAnalytics != null && isAnalytics.equalsIgnoreCase("true")) {
                String value = uri.getQueryParameter("value");
                if (value != null) {
                    AnalyticsEventJsonHandler.logEvent(getActivity(), value, true);
                }
            }
        }

    }

    /**
     * Always reloads the cart URL, not the page currently shown.
     */
    public void reload() {
        loadUrl(ApiRequests.getCartUrl());
    }

    /**
     * Binds views, enables JavaScript, geolocation and DOM storage, and wires the swipe and retry
     * listeners.
     */
    public void bindViews(View root) {
        progressBar = root.findViewById(R.id.progressbar_loading);
        webView = root.findViewById(R.id.webview_products);
        failureView = root.findViewById(R.id.ll_failure_list_load);
        failureView.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_web_cart);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setColorSchemeResources(
                R.color.color_orange, R.color.color_green, R.color.color_blue, R.color.color_red
        );

        // Cookie setup failures are printed and ignored so the rest of the fragment still works.
        // Below Lollipop the CookieSyncManager singleton is also created here.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(AppClass.getAppContext());
            }
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the load and then replaces the WebViewClient with a fresh one on every call. That
     * client's callbacks read the fragment's progressBar, failureView and webView fields.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            // Returning true tells the WebView not to load the URL itself. The prefix test is
            // case-sensitive, so a link such as "tel:123" goes to an ACTION_VIEW intent and is
            // always reported as handled, even without a context or a matching activity. For http
            // and https links, the all-merchants case returns true; the refresh and default cases
            // return false. Analytics are logged only when neither the all-merchants nor the
            // refresh case matched.
            private boolean handleUrl(String url) {

                if (!url.startsWith("http:") && !url.startsWith("https:")) {

                    if (getContext() != null) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            getContext().startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    return true;

                } else {

                    if (handleAllMerchantsUrl(url))
                        return true;

                    if (handleRefreshUrl(url))
                        return false;

                    handleAnalyticsUrl(url);

                    return false;

                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only hides the spinner; the retry view is hidden and the WebView re-shown only
                // in onClick.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);

                if (failingUrl != null && webView != null && webView.getUrl() != null) {

                    Uri viewedUri = Uri.parse(webView.getUrl());

                    Uri failedUri = Uri.parse(failingUrl);

                    if (viewedUri.getHost() == null || !viewedUri.getHost().equalsIgnoreCase(failedUri.getHost())) {
                        return;
                    }

                    //display the "try again" view
                    failureView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                }

            }

            // Lollipop and later variant; it can report subresource errors too, so the same host
            // comparison keeps third-party failures from hiding the page.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                progressBar.setVisibility(View.GONE);

                if (req != null && req.getUrl() != null && webView != null && webView.getUrl() != null) {

                    //Check if the failed resource's host is the same as the host of the page being loaded
                    Uri viewedUri = Uri.parse(webView.getUrl());

                    if (viewedUri.getHost() != null && viewedUri.getHost().equalsIgnoreCase(req.getUrl().getHost())) {

                        //display the "try again" view
                        failureView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);

                    }

                }

            }

            // Newer API variant; it converts the request URL to a string and shares handleUrl with
            // the legacy overload.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

        });

    }

    /**
     * Retry: clears the page, shows the spinner, reloads, then swaps the retry view back out for
     * the WebView.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_failure_list_load) {

            //clear the page
            webView.clearView();

            //display the progress view meanwhile loading
            progressBar.setVisibility(View.VISIBLE);

            //load the current page again
            String currentUrl = webView.getUrl();

            // getUrl() can be null when no page has loaded yet, so the cart URL is used instead.
            if (currentUrl == null)
                currentUrl = ApiRequests.getCartUrl();

            loadUrl(currentUrl);

            //display the webView for display
            failureView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only inflates the layout; view binding and the first load happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_products_web, container, false);
        return root;

    }

    /**
     * Pauses the WebView along with the fragment; the null check covers a fragment whose views
     * were never bound.
     */
    @Override
    public void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    /**
     * Stops the swipe spinner at once rather than waiting for the page. It reloads the current
     * URL, or the cart URL when none has loaded.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        String url = webView.getUrl();
        if (url == null) url = ApiRequests.getCartUrl();
        loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    /**
     * The order matters: views must be bound before the spinner is shown and before loadUrl
     * touches webView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        progressBar.setVisibility(View.VISIBLE);
        loadInitialUrl();
        AnalyticsEventJsonHandler.logEvent(getActivity(), "Product", "product_listing", false);
    }

}
