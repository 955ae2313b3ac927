/*
 * Shows a dialog that cannot be cancelled by the back key or an outside touch, holding a WebView
 * that loads the given URL with an encrypted query string from UserPrefs appended. The constructor
 * inflates the layout, sets up the close control and web settings, then loads the page at once.
 * The back key and the close control both open a yes/no confirmation, and only a "yes" dismisses
 * the dialog. Inside the WebView, only http and https links load; other schemes are handed to
 * other apps through an ACTION_VIEW intent. The progress bar is shown when a load starts and
 * hidden when a page finishes.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

public class KaligoDialog extends Dialog implements View.OnClickListener {

    /**
     * Base address from the caller; buildUrl adds the extra parameters to it on every load.
     */
    private final String url;
    /**
     * Kept so the close confirmation can be built with the caller's context and resources.
     */
    private final Context context;
    private ProgressBar progressBar;
    private WebView webView;

    public KaligoDialog(Context context, String url) {

        super(context, R.style.dialog_style_animation);

        setContentView(R.layout.dialog_webview_kaligo_site);

        this.context = context;

        this.url = url;

        // Must run before loadPage, because loadPage does nothing while webView is still null.
        configureWindow();

        loadPage();

    }

    private void configureWindow() {

        // Turning off cancel also blocks the default back-key close, so the onBackPressed override
        // below is the only back-key path.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setupWebView();

    }

    private void setupWebView() {

        findViewById(R.id.tv_close).setOnClickListener(this);

        progressBar = findViewById(R.id.progressbar_loading_page);

        webView = findViewById(R.id.webview_kaligo);

        WebSettings webSettings = webView.getSettings();

        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // JavaScript, the bridge object and the cookie sync share one try block, so an exception
        // in any step prints a trace and skips the steps after it.
        try {
            webSettings.setJavaScriptEnabled(true);
            RedirectJsInterface jsInterface = new RedirectJsInterface();
            // Page scripts reach this object under the name "JSInterface", and only methods marked
            // @JavascriptInterface are callable from them.
            webView.addJavascriptInterface(jsInterface, "JSInterface");
            // CookieSyncManager.getInstance throws unless createInstance has been called first, so
            // this order is required.
            CookieSyncManager.createInstance(webView.getContext());
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCloseConfirm() {

        new YesNoDialog(context,
                context.getResources().getString(R.string.close_get_away_message),
                new YesNoDialog.YesNoListener() {

                    @Override
                    public void onYes() {

                        // Runs in the listener, so it dismisses this web dialog, not the
                        // confirmation.
                        dismiss();

                    }
                }).display();
    }

    private class RedirectJsInterface {

        @JavascriptInterface
        public void redirectUrl(String url) {

        }
    }

    private String buildUrl() {

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Ensures the URL has a query so the extra parameters can be appended with '&'
        builder.appendQueryParameter("__dummy", "__dummy");
        String url = String.format(Locale.ENGLISH, "%s&%s", builder.toString(), UserPrefs.getKaligoEncryptedString());
        return url;
    }

    public void loadPage() {

        // Does nothing if called before setupWebView has bound the WebView.
        if (webView != null) {

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            String link = buildUrl();

            Logger.debug(link);
            webView.loadUrl(link);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Runs for every finished page, including redirects inside the WebView, so the
                    // bar hides after each one.
                    if (progressBar != null) {

                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {

                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The check is case-sensitive, so "HTTPS:" takes the intent branch. For
                    // example, "tel:123" opens a phone app. If no app handles the link, the trace
                    // is printed, and true is still returned so the WebView never tries to load
                    // it.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

            });
        }
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onBackPressed() {

        showCloseConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                showCloseConfirm();
                break;
        }
    }
}
