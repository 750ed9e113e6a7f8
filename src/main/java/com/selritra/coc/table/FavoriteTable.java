/*
 * Keeps a set of catid values in the favorite table: each catid can be stored once, a repeat
 * insert returns 0, and clear empties the table. loadTable must be called first because it sets
 * the tableName and db fields every other method uses.
 */
package com.selritra.coc.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.coc.log.MyLog;

/**
 * 
 * 功能： 关注表
 * 
 * 描述： 文件包括FavoriteTable,HeadpicTable,PictureSlideTable对该基类的继承，用于对各自表的建表，增删改查用其父类方法完成
 * 
 */
public class FavoriteTable extends AbstractTable {

	@SuppressWarnings("unused")
	private static final String TAG = "FavoriteTable";

	protected FavoriteTable(Context ct) {
		super(ct);
	}

	/**
	 * 建表
	 */
	@Override
	public void loadTable(SQLiteDatabase db, String tablename) {

		tableName = tablename;
		this.db = db;
		db.execSQL("create table IF NOT EXISTS favorite ("
				+ "_id integer primary key,"
				+ DBConst.COLUMN_CATID + " text unique" + ")");
		MyLog.d(TAG, "favorite db create success");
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

	/**
	 * 清空列表用来刷新
	 */
	public void clear() {
		// delete with a null where removes all rows; the count it returns is ignored.
		delete(null, null);
	}
}
