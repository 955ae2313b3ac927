// Stand-in for Google Tag Manager's DataLayer: an event pushed here goes, with its data and the
// event name under "event", to every container loaded so far.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataLayer {
    private final List<Container> containers;
    boolean verbose;

    DataLayer(List<Container> containers) {
        this.containers = containers;
    }

    /**
     * Pairs keys and values by position: mapOf("a", 1, "b", 2).
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // An odd last key is dropped, and keys are turned into strings; Tag Manager's mapOf throws
        // on both.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> data = new HashMap<>(update);
        data.put("event", eventName);
        if (verbose) {
            Log.v("TagManager", "event pushed: " + data);
        }
        for (Container container : containers) {
            container.onEvent(data);
        }
    }
}
