/*
 * Shows one outlet on a Google map, opened from another activity, with the outlet's name in a
 * toolbar that fades in. The static launcher packs the outlet and the merchant's category into the
 * intent, and onCreate reads them back before building the toolbar and then the map. The map
 * fragment is created at runtime. Once it reports ready, a category-based marker image is fetched
 * with Universal Image Loader, and completion, failure or cancellation of that load all end in
 * addMarker, which places the pin and centres the camera. The fields map, outlet, toolbar and
 * merchantCategory are shared by these callbacks, so the extras must be read before the toolbar
 * and map are set up.
 */
package com.zalmefen.connect.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.R;

public class ActivityOutletMap extends AppCompatActivity {

    private GoogleMap map;
    private ModelOutletItem outlet;
    private View toolbar;
    /**
     * Category string taken from the intent; it stays null when no merchant was passed, and it is
     * handed unchanged to the marker image lookup.
     */
    private String merchantCategory;

    /**
     * Launch ActivityOutletMap for the given outlet
     *
     * @param activity          - the activity starting the map
     * @param selectedOutlet    - the outlet to be displayed
     * @param selectedMerchant  - merchant whose category is passed to the map
     * @param sharedImageView   - the shared view to be animated
     */
    public static void launch(final Activity activity,
                              final ModelOutletItem selectedOutlet,
                              final ModelMerchant selectedMerchant,
                              final View sharedImageView) {
        // The intent is built outside the try so the catch block can still start the activity,
        // without animation, if preparing the transition throws.
        final Intent intent = new Intent(activity, ActivityOutletMap.class);
        try {

            intent.putExtra("selected_outlet", selectedOutlet);

            if (selectedMerchant != null) {
                // Only the category travels, not the whole merchant; with a null merchant the
                // extra is absent and the map falls back to whatever image the lookup gives for
                // null.
                intent.putExtra("selected_merchant", selectedMerchant.getCategory());
            }

            // Android Lollipop shared element animation transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedImageView != null) {
                // getTransitionName exists only from Lollipop on, which is why the call sits
                // behind the SDK check; the target layout needs a view with the same transition
                // name for the shared element to animate.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, sharedImageView, sharedImageView.getTransitionName());
                ActivityCompat.startActivity(activity, intent, options.toBundle());
            } else {
                // No transition animation for pre-Lollipop devices
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            // No transition animation if things go wrong
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        }
    }

    private void addMarker(final Bitmap image) {
        try {
            // map is null until onMapReady has run. A latitude of exactly 0 counts as "no
            // coordinates", so an outlet on the equator gets no marker.
            if (map != null && outlet != null && outlet.getLat() != 0) {

                BitmapDescriptor icon;
                // A null image arrives when the load failed or was cancelled, so the bundled blue
                // pin is used instead.
                if (image == null) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.location_icon_blue);
                } else {
                    icon = BitmapDescriptorFactory.fromBitmap(image);
                }

                // Add a marker for the given outlet coordinates, and move the camera
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(outlet.getLat(), outlet.getLng()))
                        .title(outlet.getName())
                        .icon(icon));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(outlet.getLat(), outlet.getLng()))      // Sets the center of the map to the selected outlet
                        .zoom(12)                   // Sets the zoom
                        .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                        .build();                   // Creates a CameraPosition from the builder
                // moveCamera jumps straight to the outlet at zoom 12 with a 30 degree tilt,
                // without animating.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        final TextView headerTitle = findViewById(R.id.textview_header_title);
        toolbar = findViewById(R.id.toolbar_outlet_map);
        // Kept invisible here so setupMap can fade it in; onBackPressed hides it again.
        toolbar.setVisibility(View.INVISIBLE);

        ImageView backIndicator = findViewById(R.id.iv_back);
        backIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();   // mimic pressing hardware back button
            }
        });

        // Without an outlet name the header keeps the text from the layout.
        if (outlet != null && outlet.getName() != null) {
            headerTitle.setText(outlet.getName());
        }
    }

    private void setupMap() {
        try {
            // Initialize the map by dynamically creating the map fragment and using a callback to initialize the map and other things
            FragmentManager manager = getSupportFragmentManager();
            SupportMapFragment fragment = SupportMapFragment.newInstance();
            // commit is asynchronous, but getMapAsync still delivers onMapReady on the main thread
            // once the map exists.
            manager.beginTransaction().replace(R.id.map_container_outlet, fragment).commit();
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.getUiSettings().setMapToolbarEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    // The map must be stored before loadMarkerImage runs, otherwise addMarker's
                    // null check would skip the marker.
                    ActivityOutletMap.this.map = googleMap;
                    ActivityOutletMap.this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(final LatLng latLng) {
                            // Map clicks are ignored
                        }
                    });
                    // The image load starts only after the map is ready, so the marker can never
                    // be placed before a map exists.
                    loadMarkerImage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fade in toolbar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                toolbar.setVisibility(View.VISIBLE);
                // Alpha starts at 0 and rises to 1 over 600 ms; the end listener sets VISIBLE
                // again once the fade finishes.
                toolbar.setAlpha(0);
                toolbar.animate().alpha(1f).setDuration(600).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Older devices skip the fade and show the toolbar after the same 600 ms, so the
                // timing matches.
                showToolbarDelayed();
            }
        } catch (Exception ex) {
            // if something fails, show the toolbar after a delay
            showToolbarDelayed();
            ex.printStackTrace();
        }
    }

    private void loadMarkerImage() {

        // RGB_565 stores 2 bytes per pixel with no alpha channel. ImageScaleType.NONE keeps the
        // image at its original size. Caching on disk and in memory lets later opens reuse the
        // image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500)).build();
        ImageLoader.getInstance().loadImage(AnalyticsCategoryMapper.getRedeemableMarkerImage(merchantCategory),
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String url, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap image) {
                        addMarker(image);
                    }

                    @Override
                    public void onLoadingFailed(String url, View view,
                                  FailReason failReason) {
                        // Failure and cancellation both fall back to the default pin, so the
                        // outlet still gets a marker.
                        addMarker(null);
                    }

                    @Override
                    public void onLoadingCancelled(String url, View view) {
                        addMarker(null);
                    }
                });
    }

    private void showToolbarDelayed() {
        // new Handler() binds to the looper of the calling thread; it is called from onCreate on
        // the main thread, so the runnable touches the toolbar on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.VISIBLE);
            }
        }, 600);
    }

    /**
     * The keys must match the ones written in launch. A missing key leaves the matching field
     * null, and the later null checks then skip the title and the marker.
     */
    public void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("selected_outlet")) {
                outlet = (ModelOutletItem) getIntent().getExtras().getParcelable("selected_outlet");
            }
            if (extras.containsKey("selected_merchant")) {
                merchantCategory = getIntent().getExtras().getString("selected_merchant");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar is hidden before the activity closes so it is not drawn during the exit
        // transition.
        toolbar.setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_map);

        // The order matters: the toolbar and map code read outlet and merchantCategory, and
        // setupMap fades in the toolbar field that setupToolbar assigns.
        readIntentExtras();
        setupToolbar();
        setupMap();
    }

}
