/*
 * Binds product supplement tiles, each a card with a main image, an optional logo, a title, a
 * description and a background tinted from the tile's border color. getItemCount returns 0 when
 * the model or its tile list is null, so onBindViewHolder can read the list without null checks.
 * Each bind first clears the images and texts and makes the logo visible again, since the holder
 * may still carry a previous tile's content.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.models.ModelProductSupplements;
import com.zalmefen.uaeexchange.R;

class ProductSupplementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ModelProductSupplements supplements;
    private Activity activity;


    ProductSupplementsAdapter(Activity context, ModelProductSupplements supplements)
    {
        this.supplements = supplements;
        this.activity = context;
    }


    @Override
    public int getItemCount()
    {
        if (supplements != null && supplements.getProductSupplementsSectionTiles() != null)
        {
            return supplements.getProductSupplementsSectionTiles().size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ProductSupplementViewHolder viewHolder = (ProductSupplementViewHolder) holder;

        viewHolder.imageView.setImageDrawable(null);
        viewHolder.logoView.setImageDrawable(null);
        viewHolder.logoView.setVisibility(View.VISIBLE);

        // A null or empty main image leaves the image view cleared.
        if (supplements.getProductSupplementsSectionTiles().get(position).getMainImage() != null &&
                !supplements.getProductSupplementsSectionTiles().get(position).getMainImage().equals(""))
        {
            CommonUtils.loadImage(viewHolder.imageView, supplements.getProductSupplementsSectionTiles()
                    .get(position).getMainImage());
        }

        // A tile without a thumbnail hides the logo; the next bind of this holder makes it visible
        // again before checking.
        if (supplements.getProductSupplementsSectionTiles().get(position).getThumbnailImage() != null &&
                !supplements.getProductSupplementsSectionTiles().get(position).getThumbnailImage().equals(""))
        {
            CommonUtils.loadImage(viewHolder.logoView, supplements.getProductSupplementsSectionTiles()
                    .get(position).getThumbnailImage());
        }
        else
        {
            viewHolder.logoView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText("");
        viewHolder.detailView.setText("");

        if (supplements.getProductSupplementsSectionTiles().get(position).getTitle() != null)
        {
            viewHolder.nameView.setText(supplements.getProductSupplementsSectionTiles().get(position).getTitle());
        }

        if (supplements.getProductSupplementsSectionTiles().get(position).getDescription() != null)
        {
            viewHolder.detailView.setText(supplements.getProductSupplementsSectionTiles().get(position).getDescription());
        }

        // The tag holds the position at bind time, not a live position.
        viewHolder.cardView.setTag(position);

        // A lone tile is stretched to the full parent width.
        if (supplements.getProductSupplementsSectionTiles().size() == 1)
        {
            viewHolder.cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (supplements.getProductSupplementsSectionTiles().get(position).getBorderColor() != null) {
            try
            {
                // Six hex digits are treated as RGB and given alpha 0x99 (153 of 255, about 60%
                // opacity), so FF0000 becomes #99FF0000. Any other length gets only a # prefix, so
                // an eight-digit value is read as ARGB.
                if (supplements.getProductSupplementsSectionTiles().get(position).getBorderColor().length() == 6)
                {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#99" + supplements
                            .getProductSupplementsSectionTiles().get(position).getBorderColor()));
                }
                else
                {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#" + supplements
                            .getProductSupplementsSectionTiles().get(position).getBorderColor()));
                }
            }
            catch (Exception e)
            {
                // An unparsable color makes Color.parseColor throw IllegalArgumentException; it is
                // printed and the background stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_suppliment, parent, false);

        return new ProductSupplementViewHolder(view);
    }


    private class ProductSupplementViewHolder extends RecyclerView.ViewHolder
    {
        private CardView cardView;
        private ImageView imageView, logoView;
        private TextView nameView, detailView;


        private ProductSupplementViewHolder(View itemView)
        {
            super(itemView);
            // The cast requires the item layout's root view to be a CardView.
            cardView = (CardView) itemView;
            imageView = itemView.findViewById(R.id.iv_suppliment_image);
            logoView = itemView.findViewById(R.id.iv_suppliment_logo);
            nameView = itemView.findViewById(R.id.tv_suppliment_name);
            detailView = itemView.findViewById(R.id.tv_suppliment_detail);
        }
    }
}
