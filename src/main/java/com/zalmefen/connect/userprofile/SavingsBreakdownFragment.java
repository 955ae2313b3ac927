/*
 * Shows the user's savings for the current month or for their whole lifetime, as a line chart, a
 * headline amount and a list of progress rows. Two redemption-summary requests are sent together,
 * and each success callback stores its own summary field. A callback redraws the screen only when
 * its summary matches the tab that the monthly radio button currently selects. Toggling that
 * button redraws from the cached summaries without a new request, and pull-to-refresh sends both
 * requests again. initViews must run before loadData, because every callback and render method
 * writes to the views that it looks up.
 */
package com.zalmefen.connect.userprofile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zalmefen.connect.adapters.BreakdownProgressAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the checked-change listener on monthlyRadio only, so that one button's checked
 * state decides between the monthly and lifetime views.
 */
public class SavingsBreakdownFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private LineChart chart;
    private RecyclerView recyclerView;
    private RadioButton monthlyRadio;
    private TextView savingAmountText, titleText;
    /**
     * Each summary stays null until its request returns HTTP 200. A later failed or non-200
     * refresh leaves the last good summary in place.
     */
    private ModelRedemptionSummeryResponse.RedemptionSummeryObject currentMonthSummary, lifeTimeSummary;
    private BreakdownProgressAdapter adapter;
    private SwipeRefreshLayout sadSwipeLayout;
    private View progressBar, coordinatorLayout, errorView;
    private LinearLayout noDataLayout;

    /**
     * Created lazily on the first formatAmount call and reused after that.
     */
    private DecimalFormat decimalFormat;

    /**
     * Formats an amount as a whole number with comma grouping. Values in (0, 1] become "1", zero
     * or negative values become "0", and anything larger is rounded by DecimalFormat's default
     * half-even mode. For example, 0.3 gives "1" and 1234567.5 gives "1,234,568".
     */
    private String formatAmount(double value) {
        if (decimalFormat == null) {
            // Locale.ENGLISH fixes the grouping separator as a comma whatever the device locale
            // is.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            decimalFormat = new DecimalFormat("###,###,###,###", symbols);
        }
        // The (0, 1] check runs before formatting, so a small positive saving shows as "1" instead
        // of rounding down to "0".
        if (value <= 1
                && value > 0) {
            return "1";
        } else if (value <= 0) {
            return "0";
        }
        return "" + decimalFormat.format(value);
    }

    public SavingsBreakdownFragment() {
        // Required empty public constructor
    }

    public static SavingsBreakdownFragment newInstance() {
        SavingsBreakdownFragment fragment = new SavingsBreakdownFragment();
        // The bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_savings_break_down, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadData, since the request callbacks use them straight away.
        initViews(view);
        // The progress bar stays visible until a request callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        loadData();
    }

    /**
     * Hides the error view before refetching; either error callback shows it again.
     */
    private void loadData() {
        errorView.setVisibility(View.GONE);

        // The two requests run independently and in no set order. Each success hides errorView and
        // each failure shows it, so the callback that arrives last decides whether the error view
        // is visible.
        fetchMonthlyData();
        fetchLifeTimeData();
    }

    private void fetchMonthlyData() {
        // The true flag requests the summary whose result is stored as currentMonthSummary.
        ApiRequests.fetchRedemptionSummary(true, new RequestCallback() {
            @Override
            public void requestCompleted(Object data) {
                try {
                    ModelRedemptionSummeryResponse model = (ModelRedemptionSummeryResponse) data;

                    // A null model or any other status code leaves currentMonthSummary unchanged,
                    // but the loading indicators below are still cleared.
                    if (model != null && model.getHttp_response() == 200) {

                        currentMonthSummary = model.getData();
                        // The data is cached even when the lifetime tab is showing, so switching
                        // tabs later can render it without a request.
                        if (monthlyRadio.isChecked()) {
                            showMonthlyBreakdown();
                        }
                    }

                } catch (Exception e) {
                    // Swallowing the exception lets execution reach the lines below, so the
                    // spinners are cleared even if the cast or the render fails.
                    e.printStackTrace();
                }
                sadSwipeLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void requestStarted() {
                // Only the monthly request turns on the swipe spinner; the lifetime request's
                // requestStarted does nothing.
                sadSwipeLayout.setRefreshing(true);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                sadSwipeLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void fetchLifeTimeData() {
        ApiRequests.fetchRedemptionSummary(false, new RequestCallback() {
            @Override
            public void requestCompleted(Object data) {
                try {
                    ModelRedemptionSummeryResponse model = (ModelRedemptionSummeryResponse) data;

                    if (model != null && model.getHttp_response() == 200) {

                        lifeTimeSummary = model.getData();
                        
                        // An unchecked monthlyRadio means the lifetime tab is showing.
                        if(!monthlyRadio.isChecked()) {
                            showLifeTimeBreakdown();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                sadSwipeLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void requestStarted() {

            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                sadSwipeLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupSwipeRefresh() {
        // Pull-to-refresh reruns both fetches, and the cached summaries stay on screen until new
        // responses replace them.
        sadSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Clears the chart and empties the progress list. Callers may then replace the no-data text
     * with their own message.
     */
    private void resetChart() {
        chart.setNoDataText(getResources().getString(R.string.loading));
        chart.clear();
        if (adapter != null) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    public void initViews(View view) {
        chart = view.findViewById(R.id.breakdown_chart);
        // Hides the grid, labels and lines on every axis and hides the legend, so only the plotted
        // line, its circles and its value labels are drawn.
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getLegend().setEnabled(false);
        chart.setDescription("");

        chart.setScaleEnabled(false);
        chart.moveViewToX(200f);
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);

        // Fixed pixel offsets (left, top, right, bottom) replace the chart's automatic offset
        // calculation.
        chart.setViewPortOffsets(120, 55, 120, 20);
        chart.setNoDataText(getResources().getString(R.string.loading));

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout_breakdown);
        errorView = view.findViewById(R.id.includer_something_wrong);
        noDataLayout = view.findViewById(R.id.ll_no_data);
        savingAmountText = view.findViewById(R.id.tv_breakdown_saving);
        titleText = view.findViewById(R.id.tv_total_saving_title);
        recyclerView = view.findViewById(R.id.recycler_savings_breakdown);
        // The adapter starts with no data and is filled by the show methods once a summary
        // arrives.
        adapter = new BreakdownProgressAdapter(getActivity(), null);
        recyclerView.setAdapter(adapter);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        monthlyRadio = view.findViewById(R.id.rb_this_month_breakdown);

        // The button is checked before the listener is attached, so this initial check neither
        // renders empty data nor logs an analytics event.
        monthlyRadio.setChecked(true);
        monthlyRadio.setOnCheckedChangeListener(this);

        // A screen event is pushed each time the view is created, prefixed with the stored
        // location name.
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - savings_breakdown", "savings_breakdown");

        sadSwipeLayout = view.findViewById(R.id.swipe_saving_break_down);
        setupSwipeRefresh();
        sadSwipeLayout.setSoundEffectsEnabled(true);

        sadSwipeLayout.setColorSchemeResources(R.color.color_orange,
                R.color.color_red,
                R.color.color_blue,
                R.color.color_green);

        // progressBar is assigned last, and onViewCreated depends on it only after initViews
        // returns.
        progressBar = view.findViewById(R.id.progressBar_saving_breakdown);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean monthChecked) {
        if (monthChecked) {
            showMonthlyBreakdown();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Savings Breakdown", "select_savings_monthly", false);
        } else {
            showLifeTimeBreakdown();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Savings Breakdown", "select_savings_yearly", false);
        }
    }

    /**
     * Has three cases: a non-empty graph list is plotted, an empty list resets the chart with a
     * message, and a missing summary or graph list clears the headline. The progress rows and the
     * no-data layout are then set on their own, from the same summary.
     */
    public void showMonthlyBreakdown() {

        if (currentMonthSummary != null && currentMonthSummary.getGraph_data() != null && currentMonthSummary.getGraph_data().size() > 0) {
            if (currentMonthSummary.getCurrent_month() != null) {
                // The title is the summary's month text followed by the localized "savings"
                // string, and it is left unchanged when the month is null.
                titleText.setText(String.format(Locale.getDefault(), "%s %s", currentMonthSummary.getCurrent_month(), getResources().getString(R.string.savings)));
            }
            savingAmountText.setText(String.format(Locale.ENGLISH, "%s %s", currentMonthSummary.getCurrency(), formatAmount( currentMonthSummary.getCurrent_month_saving())));

            final List<ModelRedemptionSummeryResponse.GraphData> graphData = currentMonthSummary.getGraph_data();

            ArrayList<Entry> values = new ArrayList<>();
            ArrayList<String> timeArray = new ArrayList<>();
            // Each point is plotted at its list index, and the index string also serves as its x
            // label; the labels are never drawn because the x axis is disabled. For example, three
            // points are plotted at x = 0, 1 and 2 with labels "0", "1" and "2".
            for (int i = 0; i < graphData.size(); i++) {
                final ModelRedemptionSummeryResponse.GraphData graph = graphData.get(i);
                values.add(new Entry(graph.getValue(), i));
                timeArray.add(Integer.toString(i));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "");

            // Draws a smoothed cubic curve through the points instead of straight segments.
            set1.setDrawCubic(true);

            set1.setLineWidth(getResources().getDimension(R.dimen.d_1));
            set1.setColor(ContextCompat.getColor(getActivity(), R.color.color_green_saving_breakdown));

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawValues(true);
            set1.setDrawCircleHole(false);
            set1.setCircleRadius(6f);
            set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.color_green_saving_breakdown));
            // Each value label above a point is rendered as "<user currency> <amount>" through
            // formatAmount.
            set1.setValueFormatter(new BreakdownValueFormatter());
            set1.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.color_dark_gray));

            set1.setValueTextSize(10f);


            // create a data object with the datasets
            LineData data = new LineData(timeArray, set1);

            // set data
            chart.clear();
            chart.setData(data);
            // The rise animation lasts 2000 ms and replays every time this tab is rendered.
            chart.animateY(2000);
        } else if (currentMonthSummary != null && currentMonthSummary.getGraph_data() != null && currentMonthSummary.getGraph_data().size() == 0) {
            resetChart();
            // If the lifetime summary has loaded and shows no savings, the user is prompted to
            // redeem offers. Otherwise, including when the lifetime summary has not arrived yet,
            // "..." is shown.
            if (lifeTimeSummary != null && lifeTimeSummary.getLife_time_saving() <= 0) {
                chart.setNoDataText(getResources().getString(R.string.redeem_some_offers));
            } else {
                chart.setNoDataText("...");
            }
            // When currency is null the previous headline text stays, because neither branch sets
            // it.
            if (currentMonthSummary.getCurrency() != null) {
                savingAmountText.setText(String.format(Locale.ENGLISH, "%s %s", currentMonthSummary.getCurrency(), formatAmount( currentMonthSummary.getCurrent_month_saving())));
            }
            if (currentMonthSummary.getCurrent_month() != null) {
                titleText.setText(String.format(Locale.getDefault(), "%s %s", currentMonthSummary.getCurrent_month(), getResources().getString(R.string.savings)));
            } else {
                titleText.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.savings)));
            }
        } else {
            // No summary or no graph list yet, so the amount is blanked and the chart goes back to
            // its loading text.
            savingAmountText.setText("");
            resetChart();
            titleText.setText(String.format(Locale.getDefault(), "%s", getResources().getString(R.string.savings)));
        }

        // The adapter shows this summary's progress rows, or is emptied when this summary has
        // none, so no rows from the other tab remain.
        if (currentMonthSummary != null && currentMonthSummary.getProgress_data() != null && currentMonthSummary.getProgress_data().size() > 0) {
            adapter.setData(currentMonthSummary.getProgress_data());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }

        // The no-data layout replaces the content only when both the graph and the progress rows
        // are missing or empty. That also holds while the monthly summary is still null before its
        // first response.
        if ((currentMonthSummary == null || currentMonthSummary.getGraph_data() == null || currentMonthSummary.getGraph_data().size() <= 0)
                && (currentMonthSummary == null || currentMonthSummary.getProgress_data() == null || currentMonthSummary.getProgress_data().size() <= 0)) {

            coordinatorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            coordinatorLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors showMonthlyBreakdown for the lifetime summary. Here the title is always the fixed
     * lifetime string, and an empty graph always shows the redeem prompt, whatever the monthly
     * data holds.
     */
    public void showLifeTimeBreakdown() {
        if (lifeTimeSummary != null && lifeTimeSummary.getGraph_data() != null && lifeTimeSummary.getGraph_data().size() > 0) {
            titleText.setText(getResources().getString(R.string.life_time_saving));
            // The headline uses the lifetime saving total, formatted with the same rules as the
            // monthly amount.
            savingAmountText.setText(String.format(Locale.ENGLISH, "%s %s", lifeTimeSummary.getCurrency(), formatAmount( lifeTimeSummary.getLife_time_saving())));

            final List<ModelRedemptionSummeryResponse.GraphData> graphData = lifeTimeSummary.getGraph_data();

            ArrayList<Entry> values = new ArrayList<>();
            ArrayList<String> timeArray = new ArrayList<>();
            for (int i = 0; i < graphData.size(); i++) {
                final ModelRedemptionSummeryResponse.GraphData graph = graphData.get(i);
                values.add(new Entry(graph.getValue(), i));
                timeArray.add(Integer.toString(i));
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "");

            set1.setDrawCubic(true);

            set1.setLineWidth(getResources().getDimension(R.dimen.d_1));
            set1.setColor(ContextCompat.getColor(getActivity(), R.color.color_green_saving_breakdown));

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawValues(true);
            set1.setDrawCircleHole(false);
            set1.setCircleRadius(6f);
            set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.color_green_saving_breakdown));
            set1.setValueFormatter(new BreakdownValueFormatter());
            set1.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.color_dark_gray));

            set1.setValueTextSize(10f);

            // create a data object with the datasets
            LineData data = new LineData(timeArray, set1);

            // set data
            chart.clear();
            chart.setData(data);
            chart.animateY(2000);
        } else if (lifeTimeSummary != null && lifeTimeSummary.getGraph_data() != null && lifeTimeSummary.getGraph_data().size() == 0) {
            resetChart();
            // Set after resetChart, which would otherwise leave the loading text in place.
            chart.setNoDataText(getResources().getString(R.string.redeem_some_offers));
            if (lifeTimeSummary.getCurrency() != null) {
                savingAmountText.setText(String.format(Locale.ENGLISH, "%s %s", lifeTimeSummary.getCurrency(), formatAmount( lifeTimeSummary.getLife_time_saving())));
            }
            // Unlike the monthly view, the title does not depend on any summary field.
            titleText.setText(getResources().getString(R.string.life_time_saving));
        } else {
            resetChart();
            savingAmountText.setText("");
            titleText.setText(getResources().getString(R.string.life_time_saving));
        }

        // The rows are replaced, or cleared when absent, so rows from the monthly tab never stay
        // under the lifetime view.
        if (lifeTimeSummary != null && lifeTimeSummary.getProgress_data() != null && lifeTimeSummary.getProgress_data().size() > 0) {
            adapter.setData(lifeTimeSummary.getProgress_data());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }

        // The same visibility rule as the monthly view, applied to the lifetime summary.
        if ((lifeTimeSummary == null || lifeTimeSummary.getGraph_data() == null || lifeTimeSummary.getGraph_data().size() <= 0)
                && (lifeTimeSummary == null || lifeTimeSummary.getProgress_data() == null || lifeTimeSummary.getProgress_data().size() <= 0)) {

            coordinatorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            coordinatorLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class, so it can call the fragment's getActivity and share its
     * formatAmount and lazy DecimalFormat.
     */
    public class BreakdownValueFormatter implements ValueFormatter {

        BreakdownValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The currency comes from UserPrefs, not from the summary being plotted. For example,
            // a value of 0.5 is shown as "<user currency> 1".
            return String.format(Locale.getDefault(), "%s %s", UserPrefs.getUserCurrency(getActivity()), formatAmount(value));
        }
    }
}
