/*
 * Shows the savings breakdown from the player data passed in as a parcelable argument, built into
 * a vertical list once when the view is created. It also reports a "SAVING_BREAK_DOWN" action on
 * view creation. Both "update_latest_badge_level_intent" local broadcasts and refresh calls start
 * loadSavings.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.ProfileSavingsAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.uaeexchange.R;

public class SavingsProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView savingsList;
    private ModelPlayerResponce playerResponse;
    private BroadcastReceiver updateReceiver;

    public static Fragment newInstance(ModelPlayerResponce responce){
        SavingsProfileFragment fragment=new SavingsProfileFragment();
        Bundle args=new Bundle();
        // The response is stored under "modelPlayerResponce", the same key onViewCreated reads
        // back, so ModelPlayerResponce must be Parcelable.
        args.putParcelable("modelPlayerResponce",responce);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_savings_fragment, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must have been set, as newInstance does; the adapter shows whatever response
        // came with them.
        playerResponse=getArguments().getParcelable("modelPlayerResponce");
        savingsList = view.findViewById(R.id.recycler_view_savings_profile);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        savingsList.setLayoutManager(layoutManager);
        // Registered before the adapter is built, and onDestroy removes it again.
        registerUpdateReceiver();
        setupAdapter(playerResponse);
        ActionSender.sendAction("SAVING_BREAK_DOWN", null, null);

    }

    private void setupAdapter(ModelPlayerResponce responce) {

        ProfileSavingsAdapter adapter=new ProfileSavingsAdapter(responce,getActivity());
        savingsList.setAdapter(adapter);
        // Lets the list take part in nested scrolling with its scrolling parent.
        savingsList.setNestedScrollingEnabled(true);
    }

    private void loadSavings() {

        ApiRequests.fetchPlayerInfo(new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {

                // The fetched result is never applied. A refresh or badge broadcast therefore
                // leaves the list unchanged.
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
            }

            @Override
            public void requestStarted() {
                super.requestStarted();

            }
        });

    }

    @Override
    public void onDestroy() {
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        loadSavings();
    }

    private void registerUpdateReceiver(){

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getUpdateReceiver(), new IntentFilter("update_latest_badge_level_intent"));
    }

    private void unregisterUpdateReceiver(){
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getUpdateReceiver());
    }

    /**
     * Lazily creates one receiver and keeps it, so registering and unregistering pass the same
     * instance.
     */
    public BroadcastReceiver getUpdateReceiver() {
        if(updateReceiver==null){
            updateReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadSavings();
                }
            };
        }
        return updateReceiver;
    }
}
