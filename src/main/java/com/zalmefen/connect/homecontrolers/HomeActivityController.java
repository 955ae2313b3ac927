/*
 * Connects a home screen activity to the back end, incoming deep links and device location, and
 * shows all of its dialogs on the activity it was built with. fetchConfig loads the app
 * configuration once and spreads the result out: config items and the customer profile go to
 * preferences, the cart link is stored, and pending offers open an offers dialog. An incoming URI
 * is either turned into a cart URL by getDeepLinkTarget or sent by handleDeepLink to a social app,
 * with a WebView fallback. Location runs from showLocationRationale to a permission request, then
 * to onPermissionResult or startLocationIfGranted, then to startLocationUpdates, whose callbacks
 * all end in handleLocation. The dialog fields are kept so that a later call can dismiss or
 * replace the dialog already on screen.
 */
package com.zalmefen.connect.homecontrolers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.GpsSettingDialog;
import com.zalmefen.connect.dialogs.LocationPermissionDialog;
import com.zalmefen.connect.dialogs.OffersDialog;
import com.zalmefen.connect.dialogs.RateEntertainerDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.dialogs.WalletDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.history.MyInformationDialog;
import com.zalmefen.connect.history.PurchaseHistoryDialog;
import com.zalmefen.connect.history.VipKeyDialog;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.connect.offerstabs.filter.OfferSharePresenter;
import com.zalmefen.connect.tutorials.ActivityTutorial;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Controller class that contains some main methods for intents and URLs
 */
class HomeActivityController {

    /**
     * Every dialog, intent, preference read and permission check goes through this activity.
     * Several asynchronous callbacks check isFinishing on it before they show anything.
     */
    private Activity activity;
    /**
     * Created lazily by showGpsDialog and reused after that. handleLocation dismisses it once a
     * location arrives.
     */
    private GpsSettingDialog gpsDialog;
    /**
     * Holds the last offers dialog, so showOffers does not open a second one while it is showing,
     * and hideOffers or closeOffers can dismiss it.
     */
    private OffersDialog offersDialog;
    /**
     * Passed to requestPermissions and matched in onPermissionResult. Results that carry any other
     * request code are ignored there.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private VipKeyDialog vipKeyDialog;
    /**
     * Set by startLocationUpdates. The update callback uses it to unregister itself after its
     * first result.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Obtained lazily in startLocationUpdates and read by showGpsDialog. While it is null,
     * showGpsDialog shows nothing.
     */
    private LocationManager locationManager;

    private OfferSharePresenter.OfferDialogListener offerListener = new OfferSharePresenter.OfferDialogListener() {

    };

    /**
     * Nothing starts here. Callers invoke the config, location and deep link methods explicitly.
     */
    HomeActivityController(Activity activity){
        this.activity = activity;
    }

