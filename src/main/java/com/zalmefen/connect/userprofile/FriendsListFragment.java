/*
 * Shows the user's friend ranking in a list, either as a plain leaderboard or, on the profile,
 * with a header row and a "my friends" divider above it. The list is fetched once the host
 * activity is created, built into a mixed list of row objects and handed to a new adapter each
 * time. When a friend row is selected, the adapter calls back here. This asks for confirmation,
 * sends the unfriend request and shows the server's status text, and once that dialog is confirmed
 * it fetches and rebuilds the whole list.
 */
package com.zalmefen.connect.userprofile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalmefen.connect.adapters.FriendsRankingAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.dialogs.YesNoDialog;
import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.ModelDividerTitle;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.connect.models.ModelUnfriendResponse;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsListFragment extends Fragment implements FriendsRankingAdapter.FriendSelectListener {
    private RecyclerView friendsList;
    /**
     * Holds the last successful fetch result and is replaced on each load.
     */
    private FriendListModel friendsModel;
    private ProgressBar progressBar;
    /**
     * Rows for the adapter, rebuilt from scratch on every successful load so no old rows remain.
     */
    private List<Object> items;

    /**
     * Stays false unless onActivityCreated reads true from the arguments; when true, the header
     * and divider rows are left out.
     */
    private boolean leaderBoard=false;

    /**
     * Stores the flag under "isLeaderBoard", the key that onActivityCreated reads back.
     */
    public static FriendsListFragment newInstance(boolean isLeaderBoard) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isLeaderBoard",isLeaderBoard);
        fragment.setArguments(bundle);
        return fragment;
    }
    private void loadFriends() {
        ApiRequests.fetchFriendList(new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {
                // The reply can arrive after the fragment is detached, when getActivity and its
                // resources can no longer be used, so it is dropped.
                if (!isAdded())
                    return;
                try {
                    if (progressBar != null) {
                        // The spinner is hidden before the cast, so it goes away even when the
                        // result turns out to be unusable.
                        progressBar.setVisibility(View.GONE);
                    }
                    friendsModel = (FriendListModel) result;
                    Logger.verbose("Api Response : Friends List : " + result.toString());
                    if (friendsModel != null) {
                        items=new ArrayList<>();
                        // On the profile the list reads header, divider, then rankings, so two
                        // friends give four rows; the leaderboard gets only the two ranking rows.
                        if(!leaderBoard) {
                            ModelHeader profileHeader = new ModelHeader();
                            items.add(profileHeader);
                            ModelDividerTitle friendsTitle = new ModelDividerTitle();
                            friendsTitle.setTitle(getActivity().getResources().getString(R.string.my_friends));
                            items.add(friendsTitle);
                        }
                        items.addAll(friendsModel.getData().getUserFriendsRanking());
                        setupAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                super.requestEndedWithErrorResponce(responce);
                if (!isAdded())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void requestStarted() {
                // The spinner shows for each fetch, including the reload after an unfriend.
                super.requestStarted();
                if (!isAdded())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void setupAdapter() {
        // A new adapter replaces the old one on every load, and this fragment is the listener that
        // receives row selections.
        FriendsRankingAdapter adapter=new FriendsRankingAdapter(getActivity(),items,this);
        friendsList.setAdapter(adapter);
    }

    @Override
    public void onFriendSelected(final FriendListModel.UserFriendsRanking friend) {
        // A null friend does nothing and no dialog opens.
        if(friend != null) {
            new YesNoDialog(getActivity(), getString(R.string.delete_friend_alert), new YesNoDialog.YesNoListener() {
                @Override
                public void onYes() {
                    // The id is sent as a string. A reply after leaving the screen is ignored
                    // by the callback.
                    ApiRequests.unfriend(getActivity(), String.valueOf(friend.getUserId()), new RequestCallback() {
                        @Override
                        public void requestCompleted(Object result) {
                            super.requestCompleted(result);
                            if (!isAdded())
                                return;
                            ModelUnfriendResponse response = (ModelUnfriendResponse)result;
                            // The success dialog shows the status text from the server, and only
                            // its OK button starts the reload.
                            new SuccessDialog(getActivity(), response.getData().getUnfriend_status(), new SuccessDialog.OkListener() {
                                @Override
                                public void onConfirmed() {
                                    loadFriends();
                                }
                            }).show();
                        }
                    });

                }
            }).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must have been set, as newInstance does, or getArguments returns null here.
        // onActivityCreated runs after onCreateView, so friendsList already exists by the time a
        // fetch result reaches setupAdapter.
        leaderBoard=getArguments().getBoolean("isLeaderBoard");
        loadFriends();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        friendsList = view.findViewById(R.id.recyclerView);
        // The layout manager is set here, before setupAdapter attaches any adapter.
        friendsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }
}
