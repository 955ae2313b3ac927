/*
 * Callback for SDK API calls: the start, raw-JSON and error hooks are abstract, while the three
 * typed result hooks have empty bodies, so subclasses override only the results they use.
 */
package com.calvitor.callback;

import com.calvitor.model.badge.GetBadgesResponse;
import com.calvitor.model.level.GetLevelsResponse;
import com.calvitor.model.smile.GetSmilesResponse;

import org.json.JSONObject;

public abstract class ApiCallback {

    public abstract void onStart();

    public abstract void onJsonResponse(JSONObject response);

    public abstract void onError(String errMsg);

    public void onLevelsLoaded(GetLevelsResponse result){};

    public void onBadgesLoaded(GetBadgesResponse result){};

    public void onSmilesLoaded(GetSmilesResponse result){};
}
