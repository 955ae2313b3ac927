/*
 * Feeds an expandable list of redemption history: each group is one month and each child is one
 * redemption in that month, all read by position from the RedemptionHistoryModel passed in. Group
 * and child views are recycled through holders stored as view tags, and a reused view is cleared
 * before new data is bound. Each child shows the merchant, the outlet, the savings in the user's
 * currency, a category icon and a logo fetched by the shared image loader. The share button
 * carries its row's redemption as a tag and hands it to the ShareListener.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RedemptionHistoryAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private RedemptionHistoryModel history;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * The currency name is read once, at construction, so a later change in preferences shows only
     * in a newly created adapter.
     */
    private String currency;
    private DecimalFormat numberFormat;
    /**
     * Options shared by every logo: a failure image, memory and disk caching, unscaled RGB_565
     * decoding and a 100 ms fade-in.
     */
    private DisplayImageOptions imageOptions;
    /**
     * May be null; the share click checks for that before calling it.
     */
    private ShareListener listener;

    public RedemptionHistoryAdapter(Context context, RedemptionHistoryModel data, ShareListener listener) {
        this.context = context;
        this.listener = listener;
        currency = UserPrefs.getUserCurrencyName(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        history = data;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        numberFormat = new DecimalFormat("###,###,###,###", otherSymbols);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100)).build();
    }


    /**
     * Values of zero or less become "0" and exactly 1 becomes "1"; larger values are
     * comma-grouped, e.g. 4500 becomes "4,500".
     */
    private String formatCount(int value) {
        String formattedValue = null;
        if (value <= 1 && value > 0) {
            formattedValue = "1";
        } else if (value <= 0) {
            formattedValue = "0";
        } else {
            formattedValue = "" + numberFormat.format(value);
        }

        return formattedValue;
    }

    /**
     * Load Outlet Logo
     */
    private void loadLogo(final ImageView logo, final ProgressBar progressBar, String imageURl) {
        // A null or empty URL loads nothing; getChildView handles that case itself before calling
        // here.
        if (imageURl != null && !imageURl.equalsIgnoreCase("")) {
            imageLoader.displayImage(imageURl, logo, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View loadedView) {
                    // The spinner shows and the old bitmap is cleared at the start, so a recycled
                    // row does not display the previous logo while the new one loads.
                    progressBar.setVisibility(View.VISIBLE);
                    loadedView.setVisibility(View.VISIBLE);
                    ((ImageView) loadedView).setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Both failure and success hide the spinner; on failure the options supply the
                    // entertainer_smile image.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getGroupCount() {
        // Missing data or a missing month list gives zero groups instead of an exception.
        if (history.getData() != null && history.getData().getMonthWiseRedemmptions() != null) {
            return history.getData().getMonthWiseRedemmptions().size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month whose redemption list is null counts as having no children.
        if (history.getData() != null
                && history.getData().getMonthWiseRedemmptions() != null && history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptions() != null) {
            return history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptions().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Items are not exposed through getGroup or getChild; the view methods read the model
        // directly by position, and with ids of 0 and hasStableIds false the list cannot track
        // rows by id.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Any exception during binding is printed and swallowed, and the view is returned in
        // whatever state it reached.
        try {
            GroupViewHolder holder;
            // A new view gets its widgets looked up once and stored as a tag; a reused view has
            // its texts cleared before rebinding.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.redeemption_group_item_layout, parent, false);
                holder = new GroupViewHolder();
                holder.container = convertView.findViewById(R.id.groupViewLayout);
                holder.monthText = convertView.findViewById(R.id.month_tv);
                holder.totalText = convertView.findViewById(R.id.total_tv);
                holder.indicator = convertView.findViewById(R.id.ivPlusMinus);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
                holder.monthText.setText("");
                holder.totalText.setText("");
            }

            // The month and the month's redemption count are concatenated onto an empty string, so
            // values that are not strings, such as a numeric count, become text.
            holder.monthText.setText("" + history.getData().getMonthWiseRedemmptions().get(groupPosition).getMonth());
            holder.totalText.setText("" + history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptionCount());

            // Expanded groups get the green background and a selected indicator; collapsed groups
            // go back to light grey and an unselected indicator.
            if (isExpanded) {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_green_saving_breakdown));
                holder.indicator.setSelected(true);
            } else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_lt_gray));
                holder.indicator.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.redemption_child_item_layout, parent, false);
                holder = new ChildViewHolder();
                holder.offerName = convertView.findViewById(R.id.textview_offername);
                holder.offerLocation = convertView.findViewById(R.id.textview_offer_location);
                holder.savings = convertView.findViewById(R.id.textview_savings);
                holder.distance = convertView.findViewById(R.id.textview_distance);
                holder.offerImage = convertView.findViewById(R.id.imageview_offer);
                holder.categoryContainer = convertView.findViewById(R.id.layout_container_types);
                holder.progressBar = convertView.findViewById(R.id.progressBar_loading_out_let_image);
                holder.shareButton = convertView.findViewById(R.id.share_btn);
                convertView.setTag(holder);
                // The listener is attached only when the view is created and reads the button's
                // tag at click time, so it always sends the redemption bound most recently.
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onShare(view.getTag());
                    }
                });
            } else {
                // A reused view is reset first: category icons must be removed because
                // addCategoryIcon adds another on each bind, and the old logo and spinner are
                // cleared as well.
                holder = (ChildViewHolder) convertView.getTag();
                holder.offerName.setText("");
                holder.offerLocation.setText("");
                holder.distance.setText("");
                holder.savings.setText("");
                holder.categoryContainer.removeAllViews();
                holder.offerImage.setImageDrawable(null);
                holder.progressBar.setVisibility(View.GONE);
            }
            RedemptionHistoryModel.Redemption transaction = history.getData()
                    .getMonthWiseRedemmptions().get(groupPosition).getRedemptions().get(childPosition);
            // The redemption is stored on the button so that the shared click listener can pass it
            // to onShare.
            holder.shareButton.setTag(transaction);
            holder.offerName.setText(transaction.getMerchant());
            holder.offerLocation.setText(transaction.getOutlet());
            // The text is the savings label, the currency name and the amount, separated by
            // spaces; the int cast drops any fractional part before formatCount clamps the value
            // and groups its digits.
            holder.savings.setText(String.format(Locale.getDefault(), "%s %s %s"
                    , context.getResources().getString(R.string.savings), currency, formatCount((int) transaction.getSavings())));
            addCategoryIcon(transaction.getCategory(), holder.categoryContainer);
            // With a logo URL, the spinner shows and loadLogo fetches the logo; without one, any
            // pending load for this reused image view is cancelled so that it cannot overwrite the
            // default image set next.
            if (!TextUtils.isEmpty(transaction.getLogoUrl())) {
                holder.progressBar.setVisibility(View.VISIBLE);
                loadLogo(holder.offerImage, holder.progressBar, transaction.getLogoUrl());
            } else {
                imageLoader.cancelDisplayTask(holder.offerImage);
                holder.offerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.entertainer_smile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Adds one icon when the mapper returns a URL for the category, and nothing when it returns
     * null. The icon is d_15 wide and full height, is inserted at the front of the container, and
     * is loaded through ImageHelper; any error is printed and ignored.
     */
    private void addCategoryIcon(String category, LinearLayout container) {
        try {
            String url = AnalyticsCategoryMapper.getCategoryIconUrl(category);
            if (url != null) {
                ImageView image = new ImageView(context);
                image.setPadding(0, 0, 0, 0);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.d_15), LinearLayout.LayoutParams.MATCH_PARENT);
                image.setLayoutParams(params);
                container.addView(image, 0);
                ImageHelper.loadImage(image, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cached widgets of a month header row, stored as the row view's tag.
     */
    private class GroupViewHolder {
        RelativeLayout container;
        TextView monthText, totalText;
        ImageView indicator;
    }

    /**
     * Cached widgets of a redemption row; shareButton also carries the bound redemption as its
     * tag.
     */
    private class ChildViewHolder {
        TextView offerName, offerLocation, distance, savings;
        ImageView offerImage;
        LinearLayout categoryContainer;
        ProgressBar progressBar;
        ImageView shareButton;
    }

    /**
     * Receives the Redemption bound to the tapped row, passed as a plain Object.
     */
    public interface ShareListener {
        void onShare(Object object);
    }
}
