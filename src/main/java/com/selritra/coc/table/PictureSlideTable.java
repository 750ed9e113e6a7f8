/*
 * Creates the pictureslide table and wraps update and insert over it; queries and deletes come
 * from AbstractTable. loadTable must run first, since it sets the tableName and db fields other
 * methods read.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 功能： 图片表
 * 
 * 描述： 文件包括FavoriteTable,HeadpicTable,PictureSlideTable对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class PictureSlideTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "PictureSlideTable";

	protected PictureSlideTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		// No column besides _id is unique, so rows repeating a catid or id are all kept.
		db.execSQL("create table IF NOT EXISTS pictureslide ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_CATID + " text,"
				+ DBConst.COLUMN_ID + " text,"
				+ DBConst.COLUMN_TITLE + " text,"
				+ DBConst.COLUMN_URL + " text,"
				+ DBConst.COLUMN_ALT + " text" + ")");
	}

	/*更新表格*/
	public int update(ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName, values, where, whereArgs);
	}
	
	/*插入表格*/
	public long insert(ContentValues initialValues) {
		long rtn = 0;
		try {
			// Only a clashing _id supplied in initialValues can trigger the caught constraint
			// exception, giving 0.
			rtn = db.insertWithOnConflict(tableName, null, initialValues,
					SQLiteDatabase.CONFLICT_ABORT);
		} catch (SQLiteConstraintException e) {
			// do nothing?
		}

		return rtn;
	}

}
