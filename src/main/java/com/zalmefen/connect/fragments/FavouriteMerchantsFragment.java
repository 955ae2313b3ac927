/*
 * Shows the signed-in user's favourite merchants in a swipe-to-refresh list. Each load runs on a
 * LifecycleThread: onStart turns the spinner on, onFinishWithData reads the user's favourite rows
 * from the local database and fetches the matching merchants by id, and onStartWithData stores the
 * result in merchants and rebinds the adapter. A load starts when the view is created, on resume,
 * when the fragment is shown again, and on pull-to-refresh. Tapping a row opens that merchant's
 * detail screen if a network connection is available, and otherwise shows an error dialog.
 */
package com.zalmefen.connect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.adapters.MerchantAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class FavouriteMerchantsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private MerchantAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list that tap positions index into. Each load replaces it outright, so it becomes
     * null when the database query throws before loadedMerchants is set.
     */
    private List<ModelMerchant> merchants;
    private View emptyView;

    public FavouriteMerchantsFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static FavouriteMerchantsFragment newInstance() {
        FavouriteMerchantsFragment fragment = new FavouriteMerchantsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_offers, container, false);
        return root;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads each time the fragment is shown again, so the list reflects favourites that
        // changed while it was hidden.
        if (!hidden)
            loadFavourites();
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Starts with an empty list, so taps and refreshAdapter have a list to use before the
        // first load completes.
        merchants = new ArrayList<>();
        setupViews(view);
        loadFavourites();
        // The screen name is the stored location name plus a suffix, for example
        // "<location>-favourites".
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + "-favourites", "Favorites");
        ActionSender.sendAction("FAVOURITES", null, null);
    }


    private void setupViews(View baseView) {
        recyclerView = baseView.findViewById(R.id.recycler_outlets);
        emptyView = baseView.findViewById(R.id.includer_no_fav);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MerchantAdapter(getActivity(), true, "all");

        recyclerView.setAdapter(adapter);
        setupItemClicks();
        swipeRefresh = baseView.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_orange, R.color.color_red, R.color.color_blue, R.color.color_green);
    }

    private void setupItemClicks() {
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position, RecyclerView rv) {

                        // Detail opens only when a connection is available. Otherwise a dialog
                        // with the connection message is shown and no analytics event is logged.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            try {
                                // The position indexes merchants, which must be the same list last
                                // given to the adapter in refreshAdapter. An out-of-range position
                                // or a null list throws, and the catch ignores the tap.
                                ActivityMerchentDetailContainer.startWithMerchant(getActivity(), merchants.get(position), null,null);
                                // The JSON payload is built by string concatenation; merchant id
                                // 42 gives {"merchant_id":"42"}.
                                AnalyticsEventJsonHandler.logEvent(getActivity(), "Favourites", "select_favourites", "{\"merchant_id\":\"" + merchants.get(position).getId() + "\"}", true);


                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                        } else {
                            new ErrorDialog(getActivity(), getResources().getString(R.string.internet_connection_issue)).show();
                        }
                    }
                })
        );
    }

    private void showRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    private void hideRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Passes the current list to the adapter and redraws every row. The empty placeholder is shown
     * when the list is null or empty and hidden otherwise.
     */
    private void refreshAdapter() {
        adapter.setMerchants(merchants);
        adapter.notifyDataSetChanged();
        if (merchants == null || merchants.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Public so the hosting tab can trigger a reload. Each call starts a new thread, so
     * overlapping calls each assign merchants when their own callbacks run.
     */
    public void loadFavourites() {

        LifecycleThread thread = new LifecycleThread(getActivity(), new ThreadCallbacks() {
            // Carries the query result from the database callback to the UI callback. It stays
            // null if the query throws.
            List<ModelMerchant> loadedMerchants;
            @Override
            public void onStart(Context context) {
                showRefresh();
                super.onStart(context);

            }

            @Override
            public void onFinishWithData(Context context, Object input) {

                try {
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());

                    // Favourite rows are filtered by the stored user id parsed as an int. A
                    // missing or non-numeric id throws here, and the catch leaves loadedMerchants
                    // null.
                    List<ModelFavouriteInfo> favList = EntertainerDatabaseHandler.queryByIntField(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(UserPrefs.getUserId(context)));

                    List<Long> ids = new ArrayList<>();

                    EntertainerDatabaseHandler.init(AppClass.getAppContext());

                    // Collects one id per favourite row for a single id-list query; rows for
                    // merchants 3 and 7 give ids [3, 7].
                    for (ModelFavouriteInfo info : favList) {
                        ids.add(info.getMerchent_id());
                    }
                    loadedMerchants = EntertainerDatabaseHandler.queryByIdList(ModelMerchant.class,ModelMerchant.getIDFieldName(),ids);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onFinishWithData(context, input);
            }

            @Override
            public void onStartWithData(Context context, Object input) {
                hideRefresh();
                // Uses whatever onFinishWithData stored. If that is null, refreshAdapter shows the
                // empty placeholder.
                merchants = loadedMerchants;
                refreshAdapter();
                super.onStartWithData(context, input);
            }
        });
        thread.start();
        // Hides the placeholder while the load is in flight; refreshAdapter decides its final
        // state. The null check is needed because emptyView is only assigned in setupViews.
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadFavourites();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        // Together with the load in onViewCreated, the first time the fragment appears it starts
        // two loads.
        loadFavourites();
        super.onResume();
    }

}
