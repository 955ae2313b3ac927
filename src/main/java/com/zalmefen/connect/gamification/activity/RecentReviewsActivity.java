/*
 * Shows reviews loaded from a URL given in the launch intent's "id" extra. onCreate reads that
 * extra, binds the views, shows the spinner and calls loadReviews. loadReviews fetches the text
 * through ApiRequests.fetchByUrl, has BadgeParser build a ReviewsResponse from it, and attaches a
 * ReviewAdapter when the list is not empty. The adapter fills each row with a Review's title, text
 * and rating image, keeping the row's views in a ViewHolder on its tag. The activity field keeps
 * this instance for use inside the request callback.
 */
package com.zalmefen.connect.gamification.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.customviews.ExpandableTextView;
import com.zalmefen.connect.gamification.badge.json.BadgeParser;
import com.zalmefen.connect.gamification.reviews.Review;
import com.zalmefen.connect.gamification.reviews.ReviewsResponse;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.R;

import java.util.List;

import org.json.JSONObject;

public class RecentReviewsActivity extends android.app.Activity implements View.OnClickListener {
    private ListView listView;
    private ProgressBar progressBar;
    private ReviewAdapter adapter;
    /**
     * Holds the "id" extra as text; it is passed unchanged as the URL to fetch.
     */
    private String reviewId ;
    private Activity activity;
    private ImageView backButton;

    /**
     * The spinner is hidden once the request ends, whatever the answer holds.
     */
    private void loadReviews() {
        ApiRequests.fetchByUrl(reviewId, new RequestCallback() {
            @Override
            public void requestCompleted(String obj) {
                try {
                    // Any failure here, from bad JSON onward, falls to the catch below, which
                    // still hides the spinner.
                    ReviewsResponse reviews = BadgeParser.getInstance().parseReviews(new JSONObject(obj));
                    progressBar.setVisibility(View.GONE);
                    // An empty list leaves the ListView with no adapter, so the screen stays blank
                    // rather than showing an empty-state view.
                    if (reviews.getData().size() > 0) {
                        adapter = new ReviewAdapter(activity, reviews.getData());
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Logger.debug("VolleyError", error.toString());
            }
        });
    }

    /**
     * Renders each row from its own reviews list and its own layout inflation rather than the
     * superclass's single-TextView binding.
     */
    public class ReviewAdapter extends ArrayAdapter {


        private List<Review> reviews;
        private LayoutInflater inflater;

        public ReviewAdapter(Activity activity, List<Review> reviews) {
            // The super constructor receives the same list, but getCount, getItem and getView all
            // read the reviews field.
            super(activity, R.layout.recent_reviews_list_view_holder, R.id.tvBadgeName, reviews);
            try {
                this.reviews = reviews;
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception ex) {
            }
        }

        public Review getReview(int index) {
            return reviews.get(index);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing instead of failing.
            if (reviews != null)
                return reviews.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getReview(position);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            Review item = reviews.get(position);
            ViewHolder holder;
            // A fresh row is inflated and its child views looked up once, then stored on the row's
            // tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.recent_reviews_list_view_holder, parent, false);
                holder = new ViewHolder();
                holder.ratingImage = (ImageView) convertView
                        .findViewById(R.id.ivRating);
                holder.feedText = (ExpandableTextView)  convertView
                        .findViewById(R.id.tvRatingFeedText);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tv_title_reviews);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.ratingImage.setImageDrawable(null);
                holder.feedText.setText("");
                holder.titleText.setText("");
            }

            holder.feedText.setText(item.getText());
            holder.titleText.setText(item.getTitle());

            // The image is loaded asynchronously only when a URL is present; otherwise the image
            // view stays empty.
            if (item.getRatingImageUrl() != null){
                ImageLoader.getInstance().displayImage(item.getRatingImageUrl(), holder.ratingImage);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView ratingImage;
        ExpandableTextView feedText;
        TextView titleText;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_reviews_activity);
        activity = this;
        // Concatenation turns any extra into text; a missing "id" becomes "null", and an intent
        // with no extras at all throws here.
        reviewId = "" + getIntent().getExtras().get("id");
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        listView = findViewById(R.id.listRecentReviews);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
            }

        });

        progressBar = findViewById(R.id.progressbarLevelLoading);
        // The spinner is shown before the request starts, because every callback path of
        // loadReviews hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadReviews();
    }
}
