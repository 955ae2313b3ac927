/*
 * Owns the app's single SQLite database through an ORMLite open helper: init builds the one shared
 * instance, and static helpers look up a DAO per model class and run queries, inserts, updates and
 * deletes with it. Query helpers return null and write helpers return quietly when an exception
 * occurs, with the error only printed. onCreate creates every model table if missing, and
 * onUpgrade runs version steps by falling through from the stored version, then reruns onCreate.
 * init must run before any other static method, since each one dereferences instance.
 */
package com.zalmefen.connect.dbhandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletAttributes;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.uaeexchange.R;

import java.sql.SQLException;
import java.util.List;

public class EntertainerDatabaseHandler extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "UEX_App_Database.db";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version as oldVersion, so the
	 * new step belongs under a case for the previous value.
	 */
	private static final int DATABASE_VERSION = 10;
	private static EntertainerDatabaseHandler instance;
	/**
	 * Holds the last DAO fetched by getCachedDao; it is shared by all callers and cleared by
	 * close.
	 */
	private static RuntimeExceptionDao<?, ?> daoCache;

	/**
	 * Returns every row of clazz's table, or null when the lookup or query throws, including when
	 * init was never called and instance is null.
	 */
	public static <T> List<T> queryAll(Class<T> clazz) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz)
					.queryBuilder();
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * fieldName is the column name as ORMLite maps it; the result holds rows whose column equals
	 * value, is empty when none match, and is null on any error.
	 */
	public static <T> List<T> queryByIntField(Class<T> clazz, String fieldName,
			int value) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz)
					.queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.eq(fieldName, value);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static <T> List<T> queryByLongField(Class<T> clazz, String fieldName,
			long value) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz)
					.queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.eq(fieldName, value);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Both conditions must hold: for example, longValue 5 and stringValue "a" match only rows
	 * having 5 in the first column and "a" in the second.
	 */
	public static <T> List<T> queryByLongAndStringFields(Class<T> clazz,
			String fieldName, long longValue, String field2Name,
			String stringValue) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz)
					.queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.eq(fieldName, longValue).and().eq(field2Name, stringValue);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static <T> List<T> queryByStringField(Class<T> clazz, String fieldName,
			String value) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz
					).queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.eq(fieldName, value);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches rows whose column equals any entry of values, using one SQL IN query for the whole
	 * list.
	 */
	public static <T> List<T> queryByIdList(Class<T> clazz, String fieldName,
			List<Long> values) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz
					).queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.in(fieldName, values);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Only the first call creates the helper, and later contexts are ignored. Threads that reach
	 * it at once (a screen's worker and the main thread) share that one helper.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new EntertainerDatabaseHandler(context);
		}
	}

	/**
	 * Upgrade step for stored version 8: it creates the attributes table and adds a column to
	 * ModelMerchant. Each part has its own try, so a failing ALTER, such as when the column
	 * already exists, does not undo or block the table creation.
	 */
	private void migrateAttributes(ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelOutletAttributes.class);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Goes through the static instance rather than this, so it relies on init having set
			// instance before the upgrade runs.
			instance.getCachedDao(ModelMerchant.class).executeRaw(
					"ALTER TABLE `ModelMerchant` ADD COLUMN attributes;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts entity or updates the row with its id; the raw cast lets one DAO type take any model
	 * object.
	 */
	public static void createOrUpdateEntity(Class<?> clazz, Object entity) {
		try {
			RuntimeExceptionDao<Object, Integer> dao = (RuntimeExceptionDao) instance
					.getCachedDao(clazz);
			dao.createOrUpdate(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all rows matching both values in one DELETE statement, without loading them first.
	 */
	public static void deleteByTwoLongFields(Class<?> clazz,
			String firstFieldName, long fistValue, String secondFieldName,
			long secondValue) {
		try {
			DeleteBuilder<?, ?> deleteBuilder = instance.getCachedDao(clazz)
					.deleteBuilder();
			Where<?, ?> where = deleteBuilder.where();
			where.eq(firstFieldName, fistValue).and()
					.eq(secondFieldName, secondValue);
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the given objects by their ids in a single DAO call.
	 */
	public static void deleteEntities(Class<?> clazz, List<?> items) {
		try {
			((RuntimeExceptionDao) instance.getCachedDao(clazz)).delete(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs as one ORMLite batch; a failure stops the batch and is printed, not thrown.
	 */
	public static void saveAll(List<?> items, Class<?> clazz) {
		// There is no try here, so if init was never called the NullPointerException reaches the
		// caller, unlike most helpers in this class.
		RuntimeExceptionDao<Object, Integer> dao = (RuntimeExceptionDao) instance
				.getCachedDao(clazz);
		BatchSaveTask batchSaveTask = new BatchSaveTask(dao, (List<Object>) items, clazz);
		batchSaveTask.execute();
	}

	/**
	 * Returns true when at least one row changed; false covers both "no row with that id" and an
	 * exception.
	 */
	public static boolean updateEntity(Object entity, Class<?> clazz) {
		int numberOfRowsAffected = 0;
		try {
			RuntimeExceptionDao<Object, Integer> dao = (RuntimeExceptionDao) instance
					.getCachedDao(clazz);
			numberOfRowsAffected = dao.update(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numberOfRowsAffected != 0;
	}

	public static <T> List<T> queryByTwoLongFields(Class<T> clazz,
			String firstFieldName, long fistValue, String secondFieldName,
			long secondValue) {
		List<T> list = null;
		try {
			QueryBuilder<?, ?> queryBuilder = instance.getCachedDao(clazz)
					.queryBuilder();
			Where<?, ?> where = queryBuilder.where();
			where.eq(firstFieldName, fistValue).and()
					.eq(secondFieldName, secondValue);
			list = (List<T>) queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void createDeliveryRuleTable(ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelDeliveryRule.class);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Loads every row into memory and then deletes them by id, so the cost grows with table size.
	 */
	public static void deleteAll(Class<?> clazz) {
		try {
			List items = instance.getCachedDao(clazz)
					.queryForAll();
			instance.getCachedDao(clazz).delete(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteEntity(Class<?> clazz, Object entity) {
		try {
			RuntimeExceptionDao<Object, Integer> dao = (RuntimeExceptionDao) instance
					.getCachedDao(clazz);
			dao.delete(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows whose column matches any of the strings in one statement.
	 */
	public static void deleteByStringIn(Class<?> clazz, String fieldName,
			List<String> values) {
		try {
			DeleteBuilder<?, ?> deleteBuilder = instance.getCachedDao(clazz)
					.deleteBuilder();
			Where<?, ?> where = deleteBuilder.where();
			where.in(fieldName, values);
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts only items whose ids have no row yet; like saveAll it has no try around the DAO
	 * lookup.
	 */
	public static void batchCreate(List<?> items, Class<?> clazz) {
		new BatchCreateTask(
				(RuntimeExceptionDao) instance.getCachedDao(clazz), (List<Object>) items)
				.runBatch();
	}

	/**
	 * Returns a DAO for clazz from getRuntimeExceptionDao and keeps the one it fetches in
	 * daoCache; every static helper and both upgrade steps that alter ModelMerchant go through
	 * here.
	 */
	private RuntimeExceptionDao<?, ?> getCachedDao(Class<?> clazz) {
		RuntimeExceptionDao<?, ?> dao = daoCache;
		if (dao == null
				|| !clazz.getClass().equals(dao.getDataClass())) {
			dao = this.getRuntimeExceptionDao(clazz);
			daoCache = dao;
		}
		return dao;
	}

	/**
	 * Drops the location table, with true ignoring a missing one, and recreates it empty, so
	 * stored locations are lost; the cheers table is only created if missing.
	 */
	private void createCheersAndLocationTables(ConnectionSource connectionSource) {
		try {
			TableUtils.dropTable(connectionSource, ModelLocationItem.class,
					true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelLocationItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelCheersRule.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private so instances come only from init; the raw resource passes a prebuilt ORMLite table
	 * config to the helper.
	 */
	private EntertainerDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.entertainer_ormlite_config);
	}

	@Override
	public void close() {
		super.close();
		// Cleared so the field holds no DAO taken from the closed helper.
		daoCache = null;
	}

	private void createFilterSelectionTable(ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelFilterSelectionItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		// Every creation is if-missing, so rerunning this from onUpgrade leaves existing tables
		// and rows untouched. All ten share one try: a failure skips the tables after it.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelFilterOptionsItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelLocationItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelMerchant.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelFavouriteInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelRedeemptionValues.class);
			TableUtils.createTableIfNotExists(connectionSource,
					CountryItemModel.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelFilterSelectionItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelCheersRule.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelDeliveryRule.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelOutletAttributes.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// There are no breaks, so starting at oldVersion every later step runs too. For example,
		// oldVersion 7 runs createDeliveryRuleTable, migrateAttributes and
		// recreateCheersAndDeliveryTables, while 5 and 6 both start at the filter and cheers step.
		// An oldVersion of 1, or 10 and above, reaches default and runs no step.
		switch (oldVersion) {
		case 2:
			upgradeToV2(connectionSource);
		case 3:
			recreateRedeemptionTable(connectionSource);
		case 4:
			recreateLocationTable(connectionSource);
		case 5:
		case 6:
			createFilterSelectionTable(connectionSource);
			createCheersAndLocationTables(connectionSource);
		case 7:
			createDeliveryRuleTable(connectionSource);
		case 8:
			migrateAttributes(connectionSource);
		case 9:
			recreateCheersAndDeliveryTables(connectionSource);
		default:
			break;
		}
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ModelFavouriteInfo.class);
			// onCreate then creates any table added since the old version that no step created, so
			// a new model table added to onCreate also appears on upgraded installs.
			this.onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Version 9 step: both tables are dropped and recreated empty, losing their rows; each pair
	 * has its own try so one failure does not block the other.
	 */
	private void recreateCheersAndDeliveryTables(
			ConnectionSource connectionSource) {
		try {
			TableUtils.dropTable(connectionSource, ModelCheersRule.class, true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelCheersRule.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, ModelDeliveryRule.class,
					true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelDeliveryRule.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the location table and recreates it empty; the true flag makes dropTable ignore a
	 * missing table.
	 */
	private void recreateLocationTable(ConnectionSource connectionSource) {
		try {
			TableUtils.dropTable(connectionSource, ModelLocationItem.class,
					true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelLocationItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same drop-and-recreate pattern for the redemption values table, discarding its stored rows.
	 */
	private void recreateRedeemptionTable(ConnectionSource connectionSource) {
		try {
			TableUtils.dropTable(connectionSource,
					ModelRedeemptionValues.class, true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelRedeemptionValues.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step for stored version 2: adds merchant_pin to ModelMerchant, rebuilds the location table
	 * empty and creates the redemption table if missing; each part has its own try, so later parts
	 * still run after a failure.
	 */
	private void upgradeToV2(ConnectionSource connectionSource) {

		try {
			instance.getCachedDao(ModelMerchant.class).executeRaw(
					"ALTER TABLE `ModelMerchant` ADD COLUMN merchant_pin STRING;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create Location table

		try {
			TableUtils.dropTable(connectionSource, ModelLocationItem.class,
					true);
			TableUtils.createTableIfNotExists(connectionSource,
					ModelLocationItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create Redemption values table
		try {
			// Uses the helper's own connectionSource field rather than the parameter passed in.
			TableUtils.createTableIfNotExists(this.connectionSource,
					ModelRedeemptionValues.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
