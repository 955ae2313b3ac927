/*
 * Shows the user's products as an expandable list grouped into sections, loaded from the server
 * and reloaded on swipe to refresh. onCreate wires the views first and then starts the first load.
 * Each load goes through one callback: its start shows the spinner and hides the empty view, and
 * its end fills the adapter and either expands every group or shows the empty view. Each section
 * keeps a selected flag set to 1 when its group is expanded and 0 when it is collapsed, kept in
 * step by expandSelectedGroups and onGroupClick.
 */
package com.zalmefen.connect.userprofile;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.MyProductListAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelMyProductISectionItem;
import com.zalmefen.connect.models.ModelMyProductsResponse;
import com.zalmefen.uaeexchange.R;

public class ActivityMyProducts extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private ExpandableListView productsList;
    private SwipeRefreshLayout swipeRefresh; //swipe refresh object
    private MyProductListAdapter adapter;

    /**
     * Layout shown in place of the list when a load brings no products, or fails while nothing has
     * been loaded yet.
     */
    private View noResultView;
    private void setupViews(){
            findViewById(R.id.iv_back).setOnClickListener(this);
            productsList = findViewById(R.id.ex_list_view_products);
            adapter=new MyProductListAdapter(this);
            productsList.setOnGroupClickListener(this);
            productsList.setAdapter(adapter);
            productsList.setOnChildClickListener(this);
            noResultView=findViewById(R.id.ll_no_result);

            swipeRefresh = findViewById(R.id.swipe_refresh_my_products);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setSoundEffectsEnabled(true);
            swipeRefresh.setColorSchemeResources(R.color.color_orange,R.color.color_green,
                    R.color.color_blue,R.color.color_red);

    }
    /**
     * Sets each section's flag to 1 and expands its group. The size check skips the flag for any
     * group index past the end of the sections list, but the group is still expanded.
     */
    private void expandSelectedGroups(){

        if (adapter!=null && adapter.getSections()!=null){
            for(int i =0;i< adapter.getGroupCount();i++) {

                if (adapter.getSections().size()>i)
                    ((ModelMyProductISectionItem) adapter.getSections().get(i)).setIsSelected(1);

                productsList.expandGroup(i);


            }

        }

    }
    /**
     * Can be called again from onRefresh while the list already has data; a failed reload leaves
     * the earlier sections in place.
     */
    public void loadProducts(){

        ApiRequests.fetchMyProducts(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                // Each UI update is skipped once the activity is finishing, but the base callback
                // still runs.
                if (!isFinishing()) {
                    if (response instanceof ModelMyProductsResponse) {
                        ModelMyProductsResponse productResponse = (ModelMyProductsResponse) response;
                        if (productResponse.getData() != null) {
                            // A non-empty list is expanded at once; the empty view needs no hiding
                            // here because requestStarted already hid it.
                            if (productResponse.getData().getProducts() != null && productResponse.getData().getProducts().size() != 0) {
                                adapter.setSections(productResponse.getData().getProducts());
                                expandSelectedGroups();
                            } else {
                                // An empty or null product list still replaces the adapter's
                                // sections, so earlier rows are cleared before the empty view is
                                // shown.
                                adapter.setSections(productResponse.getData().getProducts());
                                noResultView.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // Reached for any response type, so the spinner stops even when the response
                    // is not a products model and the list is left as it was.
                    swipeRefresh.setRefreshing(false);
                }
                super.requestCompleted(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (!isFinishing()) {
                    swipeRefresh.setRefreshing(false);
                    // The empty view appears only when nothing was loaded before; otherwise the
                    // old list stays visible and only the spinner stops.
                    if (adapter == null || adapter.getSections()==null || adapter.getSections().size()==0)
                        noResultView.setVisibility(View.VISIBLE);
                }
                super.requestEndedWithError(error);
            }

            @Override
            public void requestStarted() {
                super.requestStarted();
                swipeRefresh.setRefreshing(true);
                noResultView.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_back){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);

        setupViews();
        loadProducts();

    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // The group's state is read before the list toggles it, so an expanded group is marked 0
        // because this click will collapse it, and a collapsed group is marked 1.
        if (parent.isGroupExpanded(groupPosition)){
            if (adapter!=null && adapter.getSections()!=null && adapter.getSections().size()>groupPosition)
                ((ModelMyProductISectionItem) adapter.getSections().get(groupPosition)).setIsSelected(0);

        }else {
            if (adapter!=null && adapter.getSections()!=null && adapter.getSections().size()>groupPosition)
                ((ModelMyProductISectionItem) adapter.getSections().get(groupPosition)).setIsSelected(1);
        }
        // Returning false lets the list carry out the expand or collapse itself.
        return false;

    }

    @Override
    public void onRefresh() {
        loadProducts();
    }
}
