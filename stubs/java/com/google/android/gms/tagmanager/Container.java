// Stand-in for Google Tag Manager's Container: the container's binary as loaded, and the
// function-call macros and tags the app registers. For each pushed event every macro is asked
// for its value with the event's data, and every tag is then run with the event's data plus the
// macro values under the macros' names. A callback that throws is logged and skipped.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Container {
    private static final String TAG = "TagManager";

    private final String containerId;
    /**
     * Only kept, never parsed; Tag Manager's Container reads its values and rules from this
     * binary.
     */
    private final byte[] binary;
    private final Map<String, FunctionCallMacroCallback> macros = new LinkedHashMap<>();
    private final Map<String, FunctionCallTagCallback> tags = new LinkedHashMap<>();

    public interface FunctionCallMacroCallback {
        Object getValue(String macroName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    Container(String containerId, byte[] binary) {
        this.containerId = containerId;
        this.binary = binary;
    }

    public synchronized void registerFunctionCallMacroCallback(String macroName, FunctionCallMacroCallback callback) {
        macros.put(macroName, callback);
    }

    public synchronized void registerFunctionCallTagCallback(String tagName, FunctionCallTagCallback callback) {
        tags.put(tagName, callback);
    }

    synchronized void onEvent(Map<String, Object> data) {
        Map<String, Object> parameters = new HashMap<>(data);
        for (Map.Entry<String, FunctionCallMacroCallback> macro : macros.entrySet()) {
            try {
                parameters.put(macro.getKey(), macro.getValue().getValue(macro.getKey(), new HashMap<>(data)));
            } catch (RuntimeException e) {
                Log.w(TAG, containerId + ": macro " + macro.getKey() + " failed", e);
            }
        }
        // Every tag runs on every event here; Tag Manager runs a function-call tag only when the
        // container's rules fire it.
        for (Map.Entry<String, FunctionCallTagCallback> tag : tags.entrySet()) {
            try {
                tag.getValue().execute(tag.getKey(), new HashMap<>(parameters));
            } catch (RuntimeException e) {
                Log.w(TAG, containerId + ": tag " + tag.getKey() + " failed", e);
            }
        }
    }
}
