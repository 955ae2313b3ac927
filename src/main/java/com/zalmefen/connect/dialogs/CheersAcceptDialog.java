/*
 * Gathers consent for cheers offers from three parts, all driven by a per-location rule: legal
 * text, a date of birth set through a tappable span, and an accept box. On show, the rule is read
 * from the local database by location id. If none is stored, the config is fetched, the whole rule
 * table is replaced and binding is tried again, and the dialog closes if the location still has no
 * rule. The chosen date is kept both as a dd/MM/yyyy string and as year, zero-based month and day
 * fields that reopen the picker.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.uaeexchange.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Consent dialog for cheers offers. Submitting needs the box ticked and a date of birth whose age
 * is at least the rule's limit for this location.
 */
public class CheersAcceptDialog extends Dialog implements View.OnClickListener {
    /**
     * Rule for locationId, set by bindRuleToViews; while it is null, submit always fails.
     */
    private ModelCheersRule cheersRule;

    private TextView dateView, warningView;
    private AppCompatCheckBox acceptCheckBox;
    /**
     * isoDateFormat reads the rule's today date as yyyy-MM-dd; displayDateFormat reads the user's
     * date as dd/MM/yyyy.
     */
    private SimpleDateFormat isoDateFormat, displayDateFormat;
    /**
     * Date of birth as dd/MM/yyyy, from the picker or the saved profile; null means none chosen,
     * which blocks submit.
     */
    private String selectedDate = null;
    private Context context;
    private CheersAcceptListener listener;
    /**
     * Shown in requestStarted and dismissed when either answer arrives.
     */
    private LoadingDialog progressDialog;
    private String locationId;
    private YesNoDatePickerDialog datePickerDialog;
    /**
     * Picker state with a zero-based month; -1 means no date yet, so the picker opens on today.
     */
    private int selectedYear = -1, selectedMonth = -1, selectedDay = -1;

