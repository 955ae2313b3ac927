/*
 * Shows nearby outlets as markers on a Google map. A single shared instance is attached to a map
 * and an info box view, then centred on the stored selected location. Outlets are loaded page by
 * page from the API around the current centre and radius. Each page is stored in a shared id-keyed
 * map on a background LifecycleThread, which builds marker options and hands them back through a
 * Handler to be drawn. Camera moves, filter changes and tab changes reset paging and fetch again.
 * Clearing the outlets raises a generation counter so markers prepared for an earlier load are
 * dropped.
 */
package com.zalmefen.connect.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the info window listener in setupMap and as the camera listener in
 * moveToDefaultLocation.
 */
public class OffersMap implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Shared instance; release and resetInstance set it back to null so the next getInstance
     * builds a fresh one.
     */
    private static OffersMap instance;
    private GoogleMap map;
    private View markerView;
    private TextView merchantNameMakerView;
    private TextView outletNameMarkerView;
    private TextView outletDistanceView;
    private ImageView logoImageView;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ProgressBar progressBar;
    /**
     * pageSize is the page length sent to the API; offset counts outlets received for the current
     * search and is sent as the paging offset.
     */
    private int pageSize = 20, offset = 0;
    /**
     * Search centre, also used as the circle centre; set from the selected location, then from the
     * camera target when the camera moves far enough.
     */
    private double lat;
    private double lng;

    /**
     * Search radius in meters, sent to the API as an int and drawn as the circle radius;
     * onCameraChange follows the visible area with it.
     */
    private double radius = 10000;
    /**
     * Outlets by id, in insertion order; every access synchronizes on it because the background
     * marker thread writes while the UI thread reads and clears.
     */
    private LinkedHashMap<Long, ModelOutletItem> hashMapOutlets;
    /** Raised each time the outlets are cleared, so markers prepared before that are not added. */
    private volatile int markerGeneration;

    /**
     * Position used to compute each outlet's distance; 0,0 counts as no stored device location in
     * loadUserLocation.
     */
    private double userLat = 0, userLng = 0;
    private boolean isDistance = true;
    private List<ModelFilterOptionsItem> mFilters;
    /**
     * Number of zoom-out steps from 12.3 taken while a search finds nothing; at 26 the search
     * stops widening.
     */
    private float zoomLevel = 0;

    private String category;

    /**
     * Set when an empty page ends paging, so onOutletsLoaded stops requesting further pages.
     */
    private boolean allLoaded;
    /**
     * Set to null by clearMap, so updateCircle adds a new circle after the map is cleared.
     */
    private Circle mapCircle;
    private ModelOffersTab offersTab;

    private OffersMap(Context context) {
        this.context = context;
        this.hashMapOutlets = new LinkedHashMap<>();
        this.mFilters = new ArrayList<>();
        allLoaded = false;
    }

    /**
     * Creates the instance only when none exists, so a context passed on later calls is ignored.
     */
    public static OffersMap getInstance(Context context) {
        if (instance == null) {
            instance = new OffersMap(context);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * setupMap runs first so the map field is set before moveToDefaultLocation uses it, and the
     * user position is read before any fetch needs it for distances.
     */
    private void initMap(GoogleMap map) {

        setupMap(map);

        loadUserLocation();

        moveToDefaultLocation();

        AnalyticsEventJsonHandler.logEvent(context, "Offers Map", "Open", true);
    }

    /**
     * Skips null options and an unattached map.
     */
    private void addMarker(MarkerOptions markerOptions) {
        if (map != null && markerOptions != null)
            map.addMarker(markerOptions);
    }

    /**
     * The outlet id goes into the box's tag so the box click can look the outlet up again; a null
     * item throws at the first line, the exception is caught, and the box is left unchanged.
     */
    private void showOutletInfo(ModelOutletItem item) {
        try {
            markerView.setTag(item.getId());
            logoImageView.setVisibility(View.VISIBLE);
            merchantNameMakerView.setText(item.getMerchant().getName());
            outletNameMarkerView.setText(item.getName());
            if (logoImageView != null)
                logoImageView.setImageResource(0);
            if (item.getMerchant().getLogo_small_url() != null && !item.getMerchant().getLogo_small_url().equals(""))
                loadImage(item.getMerchant().getLogo_small_url());
            if (item.getDistance() != 0)
                outletDistanceView.setText(formatDistance(item.getDistance()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to 1000 gives meters; above that, whole kilometres by integer division, so 999 gives "999
     * m" and 1500 gives "1 km". Zero, or a null that fails unboxing, gives an empty string.
     */
    private String formatDistance(Long distance) {

        try {
            if (distance == 0)
                return "";
            if (distance <= 1000)
                return distance + " m";
            else
                return distance / 1000 + " km";
        } catch (Exception e) {

        }
        return "";
    }

    private void setupMap(GoogleMap map) {
        try {
            this.map = map;
            this.map.setOnInfoWindowClickListener(this);
            this.map.getUiSettings().setZoomControlsEnabled(true);
            // The marker title holds the outlet id; returning true consumes the click, so the
            // map's default info window and camera move do not happen.
            this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                           @Override
                           public boolean onMarkerClick(Marker marker) {
                               showOutletInfo(getOutletById(marker.getTitle()));
                               markerView.setVisibility(View.VISIBLE);
                               return true;
                           }
                       }
            );
            this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    markerView.setVisibility(View.GONE);
                }
            });
            this.map.getUiSettings().setMyLocationButtonEnabled(true);


            // setMyLocationEnabled needs a location permission, so the my-location layer stays off
            // unless fine or coarse location is granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.map.setMyLocationEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader and options are created once and reused. RGB_565 uses half the memory per pixel
     * of ARGB_8888, and failed loads show the fallback drawable.
     */
    private void loadImage(String imageUrl) {

        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();

        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.entertainer_smile)
                    .delayBeforeLoading(0).cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).build();
        }

        if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
            imageLoader.displayImage(imageUrl, logoImageView, options);
    }


    /**
     * A null list is treated as a failed page. An empty list either ends paging or widens the
     * search. A non-empty list advances the offset, adds markers and chains the next request.
     */
    private void onOutletsLoaded(List<ModelOutletItem> outlets) {

        try {
            if (outlets == null) {

                // Takes back one page of offset and stops the chain, since nothing below requests
                // another page for a null list.
                if (offset > 0) {
                    offset = offset - pageSize;
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            } else {
                if (outlets.size() == 0) {

                    // Paging ends when some outlets are already stored or the zoom-out limit is
                    // reached; only an empty first search widens the view.
                    if (hashMapOutlets == null || hashMapOutlets.size() != 0 || zoomLevel >= 26) {

                        allLoaded = true;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    } else {

                        // nothing found yet: zoom out one step to widen the search area
                        zoomLevel += 1;


                        // Keeps the current target and lowers the zoom by one per step, e.g. 11.3
                        // after the first empty search. The animation triggers onCameraChange,
                        // which may enlarge the radius and refetch; since allLoaded stays false,
                        // this method's own final fetch runs too.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(map.getCameraPosition().target)
                                .zoom(12.3f - zoomLevel).build());
                        map.animateCamera(cameraUpdate);
                    }
                }
                // The first page of a search replaces everything drawn before; clearMap drops the
                // circle, so updateCircle adds a fresh one.
                if (offset == 0) {
                    clearMap();
                    updateCircle();

                }
                // Advances by the number actually received, so after pages of 20 and 5 the next
                // request uses offset 25.
                offset = offset + outlets.size();
                addOutletMarkers(outlets);
            }
        } catch (Exception e) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

        // Requests the next page; an error response never reaches this method, so it also ends the
        // chain.
        if (outlets != null && !allLoaded)
            fetchOutlets();
    }

    /**
     * Uses the stored device coordinates unless both are 0, then falls back to the selected
     * location. Values pass through Float, so they keep only float precision; a parse failure
     * keeps the previous values.
     */
    private void loadUserLocation() {

        try {
            userLat = Float.valueOf(AppPreferences.getLatitude(context));
            userLng = Float.valueOf(AppPreferences.getLongitude(context));

            if (userLat == 0 && userLng == 0) {
                userLat = Float.valueOf(UserPrefs.getSelectedLocationLat(context));
                userLng = Float.valueOf(UserPrefs.getSelectedLocationLng(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
    }

    /**
     * Haversine distance between the two bottom corners of the visible region, in miles (earth
     * radius 3958.75), converted with 1609 meters per mile.
     */
    private double visibleRadius() {
        VisibleRegion visibleRegion = this.map.getProjection().getVisibleRegion();

        LatLng nearLeft = visibleRegion.nearLeft;
        LatLng nearRight = visibleRegion.nearRight;

        double lat0 = nearLeft.latitude;
        double long0 = nearLeft.longitude;
        double lat1 = nearRight.latitude;
        double long1 = nearRight.longitude;

        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat1 - lat0);
        double lngDiff = Math.toRadians(long1 - long0);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat0)) * Math.cos(Math.toRadians(lat1)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;

        int meterConversion = 1609;

        float distanceInMeters = Double.valueOf(distance * meterConversion).floatValue();

        // Uses a third of the bottom-edge width as the radius, so a 9 km wide view gives 3000 m.
        return distanceInMeters / 3.0f;
    }

    /**
     * Adds the circle once and moves or resizes it after that; this relies on clearMap having set
     * mapCircle to null after map.clear removed it.
     */
    private void updateCircle() {

        if (map != null && mapCircle == null) { // Check that the map is not null.

            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius)
                    .strokeColor(0x66999999);

            mapCircle = map.addCircle(circleOptions);
        } else if (mapCircle != null) {
            mapCircle.setCenter(new LatLng(lat, lng));
            mapCircle.setRadius(radius);
        }

    }

    //get the distance between two points in meters
    private long distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        try {

            float latDiff = (float) Math.toRadians(lat2 - lat1);
            float lngDiff = (float) Math.toRadians(lng2 - lng1);
            float radLat1 = (float) Math.toRadians(lat1);
            float radLat2 = (float) Math.toRadians(lat2);

            float a = (float) (Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
                    + Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2) * Math.cos(radLat1) * Math.cos(radLat2));
            float c = (float) (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));

            return (long) (c * 6371f * 1000f);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Distances, storage and marker options are prepared off the UI thread. Options go back
     * through the handler with what 2, and onMessage adds them to the map on the handler's side.
     */
    private void addOutletMarkers(List<ModelOutletItem> outletItems) {
        // Snapshot of the generation this batch belongs to; clearMap and release raise the counter
        // to retire it.
        final int generation = markerGeneration;

        new LifecycleThread(context, outletItems, new ThreadCallbacks() {

            @Override
            public void onMessage(Context context, Message msg) {
                MarkerOptions markerOptions = (MarkerOptions) msg.obj;
                // Drops markers built before the outlets were cleared, so a stale batch cannot
                // reappear on a newly cleared map.
                if (generation == markerGeneration)
                    addMarker(markerOptions);
                super.onMessage(context, msg);
            }

            @Override
            public void onExecute(Context ctx, Object data, Handler handler) {
                List<ModelOutletItem> items = (List<ModelOutletItem>) data;
                int markerSize = AppClass.getInstance().getResources().getDimensionPixelSize(R.dimen.d_25);
                for (int i = 0; i < items.size(); i++) {
                    try {
                        // Fills in each outlet's distance from the user position before it is
                        // stored, so the info box can show it.
                        if (isDistance)
                            items.get(i).setDistance(distanceMeters(items.get(i).getLat(), items.get(i).getLng(), userLat, userLng));

                        ModelOutletItem previous;
                        // The generation check and the put share the lock that clearMap holds
                        // while clearing and raising the counter, so a retired batch stops before
                        // inserting into a newer search's map.
                        synchronized (hashMapOutlets) {
                            if (generation != markerGeneration)
                                break;
                            // A non-null previous value means the id is already shown, e.g. from
                            // an earlier page, so no second marker is made; the newer item still
                            // replaces the stored one.
                            previous = hashMapOutlets.put(items.get(i).getId(), items.get(i));
                        }
                        if (previous == null) {

                            MarkerOptions markerOptions;
                            ModelOutletItem item = items.get(i);
                            // Icon depends on category and redeemability; a null bitmap leaves the
                            // map's default pin.
                            Bitmap markerBitmap = loadMarkerBitmap(item.getMerchant().getCategory(), item.getTop_offer_redeemability(), markerSize);

                            if (markerBitmap != null)
                                markerOptions = new MarkerOptions().position(new LatLng(item.getLat(), item.getLng()))
                                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).title(item.getId() + "");

                            else
                                markerOptions = new MarkerOptions().position(new LatLng(item.getLat(), item.getLng()))
                                        .title(item.getId() + "");

                            Message msg = new Message();
                            msg.obj = markerOptions;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                super.onPrepare(ctx);
            }

            @Override
            public void onStartWithData(Context ctx, Object data) {
                super.onStartWithData(ctx, data);
            }

            @Override
            public void onPrepareWithData(Context ctx, Object data) {
                super.onPrepareWithData(ctx, data);
            }


        }).start();
    }

    /**
     * Fits the bitmap to the given box keeping its aspect ratio: when the box is wider than tall,
     * width follows from height; otherwise height follows from width. A 100x50 source into 25x25
     * becomes 25x12. Out-of-memory or invalid sizes return the source unscaled.
     */
    private static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                float ratio = (float) width / height;
                float maxRatio = (float) maxWidth / maxHeight;

                int finalWidth = maxWidth;
                int finalHeight = maxHeight;
                if (maxRatio > 1) {
                    finalWidth = (int) ((float) maxHeight * ratio);
                } else {
                    finalHeight = (int) ((float) maxWidth / ratio);
                }
                source = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
                return source;
            } catch (OutOfMemoryError e) {
                return source;
            } catch (IllegalArgumentException e) {
                return source;
            }
        } else
            return source;
    }

    /**
     * Category is a comma-separated list, and the first entry with a mapped image wins.
     * Redeemability "0" selects the unredeemable image set, any other value the redeemable one. No
     * match or an exception, e.g. a null argument, returns null.
     */
    private Bitmap loadMarkerBitmap(String category, String offerElig, int markerSize) {
        try {
            String[] cats = category.split(",");

            if (offerElig.equals("0")) {
                for (String cat : cats) {
                    String img = AnalyticsCategoryMapper.getUnredeemableMarkerImage(cat.trim());
                    if (img != null)
                        return scaleBitmap(CommonUtils.loadBitmap(img), markerSize, markerSize);
                }
            } else {
                for (String cat : cats) {
                    String img = AnalyticsCategoryMapper.getRedeemableMarkerImage(cat.trim());
                    if (img != null) {
                        return scaleBitmap(CommonUtils.loadBitmap(img), markerSize, markerSize);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the search centre to the selected location at zoom 12.3 before registering the camera
     * listener, so onCameraChange measures movement from that centre.
     */
    private void moveToDefaultLocation() {
        try {
            lat = Float.valueOf(UserPrefs.getSelectedLocationLat(context));
            lng = Float.valueOf(UserPrefs.getSelectedLocationLng(context));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12.3f));

            map.setOnCameraChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets paging, replaces the filters only when a list is given (null keeps the previous
     * ones), binds the info box views and then initializes the map. The marker view must not be
     * null.
     */
    public void attach(GoogleMap map, View marker, ProgressBar progressBar, List<ModelFilterOptionsItem> filters) {
        offset = 0;
        if (filters != null) {
            mFilters.clear();
            mFilters.addAll(filters);

        }
        this.markerView = marker;
        this.progressBar = progressBar;
        merchantNameMakerView = markerView.findViewById(R.id.textview_marchent_name_marker);
        outletNameMarkerView = markerView.findViewById(R.id.textview_outlet_name_marker);
        outletDistanceView = markerView.findViewById(R.id.textview_outlet_distance);
        logoImageView = markerView.findViewById(R.id.imageview_marchent_logo);

        markerView.setOnClickListener(new View.OnClickListener() {
            //listener for markerbox
            @Override
            public void onClick(View v) {

                try {
                    // The tag holds the outlet id set by showOutletInfo. The context is cast to
                    // Activity, so it must be one, and any failure is caught and only logged.
                    ActivityMerchentDetailContainer.startWithOutlet((Activity) context, getOutletById(v.getTag().toString()), category, offersTab);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("merchant_id", getOutletById(v.getTag().toString()).getMerchant().getId() + "");
                    jsonObject.put("outlet_id", getOutletById(v.getTag().toString()).getId() + "");
                    jsonObject.put("category_id", CommonUtils.convertString(category));
                    AnalyticsEventJsonHandler.logEvent(context, "Offers Map",
                            "select_merchant", jsonObject, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        initMap(map);
    }

    /**
     * Cancels pending requests tagged with this class name; it reloads only once a map has been
     * attached, otherwise the tab is just stored for later fetches.
     */
    public void setOffersTab(ModelOffersTab tab) {
        ApiClient.cancelRequests(OffersMap.class.getName());
        this.offersTab = tab;
        if (map == null)
            return;
        else reloadOutlets();
    }

    /**
     * Only stores the values; they take effect on the next fetch.
     */
    public void setCategory(String category, ModelOffersTab tab) {
        this.category = category;
        this.offersTab = tab;
    }

    /**
     * Replaces the filters and reloads at once from offset 0.
     */
    public void setFilters(List<ModelFilterOptionsItem> otherQuery) {
        mFilters.clear();
        mFilters.addAll(otherQuery);
        reloadOutlets();
    }

    /**
     * allLoaded set to true stops a response still in flight from chaining another page. Clearing
     * the outlets and raising the generation under the lock makes queued markers be dropped.
     */
    public void release() {
        try {
            instance = null;
            offset = 0;
            allLoaded = true;

            if (map != null)
                map.clear();
            synchronized (hashMapOutlets) {
                hashMapOutlets.clear();
                markerGeneration++;
            }
            ApiClient.cancelRequests(OffersMap.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the info box, fetches from the current offset and brings the circle in line with the
     * current centre and radius.
     */
    private void refreshMarkers() {
        if (markerView != null)
            markerView.setVisibility(View.GONE);
        fetchOutlets();
        updateCircle();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        try {

            float distance[] = new float[1];
            Location.distanceBetween(lat, lng, cameraPosition.target.latitude, cameraPosition.target.longitude, distance);
            boolean update = false;

            double visibleRadius = visibleRadius();

            if (Math.abs(radius - visibleRadius) > 1000 && visibleRadius > 1000) {
                update = true;
                radius = visibleRadius;
            }


            if (distance[0] > radius / 2) {
                lat = cameraPosition.target.latitude;
                lng = cameraPosition.target.longitude;
                offset = 0;
                allLoaded = false;
            } else if (!update) return;

            // Drops outstanding page requests for the old area before fetching for the new one.
            ApiClient.cancelRequests(OffersMap.class.getName());
            refreshMarkers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears stored outlets and markers before fetching, so the next page is treated as the first
     * one.
     */
    private void reloadOutlets() {
        ApiClient.cancelRequests(OffersMap.class.getName());
        offset = 0;
        allLoaded = false;

        clearMap();
        refreshMarkers();
    }

    /**
     * The radius is truncated to whole meters for the request. The progress bar shows while the
     * request runs. An error only hides the bar and does not call onOutletsLoaded.
     */
    private void fetchOutlets() {

        ApiRequests.fetchNearbyOutlets(isDistance, lat, lng, category, mFilters, offersTab, pageSize + "", offset + "", (int) radius + "",
                new RequestCallback() {
                    @Override
                    public void requestStarted() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void requestCompleted(Object response) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ModelOutletsApiResult body = (ModelOutletsApiResult) response;

                        onOutletsLoaded(body.getData().getOutlets());

                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Clearing and raising the generation happen under one lock, so the marker thread sees either
     * the old map with the old generation or the empty map with the new one.
     */
    private void clearMap() {
        if (hashMapOutlets != null) {
            synchronized (hashMapOutlets) {
                hashMapOutlets.clear();
                markerGeneration++;
            }
        }
        if (map != null)
            map.clear();
        mapCircle = null;
    }

    /**
     * Parses the id text from a marker title or view tag; a null or non-numeric id, or an unknown
     * id, gives null.
     */
    private ModelOutletItem getOutletById(String outletId) {
        try {
            synchronized (hashMapOutlets) {
                return hashMapOutlets.get(Long.valueOf(outletId));
            }
        } catch (Exception e) {
            return null;
        }
    }
}
