/*
 * Creates the bbsdetail table, one row per pid, and wraps update and insert over it; queries and
 * deletes come from AbstractTable. loadTable must be called before any other method, since it sets
 * the tableName and db fields they all read. An insert whose pid already exists is rejected and
 * reported as 0 rather than thrown.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 帖子内容表
 * 
 * 描述： 文件包括Attachments,Bbsdetail,Bbsforum对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class BBSDetailTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "BBSDetailTable";

	protected BBSDetailTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		// IF NOT EXISTS keeps an existing table as it is, so columns added here never reach a
		// database created earlier; rid and dbdateline are int, the rest text.
		db.execSQL("create table IF NOT EXISTS bbsdetail ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_PID + " text unique,"
				+ DBConst.COLUMN_TID + " text,"
				+ DBConst.COLUMN_RID + " int,"
				+ DBConst.COLUMN_FIRST + " text,"
				+ DBConst.COLUMN_AUTHOR + " text,"
				+ DBConst.COLUMN_AUTHORID + " text,"
				+ "readperm text,"
				+ DBConst.COLUMN_SUBJECT + " text,"
				+ DBConst.COLUMN_DATELINE + " text,"
				+ "lastpost text,"
				+ "lastposter text,"
				+ "views text,"
				+ DBConst.COLUMN_REPLIES + " text,"
				+ DBConst.COLUMN_ATTACHMENT + " text,"
				+ DBConst.COLUMN_DBDATELINE + " int,"
				+ "dblastpost text,"
				+ DBConst.COLUMN_THUMB + " text,"
				+ DBConst.COLUMN_SUMMARY + " text,"
				+ DBConst.COLUMN_MESSAGE + " text,"
				+ "anonymous text,"
				+ DBConst.COLUMN_STATUS + " text,"
				+ DBConst.COLUMN_NOTICEAUTHORMSG + " text,"
				+ DBConst.COLUMN_NOTICEAUTHOR + " text,"
				+ DBConst.COLUMN_NOTICETRIMSTR + " text,"
				+ DBConst.COLUMN_REPLYAUTHOR + " text,"
				+ DBConst.COLUMN_USERNAME + " text,"
				+ "adminid text,"
				+ "groupid text,"
				+ "memberstatus text,"
				+ "number text" + ")");
		MyLog.d(TAG, "bbsdetail db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// On success this returns the new rowid, which equals _id because _id is an integer
			// primary key; a clashing pid throws SQLiteConstraintException, caught below, leaving
			// rtn at 0.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}

}
