/*
 * Lists outlets in a dialog and hands the tapped outlet's name and position back to a listener.
 * The constructor stores its arguments, then setUpViews builds an OtherOutletAdapter over the list
 * with the current selection, sets the title and shows how many rows there are. A row tap reports
 * the choice and dismisses the dialog; the cancel button only dismisses it.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.OtherOutletAdapter;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.R;

import java.util.List;
import java.util.Locale;

public class OtherLocationsDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Name of the current outlet, passed to the adapter; may be null.
     */
    private String selectedLocation;

    private Button cancelButton;
    List<ModelOutletItem> outlets;
    private Context context;
    private String title;
    private OnLocationSelectedListener listener;


    public OtherLocationsDialog(Context context, String selectedLocation, List<ModelOutletItem> outlets,String title,OnLocationSelectedListener listener) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.layout_popup_other_locations);
        this.listener = listener;
        this.context = context;
        this.selectedLocation = selectedLocation;
        this.outlets = outlets;
        this.title = title;

        setUpViews();
    }

    private void setUpViews() {

        ListView listView = findViewById(R.id.listview_other_locations);

        OtherOutletAdapter adapter;
        // A null selection is replaced before it reaches the adapter, so the adapter never
        // receives null.
        if (selectedLocation != null) {
            adapter = new OtherOutletAdapter(context, outlets, selectedLocation);
        } else {
            adapter = new OtherOutletAdapter(context, outlets, "");
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((TextView)findViewById(R.id.tv_dialoge_title)).setText(title);
        cancelButton = findViewById(R.id.btn_diloge_cancal);
        cancelButton.setOnClickListener(this);

        TextView count = findViewById(R.id.tv_count_location);
        // The count comes from the adapter rather than the list, so it matches the rows actually
        // shown.
        count.setText(String.format(Locale.getDefault(), "%d %s", adapter.getCount(), getContext().getResources().getString(R.string.outlets)));
    }

    @Override
    public void onClick(View view) {
        // Compared by identity with the stored button, so only that exact view closes the dialog.
        if(view == cancelButton){
            // Uses dismiss rather than cancel, so a cancel listener set on this dialog is not
            // triggered.
            OtherLocationsDialog.this.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, a tap does nothing and the dialog stays open.
        if(listener!=null){
            // The row position indexes outlets directly, so the adapter must show the list in
            // order with no extra rows.
            listener.onLocationSelected(outlets.get(position).getName(),position);
            OtherLocationsDialog.this.dismiss();
        }
    }

    public interface OnLocationSelectedListener{
        void onLocationSelected(String location,int position);
    }
}
