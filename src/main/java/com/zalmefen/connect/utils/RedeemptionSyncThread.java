/*
 * Uploads locally stored redemption records to the server and deletes the ones the server
 * confirms. run posts message 0, performs the sync, then posts 1, and the handler turns these into
 * onStart and onFinish. All rows of ModelRedeemptionValues are read from
 * EntertainerDatabaseHandler and submitted in one request. Codes returned in the response are
 * deleted from the table, and a local broadcast tells listeners that the data changed.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.uaeexchange.AppClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemptionSyncThread extends Thread {

    private Context context;
    private ThreadCallbacks callback;
    private List<ModelRedeemptionValues> redemptionValues;
    /**
     * Bound to the looper of the thread that constructs this object, so onStart and onFinish run
     * on that thread.
     */
    private Handler handler = new Handler(new RedeemptionMessageCallback());


    @Override
    public void run() {
        handler.sendEmptyMessage(0);
        syncRedemptionValues();
        handler.sendEmptyMessage(1);
    }

    private class RedeemptionMessageCallback implements Handler.Callback {


        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 means start, and every other value is treated as finish.
            if(msg.what == 0) {
                if (callback != null)
                    callback.onStart(context);
            }else{
                if (callback != null)
                    callback.onFinish(context);
            }
            return true;
        }
    }

    public RedeemptionSyncThread(Context context, ThreadCallbacks callback) {
        this.context = context;
        this.callback = callback;
        Logger.error("Sync Call");
    }


    /**
     * This method is used to sync data back to the server
     * */
    private void syncRedemptionValues() {


        // The database handler is initialised with the application context before each query and
        // delete.
        EntertainerDatabaseHandler.init(AppClass.getAppContext());
        //Read record from the table
        List rec = EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class);
        // The first element is checked for the expected type before the list is cast. The list is
        // then read by a second queryAll, and the field stays null when the table is empty.
        if (rec != null && rec.size() > 0 && rec.get(0) instanceof ModelRedeemptionValues) {
            redemptionValues = (List<ModelRedeemptionValues>) EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class);
        }

        //Check if record exist
        if (redemptionValues != null && redemptionValues.size() > 0) {
            //ALL records at once
            ApiRequests.submitRedemption(redemptionValues, new RequestCallback() {

                @Override
                public void requestCompleted(String response) {


                    try {
                        JSONObject jResult = new JSONObject(response);
                        // The records are deleted only when the success field reads "true". Any
                        // other value leaves every row in the table for the next sync, and no
                        // broadcast is sent.
                        if (jResult.getString("success").equals("true")) {
                            EntertainerDatabaseHandler.init(AppClass.getAppContext());
                            //Extract the redemption codes and remove them from the table
                            List<String> codes = new ArrayList<String>();
                            //general exception handling because of the server response
                            JSONObject dataObj = jResult.getJSONObject("data");
                            // The server may send the codes either as a JSON array or as an object
                            // keyed by index.
                            Object obj = dataObj.get("redemption_codes");
                             if (obj instanceof JSONArray) {
                                JSONArray rcodes = (JSONArray) obj;
                                 for (int i = 0; i < rcodes.length(); i++) {
                                     codes.add(rcodes.getString(i));
                                 }
                             } else if (obj instanceof JSONObject) {
                                 //Codes keyed by consecutive indices starting at 0
                                 int i = 0;
                                 JSONObject jobj = (JSONObject) obj;
                                 int k = 1;
                                 // k stays one ahead of each found index, so the loop stops at the
                                 // first missing key. For example, keys "0", "1" and "3" collect
                                 // only the first two codes, because i reaches 3 when k is 3.
                                 while (i < k) {
                                     if (jobj.has("" + i)) {
                                         k++;
                                         String r = jobj.getString("" + i);
                                         codes.add(r);
                                     }
                                     i++;
                                 }
                             }
                            // Rows whose reference-number column matches a returned code are
                            // removed, and rows the server did not list stay stored.
                            EntertainerDatabaseHandler.deleteByStringIn(ModelRedeemptionValues.class, ModelRedeemptionValues.getRefNoColumnName(), codes);
                            //Notify data has been updated
                            Intent mIntent = new Intent("com.zalmefen.UEX.merchent.update");
                            // Listeners registered for this action with LocalBroadcastManager are
                            // told that the stored records changed.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                        }

                    } catch (Exception e) {
                        // When the response cannot be parsed or a key is missing, no rows are
                        // deleted, but the update broadcast is still sent.
                        try {
                            //Send the broadCast
                            Intent mIntent = new Intent("com.zalmefen.UEX.merchent.update");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                        }catch (Exception exc){
                            exc.printStackTrace();
                        }
                        e.printStackTrace();

                    }

                }

                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                    // An error response is logged and then passed to the default RequestCallback
                    // handling.
                    Logger.error("hitRedeemtionSyncApi" +error);
                    super.requestEndedWithErrorResponce(error);
                }

                // A network error is ignored, so the records stay stored for a later sync.
                @Override
                public void requestEndedWithError(VolleyError error) {

                }

            });
        }
    }
}
