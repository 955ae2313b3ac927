/*
 * Empty hooks that the worker thread classes here call for start, finish, preparation, execution
 * and messages. Subclasses override only the events they need.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ThreadCallbacks {

	public void onStart(Context context) {
	}
	
	public void onStartWithData(Context context, Object data){
	}

	public void onFinish(Context context) {
	}
	
	public void onFinishWithData(Context context, Object data){
	}
	
	public void onPrepare(Context context) {
	}
	
	public void onPrepareWithData(Context context, Object data){
	}

	public void onExecute(Context context, Object data, Handler handler) {
	}
	
	public void onMessage(Context context, Message message) { 
	}
	
}
