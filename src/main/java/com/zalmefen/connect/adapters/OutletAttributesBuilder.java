/*
 * Fills a LinearLayout with an outlet's attributes, as gray single-line labels for "text" entries
 * and icons for "image" entries, and also formats outlet distances and loads images with a
 * progress indicator. addAttributes takes the outlet's attribute collection, or the merchant's
 * when the outlet has none, resolves icon size and margin once, and appends one view per usable
 * attribute through the private create and inflate helpers. Those helpers read iconSize and
 * itemMargin, so they rely on addAttributes having set them first. loadImage uses the display
 * options built in the constructor, while attribute icons go through CommonUtils.loadImage.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletAttributes;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.R;

import java.util.Collection;

class OutletAttributesBuilder
{
    /**
     * Resolved from dimension resources on the first addAttributes call that has attributes; 0
     * means not yet resolved.
     */
    private int iconSize = 0, itemMargin = 0;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    OutletAttributesBuilder(Context context)
    {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Used only by loadImage: failed loads show the fallback drawable, results are cached in
        // memory and on disk, images are not scaled, decoded as RGB_565 (2 bytes per pixel, no
        // alpha), rotated by EXIF data and faded in over 100 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile)
                .delayBeforeLoading(0)
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
                .build();
    }

    private ImageView inflateFeatureIcon(ViewGroup viewGroup)
    {
        // Inflating against viewGroup without attaching lets the layout's own size attributes
        // become LinearLayout params before the explicit addView.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The icon is inflated on its own and then added, so the view returned is this new icon.
        View view = inflater.inflate(R.layout.layout_feature_icon, viewGroup, false);
        viewGroup.addView(view);

        // findViewById searches the new icon and its children, so the returned view may be the
        // inflated root itself or a view inside it.
        return view.findViewById(R.id.iv_feature_tag);
    }

    private TextView createTextView()
    {
        TextView textView = new TextView(context);

        textView.setTypeface(Typeface.MONOSPACE);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.t_13));
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both margins are set: API 17 and later honour marginEnd in right-to-left layouts, while
        // older versions see only rightMargin.
        params.rightMargin = itemMargin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            params.setMarginEnd(itemMargin);
        }
        textView.setLayoutParams(params);

        return textView;
    }

    private ImageView createImageView()
    {
        ImageView imageView = new ImageView(context);

        imageView.setPadding(1, 1, 1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Icons are square, iconSize pixels each way, with 1 px padding and the image fitted
        // inside.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.rightMargin = itemMargin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            params.setMarginEnd(itemMargin);
        }
        imageView.setLayoutParams(params);

        return imageView;
    }

    public String formatDistance(ModelOutletItem item)
    {
        try
        {
            // Exactly 0 gives an empty string; other values up to 1000, negatives included, give
            // the value, a space and the R.string.m text; values above 1000 are divided by 1000
            // and joined to the R.string.km text with no space. Any exception, such as from a null
            // item, also gives an empty string.
            if (item.getDistance() <= 1000)
            {
                if (item.getDistance() != 0)
                {
                    return String.format("%s %s", item.getDistance(), context.getResources().getString(R.string.m));
                }

                return "";
            }

            return String.format("%s%s", (item.getDistance() / 1000), context.getResources().getString(R.string.km));
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public void loadImage(ImageView imageView, final ProgressBar progressBar, String imageURL)
    {
        // A null or empty URL loads nothing and leaves the view and progress bar as they are.
        if (imageURL != null && !imageURL.equalsIgnoreCase(""))
        {
            com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);

                    // The view is made visible and its image cleared so any earlier picture is not
                    // shown while the new one loads.
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(0);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // Completion and failure both hide the progress bar; on failure the fallback
                    // drawable comes from displayOptions.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            };
            imageLoader.displayImage(imageURL, imageView, displayOptions, listener);
        }
    }

    void addAttributes(ModelOutletItem modelOutletItem, ModelMerchant modelMerchant, LinearLayout linearLayout)
    {
        Collection<ModelOutletAttributes> attributes = null;

        // The outlet's collection wins whenever it is non-null, even when empty: an outlet with an
        // empty list adds nothing and the merchant's attributes are not used.
        if (modelOutletItem != null && modelOutletItem.getAttributes() != null)
        {
            attributes = modelOutletItem.getAttributes();
        }
        else if (modelMerchant != null && modelMerchant.getAttributes() != null)
        {
            attributes = modelMerchant.getAttributes();
        }

        if (attributes != null && attributes.size() > 0)
        {
            if (iconSize == 0)
            {
                iconSize = context.getResources().getDimensionPixelOffset(R.dimen.d_20);
            }
            if (itemMargin == 0)
            {
                itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_5);
            }

            // Views are appended after any existing children in iteration order; nothing is
            // removed first, so calling this twice on the same layout adds every view twice.
            for (ModelOutletAttributes attrib : attributes)
            {
                if (attrib.getType() != null)
                {
                    // Types match case-insensitively; entries with a null type or value, or a type
                    // other than text or image, add no view.
                    if (attrib.getType().equalsIgnoreCase("text"))
                    {
                        if (attrib.getValue() != null)
                        {
                            TextView textView = createTextView();
                            linearLayout.addView(textView);
                            textView.setText(attrib.getValue());
                        }
                    }
                    else if (attrib.getType().equalsIgnoreCase("image"))
                    {
                        ImageView imageView;
                        if (attrib.getValue() != null)
                        {
                            // Featured icons come from the feature-icon layout, which
                            // inflateFeatureIcon adds to the layout itself; plain icons are built
                            // here and added explicitly.
                            if (attrib.isFeatured())
                                imageView = inflateFeatureIcon(linearLayout);
                            else
                            {
                                imageView = createImageView();
                                linearLayout.addView(imageView);
                            }

                            CommonUtils.loadImage(imageView, attrib.getValue());
                        }
                    }
                }
            }
        }
    }
}