    /**
     * initViews runs before listener and locationId are assigned, which works because neither is
     * read until show or a click.
     */
    public CheersAcceptDialog(Context context, String locationId, CheersAcceptListener cheersAcceptListener) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_cheers_accept);
        this.context = context;
        initViews();
        this.listener = cheersAcceptListener;
        this.locationId = locationId;
    }


    /**
     * Whole years from d1 to d2: the year difference, minus one when d1's day of year is later
     * than d2's. Example: 10 June 1990 to 1 March 2024 gives 34, and day 161 is past day 61, so
     * the result is 33.
     */
    private static int yearsBetween(Date d1, Date d2) {
        Calendar cal1 = toCalendar(d1);
        Calendar cal2 = toCalendar(d2);

        int age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        int fromDayOfYear = cal1.get(Calendar.DAY_OF_YEAR);
        int toDayOfYear = cal2.get(Calendar.DAY_OF_YEAR);
        if (fromDayOfYear > toDayOfYear)
            age--;
        return age;
    }

    /**
     * Prefixes seven spaces unless the text already has a seven-space run, and breaks the line
     * after each ampersand. It then makes the first occurrence of toSearch underlined, white and
     * tappable to reopen the picker. toSearch is expected to occur in text, since its first index
     * bounds all three spans.
     */
    private SpannableString highlightLink(String text, String toSearch) {
        if (!text.contains("       ")) {
            text = String.format("%s %s", "       ", text).replace("&", "&\n       ");
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), text.indexOf(toSearch), text.indexOf(toSearch) + toSearch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        }, text.indexOf(toSearch), text.indexOf(toSearch) + toSearch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), text.indexOf(toSearch), text.indexOf(toSearch) + toSearch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    private void initViews() {
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        findViewById(R.id.btn_submit_cheers).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        dateView = findViewById(R.id.tv_cheers_date);
        // LinkMovementMethod is what lets the ClickableSpan from highlightLink receive taps.
        dateView.setMovementMethod(LinkMovementMethod.getInstance());

        warningView = findViewById(R.id.tv_cheers_warning_message);
        warningView.setOnClickListener(this);
        acceptCheckBox = findViewById(R.id.checkbox_accept_cheers);
    }

    /**
     * Runs on a completed fetch. Only a non-empty rule list replaces the cached table, wiping
     * rules for every location; an empty or missing list leaves the cache and the views as they
     * were.
     */
    private void handleConfigResponse(ModelCheersConfigApiResponce cheersConfigApiResponce) {
        if (cheersConfigApiResponce != null && cheersConfigApiResponce.getData() != null && cheersConfigApiResponce.getData().getCheers_rules() != null) {
            List<ModelCheersRule> cheersRuleList = cheersConfigApiResponce.getData().getCheers_rules();
            if (cheersRuleList != null && cheersRuleList.size() > 0) {
                EntertainerDatabaseHandler.init(getContext());
                EntertainerDatabaseHandler.deleteAll(ModelCheersRule.class);
                EntertainerDatabaseHandler.batchCreate(cheersRuleList, ModelCheersRule.class);

                // If the freshly stored rules still lack this location, the dialog closes instead
                // of staying unbound.
                if (!bindRuleToViews()) {
                    dismiss();
                }
            }
        }
    }

    private void showDatePicker() {
        // The first opening starts the picker on the device's current date.
        if (selectedYear == -1) {
            Calendar c = Calendar.getInstance();
            selectedYear = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            selectedDay = c.get(Calendar.DATE);
        }
        datePickerDialog = new YesNoDatePickerDialog(context, selectedDay, selectedMonth, selectedYear, new YesNoDatePickerDialog.DateSelectListener() {
            @Override
            public void onDateSet(int selectedDay, int selectedMonth, int selectedYear) {
                // Month is zero-based, so picking 5 March 1990 yields month 2 and the string
                // 05/03/1990.
                selectedDate = String.format(Locale.ENGLISH, "%02d/%02d/%04d", selectedDay, selectedMonth + 1, selectedYear);
                // The date replaces the DD/MM/YYYY placeholder when the message has one and is
                // appended otherwise. With no rule or message, the view keeps its old text, but
                // the date is still stored.
                if (cheersRule != null && cheersRule.getConsent_confirmation_message() != null && cheersRule.getConsent_confirmation_message().contains("DD/MM/YYYY")) {
                    dateView.setText(highlightLink(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", selectedDate), selectedDate));
                } else if (cheersRule != null && cheersRule.getConsent_confirmation_message() != null) {
                    dateView.setText(highlightLink(String.format("%s %s", cheersRule.getConsent_confirmation_message(), selectedDate), selectedDate));
                }

                // Saved so the next opening of the picker starts on this date.
                CheersAcceptDialog.this.selectedYear = selectedYear;
                CheersAcceptDialog.this.selectedMonth = selectedMonth;
                CheersAcceptDialog.this.selectedDay = selectedDay;

            }
        });
        datePickerDialog.show();

    }

    private void fetchRulesIfMissing() {
        if (!bindRuleToViews()) {
            fetchCheersConfig(); // Will call handleConfigResponse binding again
        }

    }

    /**
     * Returns false only when no rule is stored for the location, which is the caller's cue to
     * fetch. A null or empty location id dismisses the dialog and returns true, so no fetch
     * follows. Any other id must be a decimal number for Long.valueOf.
     */
    private boolean bindRuleToViews() {
        if (locationId == null || locationId.equals("")) {
            dismiss();
            return true;
        }
        EntertainerDatabaseHandler.init(context);
        List<ModelCheersRule> cheersRules = EntertainerDatabaseHandler.queryByLongField(ModelCheersRule.class, ModelCheersRule.getLocationColumnName(), Long.valueOf(locationId));
        if (cheersRules != null && cheersRules.size() > 0) {
            this.cheersRule = cheersRules.get(0);
            // The licence phrase is looked for first in the current-language string and then in
            // the English one, and is wrapped in underline markup before HTML rendering. Without
            // the phrase, the text is set as is.
            if (cheersRule.getMessage_for_legal_terms() != null && cheersRule.getMessage_for_legal_terms().contains(context.getResources().getString(R.string.end_user_licence))) {
                warningView.setText(Html.fromHtml(cheersRule.getMessage_for_legal_terms().replace(context.getResources().getString(R.string.end_user_licence), String.format("<u>%s<u>", context.getResources().getString(R.string.end_user_licence)))));
            } else if (cheersRule.getMessage_for_legal_terms() != null && cheersRule.getMessage_for_legal_terms().contains(context.getResources().getString(R.string.end_user_licence_en))) {
                warningView.setText(Html.fromHtml(cheersRule.getMessage_for_legal_terms().replace(context.getResources().getString(R.string.end_user_licence_en), String.format("<u>%s<u>", context.getResources().getString(R.string.end_user_licence_en)))));
            } else if(cheersRule.getMessage_for_legal_terms() != null){
                warningView.setText(cheersRule.getMessage_for_legal_terms());
            }
            if (cheersRule.getConsent_confirmation_message() != null) {
                // A saved date of birth fills the placeholder and primes the picker; otherwise the
                // localised DD/MM/YYYY hint is shown as the tappable part.
                if (cheersRule.getConsent_confirmation_message().contains("DD/MM/YYYY")) {
                    String savedDob = UserPrefs.getDob(context);
                    if (savedDob != null && !savedDob.equals("")) {
                        selectedDate = savedDob;
                        syncDatePickerFromSelected();
                        dateView.setText(highlightLink(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", savedDob), savedDob));
                    } else {

                        dateView.setText(highlightLink(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", context.getResources().getString(R.string.dd_mm_yyyy)), context.getResources().getString(R.string.dd_mm_yyyy)));
                    }
                } else {
                    dateView.setText(cheersRule.getConsent_confirmation_message());
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Turns the dd/MM/yyyy string back into picker fields; a string that fails to parse leaves the
     * fields unchanged.
     */
    private void syncDatePickerFromSelected() {
        if (selectedDate == null || displayDateFormat == null) {
            return;
        }
        try {
            Date date = displayDateFormat.parse(selectedDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private boolean isAgeEligible() {
        try {
            if (cheersRule == null || selectedDate == null) {
                return false;
            }
            // Today comes from the rule's date_today, not from the device clock, so changing the
            // phone's date does not change the result.
            Date todayDate = isoDateFormat.parse(cheersRule.getDate_today());
            Date selectedDate = displayDateFormat.parse(this.selectedDate);
            int userAge = yearsBetween(selectedDate, todayDate);
            // An age equal to the limit passes.
            return !(userAge < cheersRule.getAge_limit());
        } catch (Exception e) {
            // Any parse or null failure here counts as not eligible, so submission is blocked.
            return false;
        }

    }

    /**
     * The loading dialog is shown from requestStarted and closed on either outcome. A failed
     * request also closes this dialog, and a response that is not a config object is only logged.
     */
    private void fetchCheersConfig() {
        ApiRequests.fetchCheersConfig(new RequestCallback() {
            @Override
            public void requestCompleted(Object responce) {
                try {
                    ModelCheersConfigApiResponce cheersConfigResponce = (ModelCheersConfigApiResponce) responce;
                    handleConfigResponse(cheersConfigResponce);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                super.requestEndedWithErrorResponce(responce);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                dismiss();
            }

            @Override
            public void requestStarted() {
                progressDialog = new LoadingDialog(context);
                progressDialog.show();
                super.requestStarted();
            }
        });

    }

    @Override
    public void dismiss() {
        // Closes the picker too, since it is a separate dialog that would otherwise stay on
        // screen.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit_cheers) {
            // The rule's age-restriction message is shown for either failure, including an
            // unticked box; the generic required-fields text appears only when that message is
            // missing.
            if (!acceptCheckBox.isChecked() || !isAgeEligible()) {
                ErrorDialog errorDialog;
                if (cheersRule != null && cheersRule.getAge_restriction_message() != null) {
                    errorDialog = new ErrorDialog(context,cheersRule.getAge_restriction_message());
                }else {
                    errorDialog = new ErrorDialog(context,context.getResources().getString(R.string.please_fill_required_fields));
                }
                errorDialog.show();
            } else {
                if (listener != null) listener.onAccepted();
                dismiss();
            }
        } else if (view.getId() == R.id.tv_cheers_date) {
            showDatePicker();
        }else if (view.getId() == R.id.tv_cheers_warning_message) {
            // Tapping the legal text opens the end-user licence page in a web dialog that an
            // outside tap can close.
            WebViewDialog webViewDialog = new WebViewDialog(context);
            webViewDialog.setCanceledOnTouchOutside(true);
            webViewDialog.setTitle(context.getResources().getString(R.string.end_user_licence));
            webViewDialog.loadPage(ApiUrls.eulaUrl());
            webViewDialog.show();
        } else if (view.getId() == R.id.iv_close) {
            CommonUtils.hideKeyboard(getContext());
            cancel();
        }
    }

    @Override
    public void show() {
        super.show();
        fetchRulesIfMissing();
    }

    public interface CheersAcceptListener {
        void onAccepted();
    }
}
