/*
 * Creates the bbsforum table, one row per tid, and wraps update, insert and a full clear over it;
 * queries and deletes come from AbstractTable. loadTable must be called first, since it sets the
 * tableName and db fields every other method reads. Its columns match bbsdetail's except that tid
 * rather than pid is unique and rid is text.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 贴子列表表
 * 
 * 描述： 文件包括Attachments,Bbsdetail,Bbsforum对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class BBSForumTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "BBSForumTable";

	protected BBSForumTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		db.execSQL("create table IF NOT EXISTS bbsforum ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_TID + " text unique,"
				+ DBConst.COLUMN_PID + " text,"
				+ DBConst.COLUMN_RID + " text,"
				+ DBConst.COLUMN_FIRST + " text,"
				+ "readperm text,"
				+ DBConst.COLUMN_AUTHOR + " text,"
				+ DBConst.COLUMN_AUTHORID + " text,"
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
		MyLog.d(TAG, "bbsforum db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		// Returns the number of rows changed; a null where updates every row.
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// A repeated tid makes SQLite abort the insert; the SQLiteConstraintException is
			// swallowed and 0 returned, so 0 means nothing was stored.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}
	
	/**
	 * 清空列表用来刷新
	 */
	public void clear() {
		// A null where clause deletes every row; the deleted count is discarded.
		delete(null, null);
	}
}
