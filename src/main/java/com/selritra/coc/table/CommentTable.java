/*
 * Creates the comment table and wraps update and insert over it; queries and deletes come from
 * AbstractTable. loadTable must run before other calls because it stores the tableName and db they
 * use. Rows are keyed by the unique id column, distinct from the local _id, and every other column
 * is stored as text.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 功能： 评论表
 * 
 * 描述： 文件包括Attachments,Bbsdetail,Bbsforum对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class CommentTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "CommentTable";

	protected CommentTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		// Unlike the other tables this one logs nothing after creation; IF NOT EXISTS leaves an
		// existing comment table's columns as they were.
		db.execSQL("create table IF NOT EXISTS comment ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_COMMENTID + " text,"
				+ DBConst.COLUMN_SITEID + " text,"
				+ DBConst.COLUMN_TITLE + " text,"
				+ DBConst.COLUMN_URL + " text,"
				+ "total text,"
				+ "square text,"
				+ "anti text,"
				+ "neutral text,"
				+ "display_type text,"
				+ "tableid text,"
				+ "lastupdate text,"
				+ DBConst.COLUMN_ID + " text UNIQUE,"
				+ DBConst.COLUMN_USERID + " text,"
				+ DBConst.COLUMN_USERNAME + " text,"
				+ DBConst.COLUMN_CREAT_AT + " text,"
				+ DBConst.COLUMN_IP + " text,"
				+ DBConst.COLUMN_STATUS + " text,"
				+ DBConst.COLUMN_CONTENT + " text,"
				+ DBConst.COLUMN_DIRECTION + " text,"
				+ DBConst.COLUMN_SUPPORT + " text,"
				+ DBConst.COLUMN_REPLY + " text,"
				+ DBConst.COLUMN_OPPOSE + " text,"
				+ DBConst.COLUMN_FORMAT_TIME + " text" + ")");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}

	/*插入数据，约束冲突时不插入，返回0*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// A successful insert returns the new _id, for example 1 for the first row in an empty
			// table.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}

}
