/*
 * Writes a list of entities through one ORMLite DAO inside one callBatchTasks call, inserting new
 * rows and updating rows whose id already exists; build it with the DAO and items, then call
 * execute.
 */
package com.zalmefen.connect.dbhandlers;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.concurrent.Callable;

public class BatchSaveTask {

	private final RuntimeExceptionDao<Object, Integer> dao;
	private final List<Object> items;
	private final Class<?> entityClass;

	public BatchSaveTask(final RuntimeExceptionDao<Object, Integer> dao,
			final List<Object> items, final Class<?> clazz) {
		this.dao = dao;
		this.items = items;
		this.entityClass = clazz;
	}

	public void execute() {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() {
					for (Object item : items) {
						// createOrUpdate decides per item: insert when no row has its id, update
						// otherwise.
						dao.createOrUpdate(item);
					}
					return null;
				}
			});
		} catch (Exception e) {
			// The exception is printed and swallowed, so callers cannot tell whether the save
			// succeeded.
			e.printStackTrace();
		}
	}
}
