/*
 * Shows campaign content in a WebView, with pull-to-refresh and an in-page back button.
 * onCreateView inflates the layout and calls setupViews, which configures the WebView and starts
 * loadNotifications. The request's callbacks toggle the progress bar, and on success the HTML in
 * data.content is handed to loadContent. Links tapped in the page open in another app instead of
 * the WebView. A pull on the swipe layout repeats the request when a network is available.
 */
package com.zalmefen.connect.notifications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavalio.callbacks.ApiCallback;
import com.quavalio.push.CampaignRequest;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationWebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private WebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private View backButton;

    public NotificationWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Requests campaign content with the latitude and longitude kept in AppPreferences; every
     * callback null-checks the progress bar before touching it.
     */
    private void loadNotifications() {
        CampaignRequest.getInstance().request("Classic",
                AppPreferences.getLatitude(getContext()), AppPreferences.getLongitude(getContext()), new ApiCallback() {
                    @Override
                    public void onFailure(String response) {
                        Logger.debug(response);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStarted() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.debug(response.toString());
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        try {
                            // Expects the response shape data.content. A missing key throws
                            // JSONException, which is only printed, leaving the page as it was
                            // with the progress bar hidden.
                            String content = response.getJSONObject("data").
                                    getString("content");
                            loadContent(content, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static NotificationWebViewFragment newInstance() {
        return new NotificationWebViewFragment();
    }

    public void setupViews(View parent) {
        // The WebView and progress bar are found before the request starts, so its callbacks have
        // views to update.
        progressBar = parent.findViewById(R.id.progressbar_notification_loading);
        webView = parent.findViewById(R.id.notification_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        loadNotifications();

        swipeRefresh = parent.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_orange,
                R.color.color_red,
                R.color.color_blue,
                R.color.color_green);

        backButton = parent.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page. The button stays visible while more history remains and
                // hides once none is left or the WebView cannot go back.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    if (webView.canGoBack()) {
                        return;
                    }
                }
                backButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When isHtml is true, content is loaded as an HTML string with no base URL and with zoom and
     * wide viewport off; when it is false, content is treated as a URL to load. Any failure here
     * is printed and ignored.
     */
    public void loadContent(String content, boolean isHtml) {
        try {
            if (webView != null) {
                // Clears the previous page and shows the progress bar, which onPageFinished hides
                // again.
                webView.clearView();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (isHtml) {
                    webView.getSettings().setUseWideViewPort(false);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setBuiltInZoomControls(false);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                } else {
                    webView.loadUrl(content);
                }
                // Each call installs a new client, replacing the one set by the previous call.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Both error hooks only defer to the default WebViewClient handling.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                    }

                    // Every navigation from the page goes to an app that handles ACTION_VIEW for
                    // the URL, and returning true keeps the WebView from loading it. With no such
                    // app the exception is printed and nothing opens.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification_view, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner stops first, so with no network a new pull is still taken.
        swipeRefresh.setRefreshing(false);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            return;
        }
        // Reloading goes through the same request, so progress shows in the progress bar rather
        // than in the swipe spinner.
        loadNotifications();
    }
}
