/*
 * Shows a web page in a dialog with a custom title bar, a spinner and a close icon. Callers set
 * the title and call loadPage after construction. The spinner is shown when loading starts and
 * hidden when the page finishes or an error is reported. Links with http or https stay in the
 * view, other schemes are opened through an intent, and dismissing blanks the page first.
 * pauseWebView and resumeWebView forward lifecycle calls to the WebView and are left to the
 * caller.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

public class WebViewDialog extends Dialog implements View.OnClickListener {


    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    private ImageView closeButton;

    public WebViewDialog(Context context) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.webview_poup_common);
        setCanceledOnTouchOutside(true);
        initViews();
        if (getWindow() != null) {
            // Resizing for the soft keyboard keeps focused form fields of the page visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

    }

    private void initViews() {


        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        titleView = findViewById(R.id.textview_header_title);
        titleView.setOnClickListener(this);

        progressBar = findViewById(R.id.progressbar_buy_loading);

        webView = findViewById(R.id.webview_fragmnet);
        WebSettings settings = webView.getSettings();
        // Returning true marks console messages as handled, so page logs are not written to
        // logcat.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });

        // JavaScript, geolocation and DOM storage are switched on for pages that need scripts and
        // local storage.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        initWebViewClient();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {


            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the spinner on any reported error so it does not keep spinning.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web schemes are handed to another app
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // Returning true stops the WebView from trying to load the scheme itself,
                    // whether or not an app took it.
                    return true;
                }
                // For http and https, the default behaviour lets the WebView load the link in
                // place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Writes to the layout's header view; this overload takes a String, so Dialog's own window
     * title is untouched.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void loadPage(String url) {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Below API 18, clearView empties the view; newer versions load about:blank instead, so
        // the old page is not left in the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            cancel();
        }
    }
}
