/*
 * A TextView that switches between three ellipsized lines and its full height on its own click.
 * The expanded flag is kept in step with the max line count, and setText folds the view again so
 * new text never starts expanded.
 */
package com.zalmefen.connect.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shown in a few lines with an ellipsis; a tap shows all of it, another folds it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        // Chains to the three-argument constructor so every path runs the same setup.
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // New text, as in a recycled row, starts folded.
        if (expanded) {
            expanded = false;
            setMaxLines(COLLAPSED_LINES);
        }
        super.setText(text, type);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the line limit; the ellipsis shows only while the text is cut.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
