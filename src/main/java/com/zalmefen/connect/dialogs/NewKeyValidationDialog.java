/*
 * Collects a nine-character key typed into three boxes of three characters each, built at runtime.
 * Each box moves focus to the next once it holds three characters, and the last box hides the
 * keyboard instead. Submit checks the network first. It then requires every box to hold exactly
 * three characters, marking short boxes as selected, and hands the joined text to the listener.
 * Submitting leaves the dialog open; only cancel dismisses it, after hiding the keyboard.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class NewKeyValidationDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private TextView submitView;
    private TextView cancelView;
    private OnKeySubmitListener listener;
    private LinearLayout boxesContainer;
    /**
     * Boxes in on-screen order. The text watcher, validateBoxes and readKey all rely on indices 0
     * to 2.
     */
    private ArrayList<EditText> keyBoxes;

    public NewKeyValidationDialog(Activity activity, OnKeySubmitListener listener) {

        super(activity, R.style.dialog_style_animation);

        setContentView(R.layout.dialog_new_key_validation);

        this.activity = activity;
        this.listener = listener;

        bindViews();

        setupBoxes();
    }

    private void bindViews() {

        submitView = findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        boxesContainer = findViewById(R.id.ll_boxes_container);

    }

    private void setupBoxes() {

        // Clears any children from the layout so the container holds only the built boxes and
        // spacers.
        boxesContainer.removeAllViews();
        boxesContainer.setWeightSum(3);

        keyBoxes = new ArrayList<>();

        LayoutInflater layoutInflater = getLayoutInflater();

        for (int i = 0; i < 3; i++) {

            EditText editText = (EditText) layoutInflater.inflate(R.layout.edittext_keyvalidation, boxesContainer, false);

            boxesContainer.addView(editText);
            keyBoxes.add(editText);

            limitInput(editText);

            // Spacers go only between boxes, giving five children: box, space, box, space, box.
            if (i < 2) {

                View view = layoutInflater.inflate(R.layout.view_space, boxesContainer, false);
                boxesContainer.addView(view);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == submitView) {
            onSubmitClicked();
        } else if (view == cancelView) {

            CommonUtils.hideKeyboard(activity);

            dismiss();
        }
    }

    private void onSubmitClicked() {

        // The network is checked first, so when offline an error is shown and no box is marked or
        // read.
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            new ErrorDialog(activity, activity.getResources().getString(R.string.connection_down)).show();

        } else if (validateBoxes()) {

            String key = readKey();

            // The listener is called without a null check, so it must be non-null whenever submit
            // can succeed.
            listener.onKeySubmit(key);
        }
    }


    public interface OnKeySubmitListener {

        void onKeySubmit(String key);
    }

    public void limitInput(final EditText edt) {

        // Caps each box at three characters; longer pasted text is cut to three.
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit and acts only when a box reaches three characters.
                if (s == null || s.length() < 3) {

                    return;
                }

                for (int i = 0; i < 3; i++) {

                    // Finds the changed box by focus, not by the edt parameter, so it acts on
                    // whichever box currently has focus.
                    if (keyBoxes.get(i).hasFocus()) {

                        // Removes the error mark that validateBoxes set once the box is full
                        // again.
                        if (keyBoxes.get(i).isSelected()) {

                            keyBoxes.get(i).setSelected(false);
                        }

                        int nextEdtIndex = i + 1;

                        if (nextEdtIndex < 3) {

                            // Move focus to the next box
                            keyBoxes.get(nextEdtIndex).requestFocus();
                        } else {

                            keyBoxes.get(i).clearFocus();
                            CommonUtils.hideKeyboard(activity);
                        }

                        break;
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Checks all three boxes without stopping early, so every short box gets marked. For example,
     * "abc", "de", "fgh" marks box 1 and returns false.
     */
    public boolean validateBoxes() {

        boolean status = true;

        for (int i = 0; i < 3; i++) {

            if (keyBoxes.get(i).getText().length() != 3) {

                keyBoxes.get(i).setSelected(true);

                status = false;
            }
        }

        return status;
    }

    /**
     * Joins the boxes in order; for example "abc", "def", "ghi" gives "abcdefghi".
     */
    public String readKey() {

        String key = "";

        for (int i = 0; i < 3; i++) {

            key = key + keyBoxes.get(i).getText();
        }

        return key;
    }
}
