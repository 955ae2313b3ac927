/*
 * Keeps one shared list of held sends, guarded by the instance's lock. sendEvent checks for a
 * stored user id; if there is none, it holds a Runnable that replays the same call. sendHeld takes
 * the list and replays each held call in order.
 */
package com.quavalio.push;

import com.quavalio.callbacks.ActionCallback;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.utils.ActionsEnums;
import com.quavalio.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends an event of the app (such as a screen the user opened) to the messaging server, for the
 * registered user; the server may answer it with a campaign. An event sent while no user is
 * stored is held until Engagement.registerUser stores one.
 */
public class EventSender {

    private static EventSender instance;

    private final List<Runnable> held = new ArrayList<>();

    public static synchronized EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    /**
     * The callback may be null.
     */
    public void sendEvent(final ActionsEnums type, final JSONObject data, final ActionCallback callback) {
        // Checking and holding under the lock keeps an add to held from racing sendHeld's copy and
        // clear of the list.
        synchronized (this) {
            if (PreferenceStore.getString("user_id", null) == null) {
                held.add(new Runnable() {
                    @Override
                    public void run() {
                        // Replaying the whole call means an event that runs while the id is still
                        // missing is held again, not dropped.
                        sendEvent(type, data, callback);
                    }
                });
                return;
            }
        }
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", PreferenceStore.getString("user_id", null));
            // For ACTION the type is the text "ACTION".
            body.put("type", type.name());
            body.put("data", data);
            JsonPostRequest.post(UrlConfig.getActionUrl(), body, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        }
    }

    /**
     * Sends, in order, the events held while no user was stored.
     */
    public void sendHeld() {
        List<Runnable> pending;
        synchronized (this) {
            // Runs a copy outside the lock, since a replay may add to held again, which would
            // break iteration over the live list.
            pending = new ArrayList<>(held);
            held.clear();
        }
        for (Runnable event : pending) {
            event.run();
        }
    }
}
