/*
 * Builds merchant list rows showing a name, a cuisine, a small logo loaded through the shared
 * image loader, and a strip of badges. setItems stores the caller's list without calling
 * notifyDataSetChanged itself. getView reuses rows through a holder, clearing text, logo and
 * badges before refilling them from the item at that position.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.models.ModelProductMerchantItem;
import com.zalmefen.uaeexchange.R;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ModelProductMerchantItem> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public MerchantListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.entertainer_smile_xsmall)
		.delayBeforeLoading(0)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
		.build();
	}

	/**
	 * Fills the badge strip in two steps. First comes one icon per comma-separated category, each
	 * inserted at index 0, so "a,b,c" shows c, b, a. Then the cheers, delivery and extra-flag
	 * icons are appended after them.
	 */
	private void addBadges(ModelProductMerchantItem info, LinearLayout container) {

		if (info != null && info.getCategory() != null) {
			// The split does not trim, so "a, b" yields the second category " b" with its leading
			// space.
			String[] categories = info.getCategory().split(",");
			if (categories.length > 0) {

				// The d_20 dimension in pixels is used as both the width and the height of each
				// category badge.
				int containerSize = context.getResources().getDimensionPixelOffset(R.dimen.d_20);
				for (String category : categories) {
					ImageView badge = new ImageView(context);
					CommonUtils.loadImage(badge,AnalyticsCategoryMapper.getCategoryIconUrl(category));
					badge.setPadding(1, 1, 1, 1);
					badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
					container.addView(badge, 0);
					// Set after addView, so these fixed-size params replace the defaults the
					// container gave the badge.
					badge.setLayoutParams(new LinearLayout.LayoutParams(containerSize, containerSize));
				}
			}
		}
		// If info is null, the exception is caught and logged here, and no flag badges are added.
		try {
			// Flag badges keep the container's default layout params instead of the fixed size
			// used for category icons.
			if (info.getIs_cheers() != null && info.getIs_cheers().equalsIgnoreCase("true")) {
				ImageView badge = new ImageView(context);
				badge.setImageResource(R.drawable.cheers_icon_small);
				badge.setPadding(1, 1, 1, 1);
				badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(badge, container.getChildCount());
			}
			if (info.getIs_delivery() != null && info.getIs_delivery().equalsIgnoreCase("true")) {
				ImageView badge = new ImageView(context);
				badge.setImageResource(R.drawable.delivery_logo_small);
				badge.setPadding(1, 1, 1, 1);
				badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(badge, container.getChildCount());
			}
			// Unlike the two flags above, this one matches only the exact lowercase "true".
			if(info.getIs_more_sa()!=null && info.getIs_more_sa().equals("true")){
				ImageView badge = new ImageView(context);
				badge.setImageResource(R.drawable.moresa_off_icon);
				badge.setPadding(1, 1, 1, 1);
				badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(badge, container.getChildCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setItems(List<ModelProductMerchantItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private class MerchantViewHolder {

		TextView nameView;
		ImageView logoView;
		LinearLayout container;
		TextView cuisineView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MerchantViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_marcent_item, parent, false);
			holder = new MerchantViewHolder();
			holder.nameView = convertView.findViewById(R.id.textview_marcehntname);
			holder.cuisineView = convertView.findViewById(R.id.tv_digital_section);
			holder.logoView = convertView.findViewById(R.id.imageview_marchet);
			holder.container = convertView.findViewById(R.id.layout_container_types);
			convertView.setTag(holder);
		} else {
			// Recycled rows are wiped first; without removeAllViews, badges would pile up, since
			// addBadges only ever adds.
			holder = (MerchantViewHolder) convertView.getTag();
			holder.nameView.setText("");
			holder.cuisineView.setText("");
			holder.logoView.setImageDrawable(null);
			holder.container.removeAllViews();
		}

		try {
			ModelProductMerchantItem info = items.get(position);
			holder.nameView.setText(info.getName() != null ? info.getName() : "");
			// With no logo URL, the logo stays cleared rather than showing the fallback image.
			if (info.getLogo_small_url() != null) {
				imageLoader.displayImage(info.getLogo_small_url(), holder.logoView, displayOptions);
			}
			if (info.getCuisine() != null) {
				holder.cuisineView.setText(info.getCuisine());
			}
			addBadges(info, holder.container);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
