/*
 * Creates the fastlink table, one row per catid, and wraps update and insert over it; queries and
 * deletes come from AbstractTable. loadTable must run first, since it sets the tableName and db
 * fields the other methods read.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 快捷链接表
 * 
 * 描述： 文件包括StrategyTable,FastLinkTable对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class FastLinkTable extends AbstractTable {

	/**
	 * This class logs under the tag StrategyTable, so its create and insert-failure messages
	 * appear under that tag.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "StrategyTable";

	protected FastLinkTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		db.execSQL("create table IF NOT EXISTS fastlink ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_CATID + " text unique,"
				+ DBConst.COLUMN_URL + " text,"
				+ DBConst.COLUMN_CATNAME + " text,"
				+ DBConst.COLUMN_THUMB + " text,"
				+ DBConst.COLUMN_MODELID + " text,"
				+ DBConst.COLUMN_STYLE + " text,"
				+ DBConst.COLUMN_TYPE + " text" + ")");
		MyLog.d(TAG, "fastlink db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// A catid already present aborts the insert; the exception is logged and 0 returned,
			// otherwise the new _id.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			MyLog.e(TAG, "insert exception");
		}

		return rtn;
	}

}
