/*
 * Clears static fields that one Robolectric test leaves behind before the next test runs. It first
 * waits up to 30 seconds for the app's worker threads to end. It then walks a fixed list of class
 * names and nulls each static, non-final field that holds its own class (a singleton), a
 * SharedPreferences, a RequestQueue or a Context, stopping any request queue reachable from that
 * value first. Last, it resets every static field of ConnectivityNotifier. Test classes call reset
 * from an @After method.
 */
package com.zalmefen.uaeexchange;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.zalmefen.connect.utils.ConnectivityNotifier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application but keeps the app's static fields: this clears
 * the caches (preferences, request queues, contexts, singletons) that would still point at an
 * earlier test's application.
 */
public final class AppStatics {

    /**
     * Each name is resolved with Class.forName, so a name missing from the classpath makes reset
     * throw an IllegalStateException that carries the name. Fields are matched by type rather than
     * by name, so listing a class covers all of its qualifying caches.
     */
    private static final String[] CLASSES = {
            "com.zalmefen.connect.utils.AppPreferences",
            "com.zalmefen.connect.utils.ConfigPreferences",
            "com.zalmefen.connect.utils.SettingsPreferences",
            "com.zalmefen.connect.common.UserPrefs",
            "com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler",
            "com.zalmefen.connect.analyticshandlers.AnalyticsDatabaseHandler",
            "com.zalmefen.connect.maps.OffersMap",
            "com.zalmefen.connect.dialogs.RateEntertainerDialog",
            "com.zalmefen.connect.gamification.badge.json.BadgeParser",
            "com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager",
            "com.zalmefen.uaeexchange.AppClass",
            "com.calvitor.RequestManager",
            "com.calvitor.api.ApiManager",
            "com.calvitor.api.GamificationApi",
            "com.calvitor.api2.LevelsApi",
            "com.calvitor.api2.BadgesApi",
            "com.calvitor.api2.SmilesApi",
            "com.quavalio.Engagement",
            "com.quavalio.push.CampaignSender",
            "com.quavalio.push.CampaignRequest",
            "com.quavalio.push.PushHandler",
            "com.quavalio.push.UserUpdateClient",
            "com.quavalio.push.EventSender",
    };

    private AppStatics() {
    }

    public static void reset() {
        // a worker still running (a location list being stored, a profile fetched) would fill a
        // cleared cache again from this test's application, which the next test would then read
        long end = System.currentTimeMillis() + 30000;
        // The wait ends without an error after 30 seconds, and the clearing goes ahead even if a
        // worker is still alive.
        while (LocalBackend.workerRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked because reset declares no exceptions; an interrupt aborts the
                // teardown.
                throw new IllegalStateException(e);
            }
        }
        for (String name : CLASSES) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Class<?> fieldType = field.getType();
                    // Final statics cannot be reassigned and are left alone. For example, a static
                    // field of type ApiManager inside ApiManager is nulled, while a static String
                    // or int field is kept.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && (fieldType == type || SharedPreferences.class.isAssignableFrom(fieldType)
                            || RequestQueue.class.isAssignableFrom(fieldType) || Context.class.isAssignableFrom(fieldType))) {
                        field.setAccessible(true);
                        // The queue is stopped before the reference is dropped, because once the
                        // field is null its queue can no longer be reached to cancel requests.
                        stopRequests(field.get(null));
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // the connectivity receiver is registered once per process: each test's application needs its own
        for (Field field : ConnectivityNotifier.class.getDeclaredFields()) {
            // Every static field is reset, whatever its type: boolean flags go back to false and
            // the other fields to null, so the receiver registers again with the next application.
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * A request still on its way when a test ends would answer on the main looper, which the next
     * test shares: the app's request queues (held here or by a singleton) drop what they still have
     * and stop their threads.
     */
    private static void stopRequests(Object held) throws IllegalAccessException {
        // Recursive. A RequestQueue has every request cancelled (the filter accepts all of them)
        // and is then stopped. Any other non-null object has its instance fields of RequestQueue
        // type followed, so a singleton that holds a queue gets that queue stopped. Null ends the
        // walk.
        if (held instanceof RequestQueue) {
            ((RequestQueue) held).cancelAll(request -> true);
            ((RequestQueue) held).stop();
        } else if (held != null) {
            // Only fields declared on the object's runtime class are searched; fields inherited
            // from superclasses are not.
            for (Field field : held.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && RequestQueue.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    stopRequests(field.get(held));
                }
            }
        }
    }
}
