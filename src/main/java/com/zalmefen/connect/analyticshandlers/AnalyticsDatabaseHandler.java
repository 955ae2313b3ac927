/*
 * Stores analytics sessions and events in a local SQLite database through ORMLite, behind one
 * shared helper created by intialiseDBOBject or getInstance. The static add, update, count, query
 * and delete methods all go through dbHandler and getAnalyticsDataDao, so the helper must be
 * created before any of them runs; the event tasks call intialiseDBOBject first for this reason.
 * Each data operation catches its own exceptions and returns a neutral value (false, 0 or null)
 * instead of throwing.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmefen.connect.models.AnalyticsEventDataModel;
import com.zalmefen.connect.models.AnalyticsSessionDataModel;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.R;

import java.sql.SQLException;
import java.util.List;

public class AnalyticsDatabaseHandler extends OrmLiteSqliteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared helper that the static data methods use without checking it; while it is still null,
	 * their calls end in the caught exception path and return the neutral value.
	 */
	private static AnalyticsDatabaseHandler dbHandler;
	// Dao's to handle save operations
	private static RuntimeExceptionDao<?, ?> analyticsRuntimeDao = null;

	private AnalyticsDatabaseHandler(Context context) {
		// Opens UEX_Analytics.db at DATABASE_VERSION; the raw resource passed last is the ORMLite
		// table config file used when DAOs are built.
		super(context, "UEX_Analytics.db", null, DATABASE_VERSION, R.raw.analytics_database_configs);
	}

	static boolean addAnalyticObject(Object mObject, Class<?> modelClass) {
		int isObjectCreated = 0;
		try {
			// create returns the number of rows inserted, so a stored row gives 1; an exception
			// leaves 0 and the method returns false.
			isObjectCreated = ((RuntimeExceptionDao<Object, ?>) dbHandler.getAnalyticsDataDao(modelClass)).create(mObject);
		} catch (Exception e) {
			Logger.error(e.toString());
		}

		return isObjectCreated != 0 ? true : false;
	}

	private RuntimeExceptionDao<?, ?> getAnalyticsDataDao(Class<?> modelClass) {
		RuntimeExceptionDao<?, ?> dao = analyticsRuntimeDao;
		// A DAO is requested from ORMLite whenever no DAO is stored or the class test does not
		// match, and the result replaces analyticsRuntimeDao.
		if (dao == null || (!(modelClass.getClass().equals(dao.getDataClass()))))
			analyticsRuntimeDao = dao = getRuntimeExceptionDao(modelClass);
		return dao;
	}

	static long getEventsEntriesCounts(Class<?> modelClass) {
		long counts = 0;
		try {
			counts = dbHandler.getAnalyticsDataDao(modelClass).countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}

	static Object getFirstAddedObject(Class<?> modelClass) {
		Object firstItem = null;
		try {
			QueryBuilder<?, ?> query = dbHandler.getAnalyticsDataDao(modelClass).queryBuilder();
			// Limit 1 with no ordering takes the first row the query yields; the sync task treats
			// that row as the oldest session.
			query.limit(1L);
			List<?> list = query.query();
			if (list != null && list.size() > 0) {
				firstItem = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstItem;
	}

	public static RuntimeExceptionDao<?, ?> getInitialsedAnalyticsDataDao() {
		return analyticsRuntimeDao;
	}

	public static AnalyticsDatabaseHandler getInstance(Context context) {
		if (dbHandler == null)
			intialiseDBOBject(context);
		return dbHandler;
	}

	static Object getLastAddedObject(Class<?> modelClass, String fieldName) {
		Object lastItem = null;
		try {
			QueryBuilder<?, ?> query = dbHandler.getAnalyticsDataDao(modelClass).queryBuilder();
			query.limit(1L);
			// Descending order on fieldName with limit 1 gives the row with the largest value,
			// e.g. of ids 3, 7 and 5 it returns 7.
			query.orderBy(fieldName, false);
			List<?> list = query.query();
			if (list != null && list.size() > 0) {
				lastItem = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastItem;
	}

	public static List<?> getObjectsByID(Class<?> modelClass, String columnName, int idValue) {
		// Stays null if the query fails, so callers get null on error and an empty list when no
		// rows match.
		List<?> mList = null;
		try {
			QueryBuilder<?, ?> orderQuery = dbHandler.getAnalyticsDataDao(modelClass).queryBuilder();
			Where<?, ?> where = orderQuery.where();
			where.eq(columnName, idValue);
			mList = orderQuery.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	static void intialiseDBOBject(Context context) {
		// Repeated calls keep the first helper, so every caller shares one database connection.
		if (dbHandler == null)
			dbHandler = new AnalyticsDatabaseHandler(context);
	}

	static void removeItems(Class<?> modelClass, String idColumn, int fieldValue) {
		try {
			DeleteBuilder<?, ?> deleteBuilder = dbHandler.getAnalyticsDataDao(modelClass).deleteBuilder();
			// Deletes every row whose idColumn equals fieldValue, not just one.
			deleteBuilder.where().eq(idColumn, fieldValue);
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean updateAnalyticObject(Object mObject, Class<?> modelClass) {
		int isObjectCreated = 0;
		try {
			// update returns the rows changed; 0, from no matching id or an exception, gives
			// false.
			isObjectCreated = ((RuntimeExceptionDao<Object, ?>) dbHandler.getAnalyticsDataDao(modelClass)).update(mObject);
		} catch (Exception e) {
			Logger.error(e.toString());
		}

		return isObjectCreated != 0 ? true : false;
	}

	@Override
	public void close() {
		super.close();
		// After close, getInitialsedAnalyticsDataDao returns null until a data method fetches a
		// DAO again.
		analyticsRuntimeDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Runs once when the database file is first created, creating the session and event
			// tables.
			TableUtils.createTable(connectionSource, AnalyticsSessionDataModel.class);
			TableUtils.createTable(connectionSource, AnalyticsEventDataModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// In case of change in database of next version of application,
			// please increase the value of
			// DATABASE_VERSION variable, then this method will be invoked
			// automatically. Developer needs to handle the
			// upgradation logic here, i.e. to create a new table or a new
			// column to an existing table, take a back up of
			// existing database etc.

			TableUtils.dropTable(connectionSource, AnalyticsSessionDataModel.class, true);
			TableUtils.dropTable(connectionSource, AnalyticsEventDataModel.class, true);
			// Any version change drops both tables and recreates them empty, so unsent sessions
			// and events are discarded.
			onCreate(database, connectionSource);

		} catch (java.sql.SQLException e) {
			// Unlike the data methods, upgrade failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
