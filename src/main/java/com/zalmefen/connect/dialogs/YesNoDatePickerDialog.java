/*
 * Wraps a DatePicker set to the given day, month and year with Yes and No buttons; Yes hands the
 * picker's current date to the listener, and No only closes the dialog. After the content view is
 * set, setFontSize finds the picker's own spinners by system id names and gives them the t_16 text
 * size plus black text and wheel colours. Every failure in that styling is logged and leaves the
 * stock look, so the dialog works either way.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

import java.lang.reflect.Field;

/**
 * Date picker with Yes and No buttons. Month values use the 0-based numbering of DatePicker on
 * both input and output.
 */
public class YesNoDatePickerDialog extends Dialog implements View.OnClickListener {
	private DatePicker datePicker;
	private TextView yesButton, noButton;
	private DateSelectListener listener;

	public YesNoDatePickerDialog(Context context, int selectedDay, int selectedMonth, int selectedYear,
			DateSelectListener listener) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_date_picker);
		datePicker = findViewById(R.id.date_picker_ent);
		// updateDate takes year, month, day, which is the reverse of the constructor's parameter
		// order.
		datePicker.updateDate(selectedYear, selectedMonth, selectedDay);
		yesButton = findViewById(R.id.textview_popup_yes);
		yesButton.setOnClickListener(this);
		noButton = findViewById(R.id.textview_popup_no);
		noButton.setOnClickListener(this);
		this.listener = listener;
		// Runs last, after the layout is inflated, so the spinners it looks up are already in the
		// view tree.
		setFontSize(context);
	}

	/**
	 * Finds the internal day, month and year spinners by system id names. If a spinner is missing
	 * or has a different structure, the exception is logged and the default styling stays.
	 */
	private void setFontSize(Context context) {
		try {
			ViewGroup daySpinner, monthSpinner, yearSpinner;
			// A spinner that is not found comes back null, and the first call on it throws into
			// the catch below.
			daySpinner = datePicker.findViewById(Resources.getSystem()
					.getIdentifier("day", "id", "android"));
			monthSpinner = datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id",
					"android"));
			yearSpinner = datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id",
					"android"));
			// The first child of each spinner is expected to be its input EditText.
			EditText dayEditText = (EditText) daySpinner.getChildAt(0);
			EditText monthEditText = (EditText) monthSpinner.getChildAt(0);
			EditText yearEditText = (EditText) yearSpinner.getChildAt(0);
			// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep
			// it from being scaled a second time.
			dayEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.t_16));
			monthEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.t_16));
			yearEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.t_16));

			// The casts assume each spinner is a NumberPicker; otherwise the outer catch handles
			// it.
			recolorPicker((NumberPicker) daySpinner);
			recolorPicker((NumberPicker) monthSpinner);
			recolorPicker((NumberPicker) yearSpinner);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recolorPicker(NumberPicker np) {

		// Every child is cast to EditText, so any other child type throws a ClassCastException
		// that these catches do not handle.
		final int count = np.getChildCount();
		// The same colour serves the wheel paint and the input text.
		final int color = Color.BLACK;

		for (int i = 0; i < count; i++) {
			final View child = np.getChildAt(i);

			try {
				// The selector wheel paint is private, so it is reached by reflection
				Field selectorWheelPaintField = np.getClass().getDeclaredField("mSelectorWheelPaint");
				selectorWheelPaintField.setAccessible(true);
				((Paint) selectorWheelPaintField.get(np)).setColor(color);

				((EditText) child).setTextColor(color);
				// invalidate makes the picker redraw with the new paint colour.
				np.invalidate();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// "No" falls through to cancel() without a callback; any other view returns and leaves the
		// dialog open.
		if (view == noButton) {
		} else if (view == yesButton) {
			if (listener != null) {
				// The arguments go day, month, year, in the constructor's order rather than the
				// order updateDate takes.
				listener.onDateSet(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
			}
		} else
			return;
		cancel();
	}

	/**
	 * Called only from Yes; No and any other way of cancelling the dialog report nothing.
	 */
	public interface DateSelectListener {
		public void onDateSet(int dayOfMonth, int monthOfYear, int year);
	}
}
