/*
 * Creates the headpic table, one row per name with image, redirect_type and redirect text, and
 * wraps update and insert over it. loadTable must run first, since it sets the tableName and db
 * fields the other methods and inherited queries read.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 功能： 精选表格
 * 描述： 文件包括FavoriteTable,HeadpicTable,PictureSlideTable对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 */
public class HeadPicTable extends AbstractTable {

	/**
	 * Messages from this class are logged under the tag FavoriteTable.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "FavoriteTable";

	protected HeadPicTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		db.execSQL("create table IF NOT EXISTS headpic ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_NAME + " text unique,"
				+ DBConst.COLUMN_IMAGE + " text,"
				+ DBConst.COLUMN_REDIRECT_TYPE + " text,"
				+ DBConst.COLUMN_REDIRECT + " text" + ")");
		MyLog.d(TAG, "headpic db create success");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// A repeated name aborts the insert and yields 0; otherwise the new _id is returned.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}

}
