/*
 * Runnable base that holds a fixed target object for subclasses.
 */
package com.zalmefen.connect.utils;

public abstract class TargetRunnable implements Runnable {
	
	protected final Object target;
	
	protected TargetRunnable(Object target){
		this.target = target;
	}

}
