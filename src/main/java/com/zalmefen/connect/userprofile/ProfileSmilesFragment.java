/*
 * Shows a list of smiles in a RecyclerView, fetching them through GamificationApi only when the
 * stored member type equals "2" (case-insensitive). For any other member type it binds an adapter
 * built with a null response. onViewCreated looks up the views, registers a local broadcast
 * receiver for the "UEX_update_smiles_intent" action and runs the member-type check once, and each
 * later broadcast repeats that check. loadSmiles sets the progress bar and list visibility from
 * the API callback, and bindSmiles installs a fresh SmilesAdapter for each successful response.
 */
package com.zalmefen.connect.userprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calvitor.api.GamificationApi;
import com.calvitor.callback.ApiCallback;
import com.calvitor.model.smile.GetSmilesResponse;
import com.zalmefen.connect.adapters.SmilesAdapter;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import org.json.JSONObject;

public class ProfileSmilesFragment extends Fragment{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Built lazily by getReceiver and cached, so registration and unregistration pass the same
     * instance, which LocalBroadcastManager needs in order to match them.
     */
    private BroadcastReceiver receiver;


    public static Fragment newInstance() {
        return new ProfileSmilesFragment();
    }

    /**
     * Replaces the adapter rather than updating it, so every reload rebuilds the list from the new
     * response.
     */
    private void bindSmiles(GetSmilesResponse response) {
        recyclerView.setAdapter(new SmilesAdapter(response, getActivity()));
    }

    private void registerSmilesReceiver() {
        // Only local broadcasts carrying this exact action string trigger a reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getReceiver(), new IntentFilter("UEX_update_smiles_intent"));
    }

    private void unregisterSmilesReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getReceiver());
    }

    public BroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Same branch as in onViewCreated: member type "2" reloads from the API, and
                    // any other value shows the list with an adapter given a null response.
                    if (UserPrefs.getUserMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
                        loadSmiles();
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(new SmilesAdapter(null, getActivity()));
                    }
                }
            };
        }
        return receiver;
    }

    public void loadSmiles() {
        // The category id "1" and the "BURN" argument are fixed, so only the language from
        // AppPreferences (default "en") changes between calls.
        String parentCatId = "1";
        GamificationApi.getInstance().getSmiles(parentCatId, AppPreferences.getLanguage(getActivity()), "BURN", new ApiCallback() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSmilesLoaded(GetSmilesResponse getSmilesResponse) {
                super.onSmilesLoaded(getSmilesResponse);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Visibility is set before this check, so a null response ends with both the list
                // and the progress bar hidden, the same state as onError.
                if (getSmilesResponse != null) {
                    bindSmiles(getSmilesResponse);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                // On failure the list stays hidden and the error message is not shown anywhere.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onJsonResponse(JSONObject data) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_smiles_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        unregisterSmilesReceiver();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerSmilesReceiver();
        recyclerView = view.findViewById(R.id.recycler_view_savings_profile);
        progressBar = view.findViewById(R.id.progressbarProfileLoading);
        // The list starts hidden and only becomes visible once a load completes or the non-"2"
        // branch runs.
        recyclerView.setVisibility(View.GONE);
        if (UserPrefs.getUserMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
            loadSmiles();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new SmilesAdapter(null, getActivity()));
        }
    }
}
