/*
 * Fetches the user profile on a worker thread and stores it through UserPrefs. run posts message 0
 * and then issues the ApiRequests call. The response callback posts the profile data as the
 * message obj, or an empty message 1 when the response is null. The handler saves the profile and
 * calls onFinish, or calls onStart for message 0.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelUserProfileResponce;

public class ProfileThread extends Thread {

    private Context context;
    private ThreadCallbacks callback;
    /**
     * The Handler binds to the looper of the constructing thread, so saving and the callbacks run
     * on that thread.
     */
    private Handler handler = new Handler(new ProfileMessageCallback());

    @Override
    public void run() {
        handler.sendEmptyMessage(0);
        fetchProfile();
    }

    private class ProfileMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // The profile message is posted with the default what of 0, so the obj type is checked
            // before the what value to tell it apart from the start message.
            if((msg.obj != null) && (msg.obj instanceof ModelUserProfileResponce.ModelUserProfile)){
                UserPrefs.saveUserProfile((ModelUserProfileResponce.ModelUserProfile) msg.obj, context);
                if(callback == null)
                     return true;
            }else{
                // A profile response whose data is null also arrives as what 0 with no obj, and is
                // handled like the start message.
                if(msg.what == 0) {
                    if (callback != null) {
                        callback.onStart(context);
                        return true;
                    }
                }
                if(callback == null)
                    return true;

            }

            // Reached after a saved profile or after message 1, so onFinish runs for both success
            // and a null response.
            callback.onFinish(context);
            return true;
        }
    }

    public ProfileThread(Context context, ThreadCallbacks callback) {
        this.context = context;
        this.callback = callback;
    }

    private void fetchProfile() {
        Logger.error("doProfileCall");
        ApiRequests.fetchUserProfile(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                if(response != null) {
                    ModelUserProfileResponce temp = (ModelUserProfileResponce) response;
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = temp.getData();
                        handler.sendMessage(message);
                    }
                }else{
                    if(handler != null){
                        //excute the oncomplete block as an error happen
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }
}
