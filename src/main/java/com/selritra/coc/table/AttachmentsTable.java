/*
 * Creates the attachments table and inserts rows into it, with update, query and delete coming
 * from AbstractTable. loadTable must run first because it stores the table name and database
 * handle every other method uses. aid is unique, so inserting an aid already present aborts and
 * insert returns 0.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 附件表
 * 
 * 描述： 文件包括attachments,bbsdetail,bbsforum对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class AttachmentsTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "AttachmentsTable";

	protected AttachmentsTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		// The SQL names the table attachments regardless of tablename, so callers must pass that
		// name or later queries target another table.
		db.execSQL("create table IF NOT EXISTS attachments ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_AID + " text unique,"
				+ DBConst.COLUMN_TID + " text,"
				+ DBConst.COLUMN_PID + " text,"
				+ DBConst.COLUMN_UID + " text,"
				+ DBConst.COLUMN_ATTACHMENT + " text,"
				+ DBConst.COLUMN_DBDATELINE + " int,"
				+ DBConst.COLUMN_URL + " text" + ")");
		MyLog.d(TAG, "attachments db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}

}
