/*
 * Lists one filter section's options in a ListView, one row per option in the same order, so a row
 * position is also an index into options. The constructor picks single or multiple choice from the
 * first option alone, checks rows from each option's selection flag and hides Done in single mode.
 * The handlers then write the outcome into the same option objects the caller passed in and report
 * it through the callback together with rowPosition; the close button changes no flags.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of one filter section. A section of selection type 1 takes one option, chosen with a
 * tap; any other section takes several, confirmed with Done. The choice is written to the options'
 * selection flags and reported with the row position that opened the dialog.
 */
public class FilterOptionsDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The position of the row that opened the dialog, passed back unchanged as the callback's
     * accum argument.
     */
    private int rowPosition;
    private ArrayList<ModelFilterOptionsItem> options;
    private String sectionName;
    private boolean singleChoice;
    private FilterOptionsCallback callback;
    private ListView listView;
    private View doneButton;
    private View closeButton;

    public interface FilterOptionsCallback {
        void onOptionSelected(ModelFilterOptionsItem item, String name, int accum);

        void onOptionsSelected(List<ModelFilterOptionsItem> items, String name, int accum);
    }

    public FilterOptionsDialog(Activity activity, int rowPosition, ArrayList<ModelFilterOptionsItem> options,
                               ModelFilterOptionsItem item, FilterOptionsCallback callback) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_screens_filter_options);
        this.rowPosition = rowPosition;
        // A null list becomes an empty one, which also makes the section multiple choice and
        // leaves the list blank.
        this.options = options != null ? options : new ArrayList<ModelFilterOptionsItem>();
        this.callback = callback;
        sectionName = item != null ? item.getSection_name() : null;
        // Only the first option's selection type is checked; with no options singleChoice is
        // false.
        singleChoice = this.options.size() > 0 && this.options.get(0).getSelection_type() == 1;

        ((TextView) findViewById(R.id.tv_title)).setText(sectionName);

        List<String> names = new ArrayList<>();
        for (ModelFilterOptionsItem option : this.options) {
            names.add(option.getName());
        }
        listView = findViewById(R.id.lv_screens_filter_options);
        listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(activity, singleChoice
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        // Rows are checked from the stored flags after the adapter is set, so reopening the dialog
        // shows the earlier choice.
        for (int i = 0; i < this.options.size(); i++) {
            listView.setItemChecked(i, this.options.get(i).isOptionSelected());
        }
        listView.setOnItemClickListener(this);

        doneButton = findViewById(R.id.textview_popup_ok);
        doneButton.setOnClickListener(this);
        doneButton.setVisibility(singleChoice ? View.GONE : View.VISIBLE);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * A single-choice section keeps only the tapped option; its "All" option leaves none selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple mode the ListView toggles the check itself, and nothing is saved until Done.
        if (!singleChoice) {
            return;
        }
        ModelFilterOptionsItem chosen = options.get(position);
        for (ModelFilterOptionsItem option : options) {
            option.setIsOptionSelected(false);
        }
        // Example: with options All, A and B, tapping A leaves only A flagged and tapping All
        // leaves none flagged; an option with a null key counts as a real choice.
        chosen.setIsOptionSelected(chosen.getKey() == null || !chosen.getKey().equalsIgnoreCase("All"));
        if (callback != null) {
            callback.onOptionSelected(chosen, sectionName, rowPosition);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == doneButton) {
            List<ModelFilterOptionsItem> selected = new ArrayList<>();
            // Every option's flag is overwritten from its row's checked state, so unchecked rows
            // are cleared too; selected keeps the list order and may be empty.
            for (int i = 0; i < options.size(); i++) {
                boolean checked = listView.isItemChecked(i);
                options.get(i).setIsOptionSelected(checked);
                if (checked) {
                    selected.add(options.get(i));
                }
            }
            if (callback != null) {
                callback.onOptionsSelected(selected, sectionName, rowPosition);
            }
            dismiss();
        } else if (view == closeButton) {
            // Closing calls back nothing, so in multiple mode the checks made since opening are
            // dropped and the flags stay as they were.
            cancel();
        }
    }
}
