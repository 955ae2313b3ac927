/*
 * Helpers that wait for the app's asynchronous work under Robolectric. The base is waitFor, which
 * idles the main looper in a loop until a condition holds or 30 seconds of wall time pass; until,
 * settle and answer build on it. Other helpers advance the looper clock, point the app's two
 * base-URL system properties at a closed port while a block runs, post a redemption, and list the
 * messaging paths the stub server recorded for one user. AppStatics also uses workerRunning before
 * it clears caches.
 */
package com.zalmefen.uaeexchange;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelRedeemptionResponce;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Waits for the app's requests to the backend stand-in (stubserver.StubServer, started by each test
 * class in @BeforeClass, before Robolectric creates AppClass, so the app reads its settings):
 * Volley answers on the main looper, which a test has to idle while it waits.
 */
public final class LocalBackend {

    private LocalBackend() {
    }

    /** Idles the main looper until the condition holds; fails after thirty seconds (a slow machine's first requests). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the looper clock does not move unless a test
        // advances it.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs only what is due now and does not advance the paused clock, so delayed
            // posts stay queued until until or elapse moves time forward.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after the idle, so waitFor(() -> true) simply flushes the
            // looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that is met at the last
            // moment still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            try {
                // The sleep gives background threads, such as Volley's network threads, time to
                // finish a response before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits as waitFor does, letting the clock run too, so that delayed work happens. */
    public static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the clock forward 50 ms, so work posted with a 2000 ms delay runs
            // after about 40 rounds.
            elapse(50);
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until none of the app's requests is on its way, none of its worker threads is running
     * and the main looper has nothing due: every answer and what it started has landed.
     */
    public static void settle() {
        waitFor(() -> {
            if (workerRunning()) {
                return false;
            }
            try {
                // RequestQueue keeps the requests it has not finished in mCurrentRequests, which
                // is read here by reflection under that name.
                Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
                field.setAccessible(true);
                Set<?> requests = (Set<?>) field.get(AppClass.getRequestQueue());
                // The set is locked the way the queue locks it when adding and finishing requests,
                // so it is not read while it is being changed.
                synchronized (requests) {
                    if (!requests.isEmpty()) {
                        return false;
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Only AppClass's queue is inspected, so requests on any other queue are not waited
            // for.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Runs body while both of the app's backend addresses lead to a port where nothing answers. */
    public static void withoutBackend(Runnable body) {
        // The previous values are saved so that the finally block can put them back even if the
        // body throws.
        String online = System.getProperty("c_game.getBaseUrlOnline");
        String offline = System.getProperty("c_game.getBaseUrlOfline");
        String nowhere;
        // The socket binds a free port and is closed at once, leaving an address where nothing
        // listens, so the app's requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            nowhere = "http://127.0.0.1:" + closed.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("c_game.getBaseUrlOnline", nowhere);
        System.setProperty("c_game.getBaseUrlOfline", nowhere);
        try {
            body.run();
        } finally {
            System.setProperty("c_game.getBaseUrlOnline", online);
            System.setProperty("c_game.getBaseUrlOfline", offline);
        }
    }

    /** Whether one of the app's worker threads (LifecycleThread, ProfileThread, ...) is still at work. */
    static boolean workerRunning() {
        // A worker is counted by the class name of the thread object: it must begin with the app's
        // connect package. Plain Thread instances and pool threads are not counted.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getName().startsWith("com.zalmefen.connect."));
    }

    /** Lets delayed work (posted runnables, animations) run. */
    public static void elapse(int millis) {
        // idleFor moves the looper clock forward and runs everything that falls due; for example,
        // elapse(2000) runs a runnable posted with a 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one of the app's requests and returns its answer: the response, or the VolleyError. */
    public static Object answer(Consumer<RequestCallback> request) {
        // Either callback fills the reference, and waitFor then idles until Volley has delivered
        // the answer on the main looper.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                answer.set(error);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Posts a redemption for the signed-in user with the fields OfferDetailDialog sends, and returns its code. */
    public static String redeem(String offer, String outlet, String pin) {
        Map<String, String> params = new HashMap<>();
        // The common parameters go in first, so any of the keys set below replaces a common value
        // of the same name.
        ApiRequests.putLanguageAndCommonParams(RuntimeEnvironment.getApplication(), params);
        params.put("offer_id", offer);
        params.put("outlet_id", outlet);
        params.put("quantity", "1");
        params.put("merchant_pin", pin);
        params.put("isshared", "0");
        // nanoTime gives each call a different transaction id within one run.
        params.put("transaction_id", "and-" + System.nanoTime());
        Object done = answer(callback -> ApiRequests.postRedemption(params, false, callback));
        // If the answer was a VolleyError, this cast throws ClassCastException, so a failed
        // redemption fails the test at this point.
        return ((ModelRedeemptionResponce) done).getData().getReferenceNo().getRedemption_code();
    }

    /** The paths of the messaging stand-in that the user's requests reached, in order; an action as /action:CODE. */
    public static List<String> messaging(StubServer server, String userId) {
        List<String> paths = new ArrayList<>();
        // Requests whose body has no user_id, a JSON null user_id or another user's id are
        // skipped. The order is the order in which the server recorded them.
        for (JsonObject request : server.received("engagement")) {
            JsonObject body = request.getAsJsonObject("body");
            if (body.has("user_id") && !body.get("user_id").isJsonNull() && userId.equals(body.get("user_id").getAsString())) {
                String path = request.get("path").getAsString();
                // For example, an /action request whose data.code is OPEN is listed as
                // "/action:OPEN"; every other path is listed unchanged.
                paths.add(path.equals("/action") ? path + ":" + body.getAsJsonObject("data").get("code").getAsString() : path);
            }
        }
        return paths;
    }
}
