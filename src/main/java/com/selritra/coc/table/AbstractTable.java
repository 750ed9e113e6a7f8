package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.service.SelritraService;

/**
 * 
 * 功能： table基类, 所有table包括attachments,bbsdetail,bbsforum通过该类提供的方法操作数据库 
 * 
 */
public abstract class AbstractTable {

	/* db对象 */
	protected SelritraService mService;
	/**
	 * Stays null until a subclass's loadTable runs, so every query, insert, update and delete must
	 * come after loadTable.
	 */
	protected SQLiteDatabase db;

	/* table name */
	protected String tableName;

	protected AbstractTable(Context ct) {
		// The context passed in must be a SelritraService, or this cast throws ClassCastException.
		mService = (SelritraService) ct;
	}

	public SQLiteDatabase getAdapter() {
		return db;
	}

	/**
	 * 通过table名查询key对应的数据
	 * 
	 * @param columns
	 *            需要返回的数据字段名
	 * @param selection
	 *            查询条件字段名
	 * @param selectionArgs
	 *            查询条件字段所对应的值
	 * @return 返回符合条件的结果集(cursor)
	 */
	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		// No grouping or having clause is used; a null orderBy leaves the row order to SQLite.
		return db.query(tableName, columns, selection, selectionArgs, null,
				null, orderBy);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String orderBy, int limit) {
		// The limit is passed as text, so limit 20 becomes "20"; there is no check for zero or
		// negative values.
		return db.query(tableName, columns, selection, selectionArgs, null,
				null, orderBy, String.valueOf(limit));
	}

	/**
	 * 删除数据
	 * 
	 * @param where
	 *            条件字段名
	 * @param whereArgs
	 *            条件字段所对应的值
	 * @return 返回结果集
	 */
	public int delete(String where, String[] whereArgs) {
		// A null where deletes every row; the return value is the number of rows removed.
		return db.delete(tableName, where, whereArgs);
	}

	/**
	 * 取等于cursor当前行上想=某个数据列的值（String类型）
	 * 
	 * @param cur
	 *            游标
	 * @param key
	 *            字段名
	 * @return cursor 行上属性为key的值
	 */
	public String getString(Cursor cur, String key) {

		// If key is not a column of the cursor, getColumnIndex returns -1 and this read fails.
		return cur.getString(cur.getColumnIndex(key));
	}

	/**
	 * 取等于cursor当前行上想=某个数据列的值(long类型)
	 * 
	 * @param cur
	 *            游标
	 * @param key
	 *            字段名
	 * @return cursor 行上属性为key的值
	 */
	public long getLong(Cursor cur, String key) {

		// The same missing-column rule as getString applies to this read.
		return cur.getLong(cur.getColumnIndex(key));
	}

	/**
	 * 取等于cursor当前行上想=某个数据列的值(int类型)
	 * 
	 * @param cur
	 *            游标
	 * @param key
	 *            字段名
	 * @return cursor 行上属性为key的值
	 */
	public int getInt(Cursor cur, String key) {

		// The same missing-column rule as getString applies to this read.
		return cur.getInt(cur.getColumnIndex(key));
	}

	public long insert(ContentValues initialValues) {
		// The plain insert returns -1 on failure; subclasses that override it return 0 on a
		// constraint clash instead.
		return db.insert(tableName, null, initialValues);
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}

	// /////////////////////////////////////////////////////////////////////////
	// // interface method ////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * 建表
	 */
	public abstract void loadTable(SQLiteDatabase db, String tablename);

}
