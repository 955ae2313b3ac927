/*
 * An expandable list of products grouped into sections. Each group row shows the section title, a
 * divider whose selected state follows the section's isSelected flag, and a plus/minus indicator.
 * Each child row shows a product name and a "valid until" line. formatExpiryDate parses the expiry
 * timestamp into a shared Calendar and passes it to formatValidUntil, which orders the parts
 * year-month-day for the cn language and day-month-year otherwise. The parser, calendar and month
 * names are created on first use and reused for every row, so they are shared mutable state and
 * binding is not thread-safe. The last child of each section gets a bottom margin so the section
 * stands apart from the next group.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelMyProductISectionItem;
import com.zalmefen.connect.models.ModelMyProductItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyProductListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ModelMyProductISectionItem> sections;
    /**
     * Converted to pixels once; used as the bottom margin of the last card in each section.
     */
    private int dividerMargin = 0;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private String[] monthNames;

    public MyProductListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dividerMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_3);
    }

    /*
    * Formats the expiry date of the products
    * */
    private String formatExpiryDate(String expiryDate) {
        Date date;
        try {
            // The month names, parser and calendar are each created on the first call and reused,
            // so every later row skips these allocations.
            if (monthNames == null) {
                monthNames = context.getResources().getStringArray(R.array.months_name_array);
            }
            if (dateFormat == null) {
                // Uppercase Z expects an RFC 822 offset such as +0400 after the seconds; a string
                // in any other shape causes a ParseException.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            }
            if (calendar == null) {
                calendar = Calendar.getInstance(Locale.ENGLISH);
            }
            // A null expiry and an unparseable one both give an empty string, so the row shows no
            // date line.
            if (expiryDate != null) {
                date = dateFormat.parse(expiryDate);
                calendar.setTime(date);
                return formatValidUntil(calendar);
            } else {
                return "";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String formatValidUntil( Calendar calendar) {
        // The language is read fresh on every call, so a language change shows on the next bind.
        // Calendar.MONTH is zero-based, so the third month uses monthNames[2], and the month array
        // must hold twelve entries. For day 5 of the third month the non-cn result reads
        // valid_until, 5, monthNames[2], then the year, separated by spaces.
        if (AppPreferences.getLanguage(context) != null
                && AppPreferences.getLanguage(context).equals("cn")) {
            //cn format: year, month, day
            return String.format(Locale.getDefault(), "%s %s%s %s %s%s",
                    context.getResources().getString(R.string.valid_until),
                    calendar.get(Calendar.YEAR),
                    context.getResources().getString(R.string.year_cn_title),
                    monthNames[calendar.get(Calendar.MONTH)],
                    calendar.get(Calendar.DAY_OF_MONTH),
                    context.getResources().getString(R.string.day_cn_title));
        } else {
            // All other formats: day, month, year
            return String.format(Locale.getDefault(), "%s %s %s %s",
                    context.getResources().getString(R.string.valid_until),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    monthNames[calendar.get(Calendar.MONTH)],
                    calendar.get(Calendar.YEAR));
        }
    }

    /*
    * @returns product sections.
    * */
    public List<ModelMyProductISectionItem> getSections() {
        return sections;
    }

    /*
    * Updates the product list.
    * */
    public void setSections(List<ModelMyProductISectionItem> sections) {
        // Keeps the caller's list object and refreshes the whole view.
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read straight from sections in getChildView, so no caller-facing child
        // object is needed.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the card proper layout params,
            // which setCardLayout casts and edits later.
            convertView = inflater.inflate(R.layout.item_my_product_list, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.setTitleView((TextView) convertView.findViewById(R.id.tv_product_name));
            childViewHolder.setExpiryView((TextView) convertView.findViewById(R.id.tv_product_expiry));
            childViewHolder.setCardLayout((CardView) convertView.findViewById(R.id.cardview_item));
            convertView.setTag(childViewHolder);
        } else {

            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Both texts are cleared before binding, so a recycled row never keeps the previous
        // product's values.
        childViewHolder.getExpiryView().setText("");
        childViewHolder.getTitleView().setText("");

        // getChildrenCount reports 0 for a null product list, so a child row is only requested
        // when this list exists.
        ModelMyProductItem product = sections.get(groupPosition).getProducts().get(childPosition);
        childViewHolder.getExpiryView().setText(formatExpiryDate(product.getExpiryDate()));
        childViewHolder.getTitleView().setText(product.getName());

        // Both branches set the margin because rows are recycled. With 3 products, position 2 gets
        // dividerMargin and positions 0 and 1 get 0. Without the else branch, a row reused from a
        // section's last position would keep the extra gap.
        if (this.sections.get(groupPosition).getProducts().size() - 1 == childPosition) {
            childViewHolder.getLayoutParams().setMargins(childViewHolder.getLayoutParams().leftMargin,
                    childViewHolder.getLayoutParams().topMargin, childViewHolder.getLayoutParams().rightMargin,
                    dividerMargin);
        } else {
            childViewHolder.getLayoutParams().setMargins(childViewHolder.getLayoutParams().leftMargin,
                    childViewHolder.getLayoutParams().topMargin, childViewHolder.getLayoutParams().rightMargin,
                    0);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against a null list, a group index past the end and a section without products,
        // and reports 0 in each case.
        if (this.sections != null && (groupPosition < this.sections.size()) && this.sections.get(groupPosition).getProducts() != null) {
            return this.sections.get(groupPosition).getProducts().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        if (this.sections != null) {
            return this.sections.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_product_list_title, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.setNameView((TextView) convertView.findViewById(R.id.tv_product_location));
            groupViewHolder.setDivider((View) convertView.findViewById(R.id.cardview_product_segment));
            // Each inflated group row gets its own indicator drawable.
            groupViewHolder.applyIndicatorIcon((ImageView) convertView.findViewById(R.id.iv_expend));
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.getNameView().setText("");

        // A null section leaves the cleared title and keeps the divider's previous selected state.
        if (this.sections.get(groupPosition) != null) {
            groupViewHolder.getNameView().setText(this.sections.get(groupPosition).getSectionTitle());
            // Only a value of exactly 1 counts as selected; any other value clears the state.
            groupViewHolder.getDivider().setSelected(this.sections.get(groupPosition).getIsSelected() == 1);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        private TextView titleView;
        private TextView expiryView;
        private LinearLayout.LayoutParams layoutParams;

        private LinearLayout.LayoutParams getLayoutParams() {
            return layoutParams;
        }

        TextView getTitleView() {
            return titleView;
        }

        void setCardLayout(CardView cardView) {
            // Keeps the card's own LayoutParams object, so the margin changes in getChildView act
            // on the card directly. The cast requires the card's parent in the layout to be a
            // LinearLayout.
            layoutParams = ((LinearLayout.LayoutParams) cardView.getLayoutParams());
        }

        void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        TextView getExpiryView() {
            return expiryView;
        }

        void setExpiryView(TextView expiryView) {
            this.expiryView = expiryView;
        }
    }

    private class GroupViewHolder {
        private TextView nameView;
        private View divider;

        private void setDivider(View divider) {
            this.divider = divider;
        }

        private void applyIndicatorIcon(ImageView imageView) {
            StateListDrawable drawable = new StateListDrawable();
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same icon resource.
            Drawable minusDrawable = ContextCompat.getDrawable(context, R.drawable.ic_minus).mutate();
            minusDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            drawable.addState(new int[]{android.R.attr.state_selected}, minusDrawable);
            Drawable plusDrawable = ContextCompat.getDrawable(context, R.drawable.ic_plus).mutate();
            plusDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // A StateListDrawable picks the first entry that matches, and the empty state set
            // matches every state. This default must therefore come after the selected entry, or
            // the plus icon would always win.
            drawable.addState(new int[]{}, plusDrawable);
            imageView.setImageDrawable(drawable);
        }

        private View getDivider() {
            return divider;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }
}
