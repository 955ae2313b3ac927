/*
 * Application subclass that sets up the app's shared services once per process and keeps the
 * application context, the instance and a Volley request queue in static fields that other classes
 * reach through static getters. onCreate runs the setup in a fixed order: crash reporting,
 * messaging, fonts, context, the gamification SDK, tag manager, networking, image loading, locale,
 * lifecycle tracking and Branch. It then registers a stored user. Lifecycle callbacks count
 * started activities, so an analytics session starts whenever the count rises from zero to one.
 * Locale detection maps the device language to one of four stored language codes.
 */
package com.zalmefen.uaeexchange;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.quavalio.Engagement;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.FontOverrider;
import com.zalmefen.connect.utils.SvgImageDecoder;
import com.zalmefen.connect.wlutils.FeatureFlags;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class AppClass extends Application
{
    private static AppClass instance;
    private ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Number of activities between onStart and onStop; 0 means no activity of the app is visible.
     */
    private int startedActivityCount = 0;

    /**
     * Shared by all callers of getRequestQueue; created in onCreate, and created lazily if it is
     * still null.
     */
    private static RequestQueue requestQueue;
    /**
     * Assigned in onCreate and null before that, so static helpers that read it depend on onCreate
     * having run.
     */
    private static Context appContext;

    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AppClass getInstance()
    {
        return instance;
    }

    /**
     * Configures the process-wide Universal Image Loader singleton with 20 loader threads, FIFO
     * task order, one cached size per image in memory, MD5-hashed disk cache file names and the
     * SvgImageDecoder. Any failure is printed and leaves the loader uninitialized.
     */
    public static void initImageLoader(Context context)
    {
        try
        {
            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(4)
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(20)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .imageDecoder(new SvgImageDecoder(false))
                    .writeDebugLogs()
                    .build();

            ImageLoader.getInstance().init(imageLoaderConfiguration);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the language mapping on a new thread. Unlike applyLocale, it also switches the app's
     * resource configuration when Chinese is picked. Example: a device language of "zh" stores
     * "cn" and then calls setChineseLocale; "fr" matches nothing and stores "en".
     */
    public static void applyLocaleAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String locale = Locale.getDefault().getLanguage();
                    // The language code is matched with contains, in this order, so the first
                    // match wins.
                    if (locale.contains("el"))
                    {
                        AppPreferences.setLanguage(getAppContext(), "el");
                    } else if (locale.contains("ar"))
                    {
                        AppPreferences.setLanguage(getAppContext(), "ar");
                    } else if (locale.contains("cn") || locale.contains("zh"))
                    {
                        AppPreferences.setLanguage(getAppContext(), "cn");
                        setChineseLocale();
                    } else
                    {
                        AppPreferences.setLanguage(getAppContext(), "en");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same mapping as applyLocaleAsync, but on the calling thread and without touching the
     * resource configuration.
     */
    public static void applyLocale()
    {
        String locale = Locale.getDefault().getLanguage();
        if (locale.contains("el"))
        {
            AppPreferences.setLanguage(getAppContext(), "el");
        } else if (locale.contains("ar"))
        {
            AppPreferences.setLanguage(getAppContext(), "ar");
        } else if (locale.contains("cn") || locale.contains("zh"))
        {
            AppPreferences.setLanguage(getAppContext(), "cn");
        } else
        {
            AppPreferences.setLanguage(getAppContext(), "en");
        }
    }

    /**
     * Creates the queue on first use if onCreate has not already done so.
     */
    public static RequestQueue getRequestQueue()
    {
        if (null == requestQueue)
            initVolley();

        return requestQueue;
    }

    public static void updateAnalyticsSession()
    {
        AnalyticsEventHandler.onUpdateSession(appContext);
    }

    /**
     * Initializes the Branch SDK when enabled.
     */
    private void initBranch()
    {
        // getAutoInstance sets up the Branch singleton that ActivityLanding later reaches through
        // Branch.getInstance().
        if (FeatureFlags.branchEnabled)
            Branch.getAutoInstance(this);
    }

    /**
     * Custom fonts override
     */
    private void initFonts()
    {
        try
        {
            // Each call maps one of the four system typeface names to a weight of the bundled
            // font; they share one try block, so a failure stops the remaining overrides.
            FontOverrider.overrideFont(this, "MONOSPACE", "fonts/MuseoSans_300.otf");
            FontOverrider.overrideFont(this, "DEFAULT", "fonts/MuseoSans_500.otf");
            FontOverrider.overrideFont(this, "SERIF", "fonts/MuseoSans_700.otf");
            FontOverrider.overrideFont(this, "SANS_SERIF", "fonts/MuseoSans_500.otf");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Crashlytics initialization through Fabric.
     */
    private void initCrashlytics()
    {
        try
        {
            // Crash reporting is started first in onCreate and is explicitly not disabled; a
            // failure during setup is printed and the app continues without it.
            Fabric.with(this, new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(false).build())
                    .build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Change the language state reference
     * to chinese language.
     */
    private static void setChineseLocale()
    {
        try
        {
            Resources res = getAppContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // API 17 and up use setLocale; older versions only offer the public locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                conf.setLocale(new Locale("zh"));
            else
                conf.locale = new Locale("zh");
            // Applies the change to the shared application resources, so strings loaded afterwards
            // resolve against the zh resources.
            res.updateConfiguration(conf, dm);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the shared Volley request queue.
     */
    private static void initVolley()
    {
        requestQueue = Volley.newRequestQueue(getAppContext());
        // Turns off Volley's verbose debug logging for the whole process.
        VolleyLog.DEBUG = false;
    }

    /**
     * Registers the activity lifecycle callbacks used to count started activities.
     */
    private void registerLifecycleCallbacks()
    {
        lifecycleCallbacks = new ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            // Example of the count: A starts (1, a session starts), B starts (2), A stops (1), B
            // stops (0); the next start brings it back to 1 and starts a new session.
            @Override
            public void onActivityStarted(Activity activity)
            {
                /*
                 * Update with respect to the activity counters.
                 */
                startedActivityCount++;

                /*
                 * Start the analytics session when the first activity starts.
                 */
                if (startedActivityCount == 1)
                {
                    AnalyticsEventHandler.onStartSession(appContext);
                }
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                /*
                 * Update with respect to the activity state.
                 */
                startedActivityCount--;
            }
        };
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load during application setup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        initCrashlytics();

        // Engagement receives this instance directly; it runs before appContext is assigned below.
        Engagement.initialize(AppClass.this, CLibController.getInstance().getMessagingUrl("production"));

        // Font
        initFonts();

        // Initializing global Application context
        appContext = this;

        // Instance
        instance = this;

        // Starts the gamification SDK on the app's base URL, for the signed-in user if any
        com.calvitor.api.ApiUrls.setBaseUrl(com.zalmefen.connect.common.ApiUrls.baseUrl());
        // The user id and session key both come from stored preferences, so the SDK starts with
        // the session saved for the current user.
        com.calvitor.RequestManager.initialize(this, UserPrefs.getUserId(this), UserPrefs.getUserSessionKey(this));

        //Initialize GTM
        GtmTracker.initContainer(this);

        // Initialize the HTTP request queue
        initVolley();

        //Initialize the UIL
        initImageLoader(this);

        //Locale applying
        applyLocaleAsync();

        //Activity lifecycle callback
        registerLifecycleCallbacks();

        //Adding branch deep link support
        initBranch();

        // A stored user_id means a user is signed in from an earlier run, so that user is
        // registered again at each process start.
        if (UserPrefs.getUserPrefOrDefault(this, "user_id", null) != null)
            CommonUtils.registerHermesUser();
    }

    @Override
    public void onTerminate()
    {
        // The null check covers a process where registerLifecycleCallbacks was never reached.
        if (null != lifecycleCallbacks)
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onTerminate();
    }
}
