/*
 * Creates the strategy table, one row per catid with seventeen text columns besides _id, and wraps
 * update and insert over it; queries and deletes come from AbstractTable. loadTable must be called
 * first because it sets the tableName and db fields every other method reads.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 策略表
 * 
 * 描述： 文件包括StrategyTable,FastLinkTable对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class StrategyTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "StrategyTable";

	protected StrategyTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		// IF NOT EXISTS leaves an existing strategy table unchanged, so columns added to this
		// statement are missing from a database created earlier.
		db.execSQL("create table IF NOT EXISTS strategy ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_CATID + " text unique,"
				+ DBConst.COLUMN_PARENTID + " text,"
				+ DBConst.COLUMN_ARRPARENTID + " text,"
				+ DBConst.COLUMN_CHILD + " text,"
				+ DBConst.COLUMN_ARRCHILD + " text,"
				+ DBConst.COLUMN_CATNAME + " text,"
				+ DBConst.COLUMN_TYPE + " text,"
				+ DBConst.COLUMN_MODEID + " text,"
				+ DBConst.COLUMN_SITEID + " text,"
				+ DBConst.COLUMN_MODULE + " text,"
				+ DBConst.COLUMN_STYLE + " text,"
				+ DBConst.COLUMN_IMAGE + " text,"
				+ DBConst.COLUMN_DESCRIPTION + " text,"
				+ DBConst.COLUMN_CONTYPE + " text,"
				+ DBConst.COLUMN_CONSTYLE + " text,"
				+ DBConst.COLUMN_URL + " text,"
				+ DBConst.COLUMN_FLAG + " text" + ")");
		MyLog.d(TAG, "strategy db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// A catid already present makes SQLite abort; the exception is logged and rtn stays 0,
			// otherwise it holds the new _id.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			MyLog.e(TAG, "insert exception");
		}

		return rtn;
	}

}
