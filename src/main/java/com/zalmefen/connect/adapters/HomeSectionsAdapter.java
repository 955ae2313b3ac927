/*
 * Turns the list of home sections into rows, and each time a row is bound it builds a new inner
 * adapter: HomeTileAdapter for category and featured rows, HomeHeaderAdapter for the cover.
 * Building a CoverViewHolder stores its horizontal list in coverRecycler, sets up the page arrows
 * through setupArrows and registers the list with the outer PullZoomRecyclerView. bindCover and
 * bindCategories then read those shared fields. The StringCallback is handed unchanged to every
 * HomeTileAdapter.
 */
package com.zalmefen.connect.adapters;

import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.customlibs.recyclerviewpager.RecyclerViewSnap;
import com.zalmefen.connect.customviews.DividerDecoration;
import com.zalmefen.connect.listeners.Callback;
import com.zalmefen.connect.listeners.StringCallback;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.utils.GravitySnapHelper;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.R;

import java.util.List;

/**
 * Lists the home screen sections, one row per section, with the row type taken from each section's
 * identifier. The cover row's inner list is held in the adapter-wide coverRecycler field rather
 * than in its holder, so the cover row is expected to exist only once.
 */
public class HomeSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity activity;
    /**
     * The caller's list is kept by reference and read live by every method, so changes to it need
     * a notify call on this adapter.
     */
    private List<ModelHomeSectionItem> sections;
    /**
     * Passed unchanged to each HomeTileAdapter that this adapter builds.
     */
    private StringCallback listener;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Callback scrollListener;
    /**
     * Null until a CoverViewHolder is created, and each new cover holder overwrites it.
     * bindCategories skips the height stretch while it is null.
     */
    private RecyclerViewSnap coverRecycler;
    /**
     * The outer list wrapper. Cover holders register with it, and bindCategories and setupArrows
     * read rows from its inner RecyclerView.
     */
    private PullZoomRecyclerView pullZoomRecycler;

    public HomeSectionsAdapter(FragmentActivity activity, List<ModelHomeSectionItem> sections, StringCallback listener, PullZoomRecyclerView recyclerPullZoom) {
        this.activity = activity;
        this.sections = sections;
        this.listener = listener;
        this.pullZoomRecycler = recyclerPullZoom;

        // These two Animation objects are shared by both cover arrows. The 300 ms set below
        // replaces whatever duration the animation resources declare.
        this.fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);

        fadeInAnimation.setDuration(300);
        fadeOutAnimation.setDuration(300);
    }

    @Override
    public int getItemCount() {
        // A null section list gives 0 rows, so nothing is created or bound.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // An identifier that is not COVER, CATEGORIES or FEATURED, or a position past the end,
        // yields 0. onCreateViewHolder treats 0 like any other unmatched type and inflates the
        // cover layout, but onBindViewHolder binds nothing into it.
        if(sections != null && position < sections.size()) {
            if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.COVER.toString())) {
                return EnumHomeScreenConstants.COVER.toInteger();
            } else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
                return EnumHomeScreenConstants.CATEGORIES.toInteger();
            }

            else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
                return EnumHomeScreenConstants.FEATURED.toInteger();
            }
        }
        return 0; //default
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any failure here, such as a holder of the wrong class or a null identifier, is only
        // logged. The row then stays unbound instead of crashing the list.
        try {

            //Categories
            if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
                bindCategories(holder, position);

            }
            //Extras
            else if (position < sections.size() && sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
                bindFeatured(holder, position);
            }
            //Cover
            else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.COVER.toString())) {
                bindCover(holder, sections.get(position));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == EnumHomeScreenConstants.CATEGORIES.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_categroies, parent, false);
            return new CategoriesViewHolder(view);
        }

        else if (viewType == EnumHomeScreenConstants.FEATURED.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_extras, parent, false);
            return new FeaturedViewHolder(view);
        }

        // Every other type, COVER and 0 alike, reaches this line, so creating its holder also runs
        // CoverViewHolder's side effects on the shared fields.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_cover, parent, false);
        return new CoverViewHolder(view);
    }

    private void bindCategories(RecyclerView.ViewHolder holder, int position) {

        CategoriesViewHolder categoriesHolder = (CategoriesViewHolder) holder;

        if (sections != null) {
            // A new HomeTileAdapter is built on every bind and replaces the one set before.
            HomeTileAdapter adapter = new HomeTileAdapter(this.activity, sections.get(position), listener);
            categoriesHolder.categoriesRecycler.setAdapter(adapter);

            // With exactly two sections (cover at 0, categories at 1), the cover is stretched so
            // both rows fill the pull-zoom list. For example, a 1920 px list with a 400 px
            // categories row gives a 1520 px cover and header.
            if (sections.size() == 2 && this.coverRecycler != null) {
                // This is posted so the categories row at position 1 has been laid out and has a
                // real height before it is measured.
                categoriesHolder.categoriesRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is checked again because the list may have changed between
                        // posting and running.
                        if (getItemCount() == 2) {
                            // Position 1 is the categories row in the two-section case; its
                            // measured height is subtracted from the outer list's height.
                            RecyclerView.ViewHolder viewHolder = pullZoomRecycler.getRecyclerView().findViewHolderForAdapterPosition(1);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverRecycler.getLayoutParams();
                            params.height = pullZoomRecycler.getHeight() - viewHolder.itemView.getHeight();
                            coverRecycler.setLayoutParams(params);
                            pullZoomRecycler.setHeaderHeight(params.height);
                        }
                    }
                });
            }
        }

    }

    private void bindCover(RecyclerView.ViewHolder holder, ModelHomeSectionItem sectionItem) {

        CoverViewHolder coverHolder = (CoverViewHolder) holder;

        // A new HomeHeaderAdapter is built on every bind, so its showPromotion starts out true
        // again. A closed promotion therefore shows again whenever the cover row is rebound.
        HomeHeaderAdapter adapter = new HomeHeaderAdapter(this.activity, sectionItem);

        if (sections != null) {
            // The cover adapter's top offset is the number of sections, not a pixel value.
            adapter.setTopOffset(sections.size());
        }

        // This uses the field set by the most recently created CoverViewHolder, not anything read
        // from the holder passed in.
        coverRecycler.setAdapter(adapter);
        // scrollListener is non-null only when whiteLabelLayout is on. setupArrows assigns it while the
        // cover holder is constructed, which happens before this bind.
        adapter.setPromotionListener(scrollListener);
        adapter.notifyDataSetChanged();

        // The next arrow starts out visible only when the flag is off and there is more than one
        // cover tile to page to.
        if (!FeatureFlags.whiteLabelLayout && sectionItem.getTiles() != null && sectionItem.getTiles().size() > 1) {
            coverHolder.nextArrow.setVisibility(View.VISIBLE);
        }
    }

    private void bindFeatured(RecyclerView.ViewHolder holder, int position) {

        FeaturedViewHolder featuredHolder = (FeaturedViewHolder) holder;

        // A new HomeTileAdapter replaces the old one on every bind, so a reused holder never shows
        // the tiles of another section.
        HomeTileAdapter adapter = new HomeTileAdapter(this.activity, sections.get(position), listener);

        featuredHolder.extrasRecycler.setAdapter(adapter);

        if (sections.get(position).getTitle() != null && !sections.get(position).getTitle().equals("")) {

            // Holders are reused, so the title's visibility and text are both set on every bind.
            featuredHolder.title.setText("");
            featuredHolder.title.setVisibility(View.VISIBLE);
            featuredHolder.title.setText(sections.get(position).getTitle());
        } else {
            featuredHolder.title.setVisibility(View.GONE);
            featuredHolder.title.setText("");
        }

    }

    /**
     * A GravitySnapHelper with START gravity is attached only when isRtl() returns true. Any
     * exception from attaching is logged and ignored.
     */
    private void attachSnapHelper(RecyclerView recyclerView, View parent) {

        try {
            if (isRtl()) {
                GravitySnapHelper pagerSnapHelperRight = new GravitySnapHelper(Gravity.START);
                pagerSnapHelperRight.attachToRecyclerView(recyclerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor has side effects outside the holder. It overwrites the adapter's
     * coverRecycler and registers that list as the pull-zoom view and header.
     */
    public class CoverViewHolder extends RecyclerView.ViewHolder {
        private View root, nextArrow, backArrow;

        public CoverViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            // This must be assigned before setupArrows runs, because setupArrows reads the
            // coverRecycler field and not its parameters.
            coverRecycler = itemView.findViewById(R.id.recycler_home_cover);
            // Nested scrolling is turned off so this horizontal list does not feed its scrolls
            // into the outer vertical list. The other rows do the same.
            coverRecycler.setNestedScrollingEnabled(false);

            attachSnapHelper(coverRecycler, root);

            // The arrow handlers cast this layout manager to LinearLayoutManager, so it must
            // remain one.
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            coverRecycler.setLayoutManager(llm);

            // Both arrows belong to the cover layout. bindCover sets the next arrow's starting
            // state, and onPageChanged toggles both arrows afterwards.
            nextArrow = root.findViewById(R.id.iv_next_arrow_header_home);
            backArrow = root.findViewById(R.id.iv_back_arrow_header_home);

            setupArrows(nextArrow, backArrow);

            // The list is registered with the pull-zoom wrapper only after it has been fully
            // configured.
            pullZoomRecycler.setZoomView(coverRecycler);
            pullZoomRecycler.setHeaderContainer(coverRecycler);

            if(FeatureFlags.whiteLabelLayout){
                // Under whiteLabelLayout the cover gets a fixed height from d_240 instead of its layout
                // height.
                coverRecycler.getLayoutParams().height= activity.getResources().getDimensionPixelOffset(R.dimen.d_240);

            }

        }
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView extrasRecycler;
        private TextView title;

        FeaturedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_section_title);
            extrasRecycler = itemView.findViewById(R.id.recycler_home_extras);
            extrasRecycler.setNestedScrollingEnabled(false);

            // The decoration, with spacing from d_3, is added once per holder. Adding it on bind
            // would stack another decoration on each reuse.
            extrasRecycler.addItemDecoration(new DividerDecoration.Builder(activity).setOrientation(0).sizeResId(R.dimen.d_3).build());

            LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            extrasRecycler.setLayoutManager(llm);

            // Snapping is set up the same way as for the cover.
            attachSnapHelper(extrasRecycler, itemView);

        }
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView categoriesRecycler;

        CategoriesViewHolder(View itemView) {
            super(itemView);
            categoriesRecycler = itemView.findViewById(R.id.recycler_home_categories);
            if(FeatureFlags.whiteLabelLayout){
                // The white-label category logo is shown when the holder is built and is not
                // changed by binds.
                itemView.findViewById(R.id.iv_wl_category_logo).setVisibility(View.VISIBLE);
            }
            categoriesRecycler.setNestedScrollingEnabled(false);

            LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            // No snap helper is attached here, unlike the featured and cover rows.
            categoriesRecycler.setLayoutManager(llm);

        }
    }

    // true when the layout direction is left-to-right
    public boolean isRtl() {
        Configuration config = activity.getResources().getConfiguration();
        // Before API 17 the version check is false, so the method returns false without calling
        // getLayoutDirection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    public void setupArrows(View nxtArrow, View backArrow) {

        // Each call adds another page listener to coverRecycler, so setupArrows must run only
        // after that field is assigned.
        this.coverRecycler.addOnPageChangeListener(new RecyclerViewSnap.OnPageChangeListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {

                try {
                    // The arrows are read from the outer list's first child, on the assumption
                    // that this child is the cover row. If it is not, the cast fails and the
                    // exception is only logged.
                    RecyclerView.ViewHolder viewHolder = pullZoomRecycler.getRecyclerView().getChildViewHolder(pullZoomRecycler.getRecyclerView().getChildAt(0));
                    View nextArrow = ((CoverViewHolder) viewHolder).nextArrow;
                    View backArrow = ((CoverViewHolder) viewHolder).backArrow;

                        // Page 0 or lower counts as the first page, where the back arrow is
                        // hidden.
                        if (newPage <= 0) {
                            //first page
                            if(FeatureFlags.whiteLabelLayout){
                                nextArrow.setVisibility(View.GONE);
                            }else {
                                nextArrow.setVisibility(View.VISIBLE);
                                nextArrow.startAnimation(fadeInAnimation);
                            }
                            backArrow.setVisibility(View.GONE);
                            backArrow.startAnimation(fadeOutAnimation);

                        } else if (newPage == coverRecycler.getAdapter().getItemCount() - 1) {
                            // With three cover tiles, page 0 hides the back arrow, page 1 shows
                            // both arrows, and page 2, the last, hides the next arrow and shows
                            // back.
                            nextArrow.setVisibility(View.GONE);
                            backArrow.setVisibility(View.VISIBLE);
                            backArrow.startAnimation(fadeInAnimation);
                            nextArrow.startAnimation(fadeOutAnimation);

                        } else if (newPage >= coverRecycler.getAdapter().getItemCount()) {
                            // A page index past the end leaves both arrows as they are.
                            return;
                        } else {
                            // Pages in the middle fade in both arrows.
                            nextArrow.setVisibility(View.VISIBLE);
                            backArrow.setVisibility(View.VISIBLE);
                            nextArrow.startAnimation(fadeInAnimation);
                            backArrow.startAnimation(fadeInAnimation);
                        }
                } catch (Exception ex) {
                    // Failures are printed only, and the arrows keep their previous state.
                    ex.printStackTrace();
                }
            }
        });
        if(FeatureFlags.whiteLabelLayout){
            // The promotion callback advances the cover by one page, to the position after the
            // last visible one, just as the next arrow does.
            scrollListener=new Callback() {
                @Override
                public void onDone() {
                    // This uses the same page arithmetic as the next-arrow handler below, so the
                    // white-label arrow and the plain next arrow behave the same.
                    int lastVisiblePosition = ((LinearLayoutManager)coverRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    coverRecycler.smoothScrollToPosition(lastVisiblePosition + 1);
                }
            };

        }

        nxtArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, if page 1 is the last visible one, the list scrolls smoothly to
                // page 2.
                int lastVisiblePosition = ((LinearLayoutManager)coverRecycler.getLayoutManager()).findLastVisibleItemPosition();
                coverRecycler.smoothScrollToPosition(lastVisiblePosition + 1);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int firstVisiblePosition = ((LinearLayoutManager)coverRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                // On the first page this requests position -1. The back arrow is hidden there, so
                // this is normally not reached.
                coverRecycler.smoothScrollToPosition(firstVisiblePosition - 1);
            }
        });
    }

}
