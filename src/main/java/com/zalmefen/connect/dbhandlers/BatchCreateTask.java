/*
 * Inserts a list of entities through one ORMLite DAO inside a single callBatchTasks call, so the
 * loop runs as one batch; build it with the DAO and items, then call runBatch.
 */
package com.zalmefen.connect.dbhandlers;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.concurrent.Callable;

public class BatchCreateTask {

	private final RuntimeExceptionDao<Object, Integer> dao;
	private final List<Object> items;

	public BatchCreateTask(final RuntimeExceptionDao<Object, Integer> dao,
			final List<Object> items) {
		this.dao = dao;
		this.items = items;
	}

	public void runBatch() {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() {
					for (Object item : items) {
						// createIfNotExists leaves an item alone when a row with its id already
						// exists, so it inserts without overwriting.
						dao.createIfNotExists(item);
					}
					return null;
				}
			});
		} catch (Exception e) {
			// A failure ends the loop, so later items are not written and the caller gets no
			// signal.
			e.printStackTrace();
		}
	}

}
