/*
 * Runs ThreadCallbacks hooks on a worker thread and reports start and end through a Handler. The
 * worker calls onPrepare, onFinishWithData and onExecute in that order, between messages 0 and 1.
 * The handler maps 0 to onStart and onPrepareWithData, and 1 to onFinish and onStartWithData. Any
 * other what value goes to onMessage.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class LifecycleThread  extends Thread {
	
	private Context context;
	private Object data;
	private ThreadCallbacks callback;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, so the message
	 * hooks run there and not on the worker.
	 */
	private Handler handler =  new Handler(new LifecycleMessageCallback());
	
	public LifecycleThread(Context context, ThreadCallbacks callback){
		
		this.context = context;
		this.callback = callback;
	}

	public LifecycleThread(Context context, Object data, ThreadCallbacks callback){
		this(context, callback);
		this.data = data;
	}
	
	@Override
	public void run() {
		
		handler.sendEmptyMessage(0);
		callback.onPrepare(context);
		callback.onFinishWithData(context, data);
		// onExecute receives the handler, so it can post its own messages, and any what other than
		// 0 or 1 reaches onMessage.
		callback.onExecute(context, data, handler);
		handler.sendEmptyMessage(1);
	}
	
	private class LifecycleMessageCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == 0) {
				
				Logger.debug("Started:", "=" + msg.what);
				
				callback.onStart(context);
				callback.onPrepareWithData(context, data);
				
			} else if(msg.what == 1){
				
				Logger.debug("Done:", "=" + msg.what);
				callback.onFinish(context);
				callback.onStartWithData(context, data);
				
			} else {
				
				callback.onMessage(context, msg);
			}
			
			return true;
		}
	}
}