    /**
     * Sends the config request and unpacks the result in a fixed order: config items, cart link,
     * customer profile, then pending offers. All four steps share one try, so an exception in any
     * step, such as a null data object, skips every step after it and is only printed.
     */
    void fetchConfig(){
        ApiRequests.fetchAppConfig(new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {

                try {
                ModelConfigApiResult apiResult = (ModelConfigApiResult) result;
                showConfigItems(apiResult.getData().getConfig());
                AppPreferences.putString(AppClass.getAppContext(), "key_cart_link", apiResult.getData().getCartUrl());
                showUserProfile(apiResult.getData().getCustomer());
                showOffers(apiResult.getData().getOffer_pinging_pending());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the first grant result is checked, since only fine location is requested. When
     * permission is denied and shouldShowRequestPermissionRationale returns false, a
     * non-cancelable error dialog explains the rejection. When it returns true, nothing is shown.
     */
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {

            // An empty results array, which Android delivers when the request is interrupted,
            // falls to the rationale branch rather than counting as a grant.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission granted: start location updates
                startLocationIfGranted();

            }
            else if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // Html.fromHtml with a mode flag exists only from API 24 (N). Older devices use
                // the single-argument form.
                Spanned text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Html.fromHtml(activity.getResources().getString(R.string.locations_message_rejection), Html.FROM_HTML_MODE_LEGACY) :
                        Html.fromHtml(activity.getResources().getString(R.string.locations_message_rejection));
                ErrorDialog errorDialog = new ErrorDialog(activity, text);
                // Neither the back key nor a touch outside closes it, so only the dialog itself
                // can dismiss it.
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
            }
        }
    }

    /**
     * The intent goes to ImageHelper.showMessageDialog together with the activity. Nothing is
     * started directly here.
     */
    void launchIntent(Intent intent) {
        ImageHelper.showMessageDialog(activity, intent);
    }

    /**
     * Routes on the platform query parameter, which must be fb, tw or inst; a missing or other
     * value does nothing. The screen parameter supplies the page or user name, so
     * ?platform=tw&screen=foo opens the profile foo.
     */
    void handleDeepLink(Uri uri){

        String platform = uri.getQueryParameter("platform");
        String screen = uri.getQueryParameter("screen");
        if(platform!=null&&platform.equals("fb")){

            // When fbid is missing, the screen parameter is also passed as the page id, so
            // ?platform=fb&screen=abc opens page abc.
            String fbid = uri.getQueryParameter("fbid");
            if(fbid!=null)
                openFacebookPage(screen, fbid);
            else
                openFacebookPage(screen, uri.getQueryParameter("screen"));

        }
        else if(platform!=null&&platform.equals("tw")){

            openTwitterPage(screen);
        }
        else if(platform!=null&&platform.equals("inst")){

            openInstagramPage(screen);
        }
    }

    /**
     * Replaces any VIP key dialog already on screen; see showVipKeyDialog.
     */
    void openVipKey(String vipKey) {
        showVipKeyDialog(vipKey);
    }

    /**
     * Returns a cart URL, or null when the uri is null, no product id is found, or any exception
     * occurs, for example a uri without a host, where getHost() returns null. The product id comes
     * from product_id, then g_id, then m_id. coupon_code is used only for the checkout host.
     */
    String getDeepLinkTarget(Uri uri) {
        String targetUrl = null;
        try {
            if (uri != null) {
                String productId = uri.getQueryParameter("product_id");
                if(productId==null)
                    productId = uri.getQueryParameter("g_id");
                if(productId==null)
                    productId = uri.getQueryParameter("m_id");

                String couponCode = uri.getQueryParameter("coupon_code");

                // The host is compared case-insensitively with the checkout_deeplink string
                // resource. This choice selects between the coupon-aware cart URL builder and the
                // plain one.
                boolean hasCheckoutHost =
                        uri.getHost().equalsIgnoreCase(activity.getResources().getString(R.string.checkout_deeplink));


                // The path is only read when no query parameter gave a product id. With one
                // segment, as in "/123", that segment is the product id. With two segments, the
                // first is the product id and the second the coupon code.
                if (productId == null) {
                    // Starting from the last segment means a path of three or more segments still
                    // yields a product id, so /a/b/c gives c. An empty path leaves the id null,
                    // and the method returns null.
                    String lastPathSegment = uri.getLastPathSegment();
                    productId = lastPathSegment;

                    List<String> segments = uri.getPathSegments();

                    if (segments != null) {

                        if (segments.size() == 1) {
                            productId = segments.get(0);
                        }
                        // For /123/SAVE10 the product is 123, and SAVE10 overrides any coupon_code
                        // query value.
                        if (segments.size() == 2) {
                            productId = segments.get(0);
                            couponCode = segments.get(1);
                        }
                    }
                }

                if (hasCheckoutHost) {

                    if (productId != null) {
                        targetUrl = ApiRequests.buildCartUrlWithCoupon(productId, couponCode);
                    }
                } else {
                    if (productId != null) {
                        targetUrl = ApiRequests.buildCartUrlForProduct(productId);
                    }
                }
            }
        }catch (WindowManager.BadTokenException ex){
            ex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return targetUrl;
    }

    /**
     * Dismisses the dialog but keeps the field set. For that reason showOffers checks isShowing,
     * not null, before it opens a new dialog.
     */
    void hideOffers(){
        if(offersDialog!=null)
            offersDialog.dismiss();
    }
    /**
     * This method to validate VIP Key
     */
    protected void validateVipCode(String key) {

        String email  = UserPrefs.getUserEmail(activity);

        // Sends the key together with the stored user email. After a completed response or an
        // error body, DEEPLINK_VIP_KEY is cleared only when the network is available, so with no
        // network the stored key is kept.
        ApiRequests.confirmKey(activity, email, key, true,
                new RequestCallback() {

                    // A transport-level error is ignored and leaves DEEPLINK_VIP_KEY in place.
                    @Override
                    public void requestEndedWithError(VolleyError error) {
                    }

                    @Override
                    public void requestEndedWithErrorResponce(ModelErrorResponce errResponse) {

                        // The request is asynchronous, so the activity may have finished before
                        // the response arrives. A dialog must not be shown on a finishing
                        // activity.
                        if (activity==null||activity.isFinishing()) {
                            return;
                        }
                        if (errResponse != null) {

                            new ErrorDialog(activity, errResponse.getMessage()).show();

                        }
                        if(NetworkUtils.isNetworkAvailable(activity)) {

                            UserPrefs.putUserPref(AppClass.getAppContext(), "DEEPLINK_VIP_KEY", null);
                        }
                    }

                    @Override
                    public void requestStarted() {

                    }

                    @Override
                    public void requestCompleted(String result) {

                        if (activity==null||activity.isFinishing()) {
                            return;
                        }
                        if (result != null){

                            Logger.info("API_RESPONSE", "API_RESPONSE : " + result);

                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // getBoolean, getJSONObject and getString throw JSONException when
                                // a key is missing or has the wrong type. The catch below absorbs
                                // it, and no dialog is shown.
                                if (jsonObject.getBoolean("success"))
                                {
                                    if(jsonObject.has("data"))
                                    {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String status = data.getString("validation_status");

                                        // The status is compared as the string "true" or "false".
                                        // Any other value shows nothing.
                                        if(status!=null&&status.equals("true")) {

                                            // Started with a null second argument and not waited
                                            // on, so the outlets broadcast below goes out straight
                                            // away.
                                            new ProfileThread(AppClass.getAppContext(), null).start();

                                            Intent intent = new Intent("com.zalmefen.UEX.outlets");
                                            activity.sendBroadcast(intent);

                                            if (jsonObject.getString("message") != null) {

                                                SuccessDialog dialog = new SuccessDialog(activity, jsonObject.getString("message"),
                                                        "", new SuccessDialog.OkListener() {

                                                            @Override
                                                            public void onConfirmed() {

                                                                try {
                                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse(String.format(Locale.ENGLISH, "%s://%s",
                                                                                    activity.getResources().getString(R.string.app_scheme),
                                                                                    activity.getResources().getString(R.string.alloffers_deeplink)))
                                                                    ));
                                                                }catch (Exception ex){
                                                                }
                                                            }
                                                        });

                                                dialog.show();
                                            }
                                        }
                                        else if(status!=null&&status.equals("false")){

                                            new ErrorDialog(activity, jsonObject.getString("message")).show();
                                        }
                                    }
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // Runs even when the result is null or parsing failed.
                        if(NetworkUtils.isNetworkAvailable(activity)) {
                            UserPrefs.putUserPref(AppClass.getAppContext(), "DEEPLINK_VIP_KEY", null);
                        }
                    }
        });

    }

    /**
     * Has the same effect as hideOffers.
     */
    public void closeOffers(){
         if(offersDialog!=null)
             offersDialog.dismiss();
    }

    /**
     * A null customer leaves the saved profile untouched.
     */
    private void showUserProfile(ModelUserProfileResponce.ModelUserProfile customer) {

        if(customer!=null) {

            UserPrefs.saveUserProfile(customer, activity);
        }
    }
    // Deeplink intent (Facebook)
    private void openFacebookPage(String scr, String fBId) {

        String facebookUrl = "fb://page/%s";
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(Locale.ENGLISH, facebookUrl, fBId))));

        } catch (Exception e) {
            // Fall back to a WebView dialog
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.app_name));
            facebookUrl = String.format(Locale.ENGLISH, "https://www.facebook.com/%s", fBId);
            webViewDialog.loadPage(Uri.parse(facebookUrl).toString());
            webViewDialog.show();
        }
    }

    // Deeplink intent (Instagram)
    private void openInstagramPage(String uString) {

        String iUrl = "http://instagram.com/_u/%s";
        String instagramType = "com.instagram.android";
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(instagramType);
            intent.setComponent(new ComponentName(instagramType,
                    "com.instagram.android.activity.UrlHandlerActivity"));
            intent.setData(Uri.parse(String.format(Locale.ENGLISH, iUrl, uString)));
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Fall back to a WebView dialog
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.app_name));
            iUrl = String.format(Locale.ENGLISH, "https://instagram.com/%s", uString);
            webViewDialog.loadPage(Uri.parse(iUrl).toString());
            webViewDialog.show();
        }
    }

    // Deeplink intent (Twitter)
    private void openTwitterPage(String userName) {

        // An explicit class name is set on the intent, so startActivity throws
        // ActivityNotFoundException when that app or activity is missing, which triggers the web
        // fallback.
        String twIntentUrl = "twitter://user?screen_name=%s", twPackageName = "com.twitter.android", twClassName = "com.twitter.android.ProfileActivity";
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, twIntentUrl, userName)));
            intent.setClassName(twPackageName, twClassName);

            activity.startActivity(intent);

        } catch (Exception e) {
            // Fall back to a WebView dialog
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.app_name));
            twIntentUrl = "https://twitter.com/%s";
            webViewDialog.loadPage(Uri.parse(String.format(Locale.ENGLISH, twIntentUrl, userName)).toString());
            webViewDialog.show();
        }
    }

    /**
     * Opens nothing while a dialog from an earlier call is still showing, or when the list is null
     * or empty. Otherwise a new dialog replaces the stored reference.
     */
    private void showOffers(List<ModelConfigApiResult.ModelEntryObject> data) {

        if (offersDialog == null || !offersDialog.isShowing()) {
            if (data != null && data.size() > 0) {
                offersDialog = new OffersDialog(activity, data);
                offersDialog.show();
            }
        }
    }

    private void showVipKeyDialog(String key) {

        // A visible dialog is dismissed first, so only one VIP key dialog is on screen. Both
        // branches build a new dialog with the key, which is then shown.
        if(vipKeyDialog!=null&&vipKeyDialog.isShowing()){
            vipKeyDialog.dismiss();
            vipKeyDialog = new VipKeyDialog(activity, key);
        }
        else {

            vipKeyDialog = new VipKeyDialog(activity, key);
        }
        vipKeyDialog.show();
    }

    /**
     * Show the location settings dialog if the network location provider is not enabled.
     */
    private void showGpsDialog(){

        try {
            // The dialog is offered only while the do-not-show GPS setting reads "0". The check
            // below tests the network provider, the same provider startLocationUpdates registers
            // with.
            if (SettingsPreferences.getDontShowGps().equals("0")) {

                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The first call creates the dialog. Later calls cancel the existing dialog
                    // and show it again, so it never appears twice.
                    if (gpsDialog == null)
                        gpsDialog = new GpsSettingDialog(activity);
                    else
                        gpsDialog.cancel();

                    gpsDialog.show();
                }
            }
        }catch (Exception ex){

        }
    }

    private void showConfigItems(List<ModelConfigApiResult.ModelConfigItem> items){

        // A null or empty list saves nothing, so the configs saved earlier are not overwritten.
        if(items!=null&&items.size()>0)
            ConfigPreferences.saveConfigs(activity, items);
    }

    /**
     * Show help in WebView.
     */
     void showHelp() {

        try {
            // The Help/Open analytics event is logged only after the FAQ dialog is shown, so any
            // exception before that skips the event.
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.help));
            webViewDialog.loadPage(ApiUrls.faqUrl());
            webViewDialog.show();

            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    void showAboutDialog() {

        try {

            // A failure to build or show the dialog is printed and ignored.
            MyInformationDialog myInfoDialog = new MyInformationDialog(activity);
            myInfoDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showInfoDialog() {

        // Unlike showAboutDialog, this has no try, so a failure reaches the caller.
        PurchaseHistoryDialog myHistoryDialog = new PurchaseHistoryDialog(activity);
        myHistoryDialog.show();
    }

    void showNoticeDialog(){

        RateEntertainerDialog rateDialog = new RateEntertainerDialog(activity);
        rateDialog.show();
    }

    void registerPushToken(){

        // The thread is tied to the activity. onStart and onStartWithData only call the base
        // class, and the token is read in onFinishWithData. Any exception from reading or sending
        // the token is printed, and the base onFinishWithData still runs.
        new LifecycleThread(activity, new ThreadCallbacks() {
            @Override
            public void onStart(Context context) {
                super.onStart(context);
            }

            @Override
            public void onStartWithData(Context context, Object param) {
                super.onStartWithData(context, param);
            }

            @Override
            public void onFinishWithData(Context context, Object data) {

                try {
                    // getToken may return null before a token exists. That value is passed on
                    // unchanged.
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    Logger.debug("Token received");
                    com.quavalio.messaging.PushTokenHandler.updateToken(refreshedToken);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onFinishWithData(context, data);
            }
        }).start();
    }

    void showWallet() {

        WalletDialog dialog = new WalletDialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.wallet));

        // The wallet URL is built from the stored user id and the app language, and the dialog
        // loads it before it is shown.
        String url = ApiUrls.userWalletUrl(UserPrefs.getUserId(activity), AppPreferences.getLanguage(activity));
        dialog.loadUrl(url);
        dialog.show();
    }

    void showLocationRationale() {

        // Runtime permissions exist only above LOLLIPOP_MR1, so older devices skip the dialog. It
        // appears only while fine location is denied and the location_permission_dlg setting is 0.
        // Accepting it starts the system request, whose answer returns through onPermissionResult
        // with REQUEST_CODE_LOCATION.
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && SettingsPreferences.getInt("location_permission_dlg", 0) == 0)
            {
                LocationPermissionDialog dialog = new LocationPermissionDialog(activity, new LocationPermissionDialog.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        requestLocationPermission();
                    }
                });
                dialog.show();

            }
        }
    }

    private void requestLocationPermission() {
        // The answer arrives asynchronously in the activity, not here.
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION);
    }

    void startLocationIfGranted(){
        // Does nothing without the fine location grant. With the grant, each call registers new
        // location requests.
        int permissionAccess = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionAccess == PackageManager.PERMISSION_GRANTED) {

            startLocationUpdates();
        }
    }

    /**
     * Receives the last-known fix, fused updates and network provider updates alike. A null
     * location means there is no fix and offers the GPS settings dialog.
     */
    private void handleLocation(Location location){

        try {
            if (location != null) {
                Logger.error("Location", "Acme GPS");
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                // Read before it is overwritten, because reading after setLatitude would always
                // see the new value. The outlets broadcast then goes out only when no latitude was
                // stored or it was "0", so only the first fix triggers it.
                String previousLat = AppPreferences.getLatitude(AppClass.getAppContext());
                // Coordinates are stored as strings by concatenation, so 25.2 becomes "25.2".
                AppPreferences.setLatitude(AppClass.getAppContext(), lat + "");
                AppPreferences.setLongitude(AppClass.getAppContext(), lon + "");

                if (previousLat == null || previousLat.equals("0")) {
                    Intent intent = new Intent("com.zalmefen.UEX.outlets");
                    activity.sendBroadcast(intent);
                }

                // A fix shows that location works, so an open settings dialog is closed.
                if (gpsDialog != null) {
                    if (gpsDialog.isShowing()) {
                        gpsDialog.dismiss();
                    }
                }
            }
            else {
                showGpsDialog();
            }

        }catch (Exception ex){

        }
    }

    /**
     * The lint suppression relies on callers, such as startLocationIfGranted, checking the fine
     * location grant first; without it these location calls throw SecurityException. Two sources
     * run side by side. The fused client gives a last-known fix plus one update, and the network
     * provider gives one more update when it is enabled. Each source unregisters after its first
     * result.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // getLastLocation may deliver null when no fix is cached, and handleLocation turns that
        // into the GPS dialog. Update callbacks run on the calling thread's looper, so this code
        // needs a thread that has one, such as the main thread.
        if(fusedLocationClient!=null)
        {
            // Get last known location
            fusedLocationClient.getLastLocation().addOnSuccessListener(activity,
                    new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            handleLocation(location);
                        }
                    });

            //Register location update
            // Initialize the request for location updates
            LocationRequest mLocationRequest = LocationRequest.create();
            // An interval of 0 asks for updates as fast as they are available. The callback
            // unregisters on its first result.
            mLocationRequest.setInterval(0);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // Setup location callback responses
            fusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    // Unregisters before the result is checked, so even a result without a
                    // location ends this request.
                    if(fusedLocationClient!=null) {
                        fusedLocationClient.removeLocationUpdates(this);
                    }
                    if(locationResult!=null&&locationResult.getLastLocation()!=null)
                    {
                        Location location = locationResult.getLastLocation();
                        handleLocation(location);
                    }
                }
            }, Looper.myLooper());
        }

        // Fetched once and kept, because showGpsDialog depends on this field being set here.
        if(locationManager==null)
          locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Registration is skipped when the network provider is off. The GPS dialog is then reached
        // only through a null fused location.
        if(locationManager!=null&&locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Zero time and distance thresholds ask for the next update at once. The listener
            // removes itself when it is first called.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, createLocationListener());
        }
    }

    /**
     * Each call builds a new listener that, on its first location, unregisters itself and passes
     * the location to handleLocation. The status and provider callbacks are empty.
     */
    private LocationListener createLocationListener(){

        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Removed before the finishing check, so a finishing activity also stops receiving
                // network updates.
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }

                // Updates that arrive after the activity is finishing are dropped once unregistered.
                if (activity == null || activity.isFinishing())
                    return;

                handleLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }


    void showRulesOfUse() {

        try {
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.rules_of_use));
            webViewDialog.loadPage(ApiUrls.rulesOfUseUrl());
            webViewDialog.show();

            // Logs the same Help/Open event as showHelp, although this dialog shows the
            // rules-of-use page.
            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showEula() {

        try {
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.setTitle(activity.getResources().getString(R.string.end_user_licence));
            webViewDialog.loadPage(ApiUrls.eulaUrl());
            webViewDialog.show();

            // Also logged as Help/Open, in the same way as showHelp and showRulesOfUse.
            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void openTutorial() {
        Intent intent = new Intent(activity, ActivityTutorial.class);
        // setFlags replaces any flags on the new intent rather than adding to them. NO_ANIMATION
        // suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
}
