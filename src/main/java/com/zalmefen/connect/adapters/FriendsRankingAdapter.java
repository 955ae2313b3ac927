/*
 * Binds a mixed list of header, friend-ranking and divider-title objects into a RecyclerView.
 * getItemViewType picks a type from each object's class, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder sends the row to the binder for its type. A friend row shows
 * an avatar, a name and formatted savings. The signed-in user's row is bold and does not react to
 * taps, while other rows toggle a delete action that hands the friend to the listener.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.ModelDividerTitle;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class FriendsRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; an object of any other class gets -1, which
     * falls through to a blank holder.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_FRIEND = 1;
    private static int TYPE_TITLE = 2;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * The caller's list, kept by reference; every position indexes straight into it.
     */
    private List<Object> items;
    private DisplayImageOptions displayOptions;
    /**
     * Groups digits in threes with English separators and no decimals, so 1234567 formats as
     * "1,234,567".
     */
    private DecimalFormat priceFormat;
    private FriendSelectListener listener;

    public interface FriendSelectListener {
        void onFriendSelected(FriendListModel.UserFriendsRanking userFriendsRanking);
    }

    public FriendsRankingAdapter(Context context, List<Object> items, FriendSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        // Avatars are cached in memory and on disk, left unscaled, decoded as RGB_565 and faded in
        // over 500 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
                .build();
        priceFormat = new DecimalFormat("###,###,###,###", new DecimalFormatSymbols(Locale.ENGLISH));
    }

    /**
     * Turns a savings amount into display text: zero or negative gives "0", exactly 1 gives "1",
     * and larger values are grouped, so 2500 gives "2,500".
     */
    private String formatSavings(long savings) {
        if (savings <= 1 && savings > 0)
            return "1";
        else if (savings <= 0)
            return "0";
        else
            return "" + priceFormat.format(savings);
    }

    private void bindFriendItem(RecyclerView.ViewHolder holder, final int position) {
        final FriendViewHolder friendHolder = (FriendViewHolder) holder;
        // Holders are recycled, so the divider is shown again on every bind and hidden further
        // down only for the last row.
        friendHolder.dividerView.setVisibility(View.VISIBLE);
        FriendListModel.UserFriendsRanking item = (FriendListModel.UserFriendsRanking) items.get(position);
        // A null or empty image URL shows the bundled placeholder and hides the spinner, because
        // no load will run to hide it.
        if (item.getProfileImage() != null && !item.getProfileImage().equals("")) {
            loadProfileImage(friendHolder.profileImageView, friendHolder.progressBar, item.getProfileImage());
        } else {
            friendHolder.profileImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.profilepic_placeholder_small));
            friendHolder.progressBar.setVisibility(View.GONE);
        }
        friendHolder.nameView.setText(item.getName());
        // For example, a currency "X" with savings 12000 shows as "X 12,000".
        friendHolder.savingView.setText(item.getCurrency() + " " + formatSavings(item.getSavings()));
        friendHolder.savingView.setVisibility(View.VISIBLE);
        // Every bind resets to savings shown and delete hidden, so a toggled state from a recycled
        // row does not carry over.
        friendHolder.deleteView.setVisibility(View.GONE);
        // The stored user id is parsed as a long on every bind and must be numeric; a match marks
        // this row as the signed-in user.
        if (item.getUserId() == Long.parseLong(UserPrefs.getUserId(context))) {
            friendHolder.nameView.setTextColor(context.getResources().getColor(android.R.color.black));
            friendHolder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            friendHolder.savingView.setTypeface(Typeface.DEFAULT_BOLD);
            // Clears any toggle listener a recycled holder may still carry from another friend's
            // row.
            friendHolder.layout.setOnClickListener(null);
        } else {
            friendHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_heading_text_grey));
            friendHolder.nameView.setTypeface(Typeface.DEFAULT);
            friendHolder.savingView.setTypeface(Typeface.DEFAULT);
            // Tapping another user's row toggles between the savings text and the delete action
            friendHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendHolder.deleteView.getVisibility() != View.VISIBLE) {
                        friendHolder.deleteView.setVisibility(View.VISIBLE);
                        friendHolder.savingView.setVisibility(View.GONE);
                    } else {
                        friendHolder.deleteView.setVisibility(View.GONE);
                        friendHolder.savingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // The delete view's tag holds the bound item, so its click handler reports the friend
        // currently shown rather than the one captured by an earlier bind.
        friendHolder.deleteView.setTag(item);
        friendHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFriendSelected((FriendListModel.UserFriendsRanking) v.getTag());
            }
        });

        // Only the last item in the list hides its divider.
        if (position == items.size() - 1) {
            friendHolder.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous load with the shared options: the spinner shows when loading starts
     * and hides on success or failure. An empty URL starts no load at all.
     */
    private void loadProfileImage(final ImageView imageView, final ProgressBar progressBar, String imageUrl) {
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            imageLoader.displayImage(imageUrl, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Clears the title, then sets it only when the position is inside the list and the object
     * there is a divider title, so anything else leaves the row blank.
     */
    private void bindTitleItem(RecyclerView.ViewHolder holder, final int position) {
        final TitleViewHolder friendHolder = (TitleViewHolder) holder;
        friendHolder.titleView.setText("");
        if (items != null && position < items.size()) {
            Object obj = items.get(position);
            if (obj instanceof ModelDividerTitle) {
                ModelDividerTitle title = (ModelDividerTitle) obj;
                friendHolder.titleView.setText(title.getTitle());
            }
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each object's class to a view-type code; every bind calls this again, so it must
        // return the same code that created the holder.
        if (items.get(position) instanceof ModelHeader) {
            return TYPE_HEADER;
        } else if (items.get(position) instanceof FriendListModel.UserFriendsRanking) {
            return TYPE_FRIEND;
        } else if (items.get(position) instanceof ModelDividerTitle) {
            return TYPE_TITLE;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows take no data from the item and show their layout as inflated.
        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
        } else if (getItemViewType(position) == TYPE_FRIEND) {
            bindFriendItem(holder, position);
        } else if (getItemViewType(position) == TYPE_TITLE) {
            bindTitleItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_friend_item_layout, viewGroup, false);
            return new HeaderViewHolder(header);
        } else if (viewType == TYPE_FRIEND) {
            View friendItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_list_item_layout, viewGroup, false);
            return new FriendViewHolder(friendItem);
        } else if (viewType == TYPE_TITLE) {
            View titleItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_title_friends_adaptor, viewGroup, false);
            return new TitleViewHolder(titleItem);
        }
        // Fallback for type -1: an empty plain view, so the RecyclerView still gets a holder, and
        // onBindViewHolder binds nothing to it.
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    /**
     * Looks up the header's title and description views once, when the holder is created.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;

        HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_friend_title);
            descriptionView = v.findViewById(R.id.tv_friend_description);
        }
    }

    /**
     * Holds a friend row's views, found once per inflated row and reused for each friend later
     * bound to it.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView profileImageView;
        private ProgressBar progressBar;
        private TextView nameView;
        private TextView savingView;
        private TextView deleteView;
        private View dividerView;

        FriendViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.mainLayout);
            profileImageView = v.findViewById(R.id.profileImageView);
            progressBar = v.findViewById(R.id.progressBar);
            nameView = v.findViewById(R.id.nameTv);
            savingView = v.findViewById(R.id.totalSavingTv);
            deleteView = v.findViewById(R.id.deleteTv);
            dividerView = v.findViewById(R.id.view_divider);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
        }
    }
}
