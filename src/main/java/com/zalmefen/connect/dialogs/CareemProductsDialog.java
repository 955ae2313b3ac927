/*
 * Lists the time entries of a ride-time response and hands the picked one back, together with the
 * coordinates and address captured at construction. The adapter receives the whole response. A row
 * tap looks the entry up by position, passes it to the listener and then closes the dialog; the
 * cancel button closes it without a callback.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalmefen.connect.adapters.CareemTimeAdapter;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.uaeexchange.R;

public class CareemProductsDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
    private Button cancelButton;
    private ListView productsList;
    private ProductSelectListener listener;
    private CareemTimeAdapter adapter;
    private CareemTimeResponse response;
    private Context context;
    private Double latitude;
    private Double longitude;
    /**
     * Kept only to be passed back unchanged in onItemSelected.
     */
    private String address;
    public CareemProductsDialog(final Context context, CareemTimeResponse response, Double latitude, Double longitude, String address, ProductSelectListener productSelectListener) {
        super(context, R.style.dialog_style_animation);
        this.context = context;
        this.listener = productSelectListener;
        this.response = response;
        this.latitude = latitude;
        this.address = address;
        this.longitude = longitude;
        setContentView(R.layout.dialog_careem_products_display);
        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        productsList = findViewById(R.id.lv_ubers_products);
        adapter = new CareemTimeAdapter(context);
        adapter.setResponse(response);
        productsList.setAdapter(adapter);
        productsList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==cancelButton){
            cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(listener!=null){
            // Position i indexes response.getTimes() directly, so that list must be in the same
            // order as the rows the adapter draws.
            listener.onItemSelected(response.getTimes().get(i), latitude, longitude,address);
        }
        // Closes even when no listener was given, so a row tap always ends the dialog.
        cancel();
    }



    public interface ProductSelectListener {
        void onItemSelected(CareemTimeResponse.CareemTime times, Double latitude, Double longitude,String address);
    }
}
