/*
 * Keeps one SQLite file under the app's databases directory and serves raw cursor queries over its
 * strategy, favorite, comment, link, slide, forum and attachment data. openDatabase creates the
 * directory and file when needed, opens the file, then builds one table object per table name,
 * each given the service and the open handle. Every query method calls checkDB first, which
 * reopens the database when the handle is null or closed, so queries still work after
 * closeDataBase. Callers own the returned cursors and must close them.
 */
package com.selritra.coc.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.SelritraService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TableCollection {
	private static final String TAG = "TableCollection";
	
	
	private static final String DB_NAME = "data.db";
	public SQLiteDatabase db=null;

	
	public StrategyTable strategyTable=null;
	public FavoriteTable favoriteTable=null;
	public HeadPicTable headpicTable=null;
	public CommentTable commentTable=null;
	public FastLinkTable fastlinkTable=null;
	public PictureSlideTable pictureSlideTable=null;
	public BBSForumTable bbsForumTable=null;
	public BBSDetailTable bbsDetailTable=null;
	public AttachmentsTable attachmentsTable=null;
	private SelritraService mService;
	
	/**
	 * The context must be a SelritraService, or the cast throws.
	 */
	public TableCollection(Context s){
		mService=(SelritraService)s;
	}
	
	/**
	 * Never throws: a failed directory or file creation, or any Throwable from opening, is logged
	 * and the method returns null, so callers must check the result.
	 */
	private SQLiteDatabase createAndOpenDbFile() {
		SQLiteDatabase database=null;
		File dbDir = new File("/data/data/com.selritra.coc/databases");
		File dbFile = new File("/data/data/com.selritra.coc/databases", DB_NAME);
        try {
            boolean isFileExisted = false;
            if (!dbDir.exists()) {
                if (dbDir.mkdirs()) {
                	MyLog.d(TAG,"Create Directory "+dbDir.getAbsolutePath()+" success!");
                } else {
                    throw new IOException("database directory create failes!");
                }
            }
            // Existence is tested before opening because openOrCreateDatabase would create the
            // file itself, and the new-file case that sets version -1 could no longer be told
            // apart.
            if (!dbFile.exists()) {
                if (dbFile.createNewFile()) {
                	MyLog.d(TAG,"Create File "+dbFile.getAbsolutePath()+" success!");
                	isFileExisted = false;
                } else {
                    throw new IOException("database file create failes!");
                }
            } else {
                isFileExisted = true;
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
            // a freshly created file is marked with version -1
            if (!isFileExisted) {
            	database.setVersion(-1);
            }
        } catch (IOException e) {
            MyLog.e(TAG, "TableCollection - createDbFile(): "+e);
            e.printStackTrace();
        } catch (Throwable tr) {
        	MyLog.e(TAG, "createDbFile", tr);
		}
        
        return database;
    }
	
	
	/**
	 * Copies the bundled data.db asset to the root of external storage only when no file is there,
	 * and returns that path either way; a failed copy is only printed, so the path may name a
	 * missing or partial file.
	 */
	private String GetDataBasePath(Context cont){

		String DB_PATH=Environment.getExternalStorageDirectory()+File.separator+"data.db";
		//data.db为已经存在于Asset中的那个数据库
		//如果数据库不存在则从Asset中复制该数据库
		boolean dbExist=false;
		dbExist=new File(DB_PATH).exists();
		
		if(!dbExist){
			try {
				//如果文件夹不存在则建文件夹
				File f=new File(DB_PATH).getParentFile();
				if(f!=null && !f.exists()){f.mkdirs();}
				InputStream istream = cont.getAssets().open(DB_NAME);
				OutputStream ostream = new FileOutputStream(DB_PATH);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops on any non-positive count
				// and copies in chunks of at most 1024 bytes.
				while ((length = istream.read(buffer))>0){
				    ostream.write(buffer, 0, length);
				}
				ostream.flush();
				ostream.close();
				istream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return DB_PATH;
	}
    
    public void openDatabase(){
    	// The tables are rebuilt only when a handle was obtained; otherwise db stays null and the
    	// table fields keep their previous objects.
    	db=createAndOpenDbFile();
    	if(db!=null){
    		loadMapAndTable();
    	}
    }
    
    
    
    public void closeDataBase() {
    	if(db!=null){
    		db.close();
    		// Clearing the field is what lets checkDB notice the closed state and reopen on the
    		// next query.
    		db=null;
    	}
	}
    /**
     * Each call replaces every table object with a new one bound to the current handle; the table
     * names given here must match those in the queries below.
     */
    public void loadMapAndTable(){
    	strategyTable=new StrategyTable(mService);
    	strategyTable.loadTable(db, "strategy");
    	
    	favoriteTable=new FavoriteTable(mService);
    	favoriteTable.loadTable(db, "favorite");
    	
    	headpicTable=new HeadPicTable(mService);
    	headpicTable.loadTable(db, "headpic");
    	
    	commentTable=new CommentTable(mService);
    	commentTable.loadTable(db, "comment");
    	
    	fastlinkTable=new FastLinkTable(mService);
    	fastlinkTable.loadTable(db, "fastlink");
    	
    	pictureSlideTable=new PictureSlideTable(mService);
    	pictureSlideTable.loadTable(db, "pictureslide");
    	
    	bbsForumTable=new BBSForumTable(mService);
    	bbsForumTable.loadTable(db, "bbsforum");
    	
    	bbsDetailTable=new BBSDetailTable(mService);
    	bbsDetailTable.loadTable(db, "bbsdetail");
    	
    	attachmentsTable=new AttachmentsTable(mService);
    	attachmentsTable.loadTable(db, "attachments");
    	
    	
    }
	
	private void checkDB() {
		// If reopening fails, db is still null and the following rawQuery throws a
		// NullPointerException.
		if (db == null || db.isOpen() == false) {
			MyLog.d(TAG, "openDatabase in checkDB");
			this.openDatabase();
		}
	}
    
	public Cursor getStrategyList() {
		this.checkDB();
		return db.rawQuery("select * from strategy", null);
	}
	
	public Cursor getItem(String catid) {
		this.checkDB();
		// String.valueOf on a null String gives the text "null", so a null catid is bound as that
		// literal rather than as SQL NULL.
		return db.rawQuery("select * from strategy where catid= ?", new String[]{String.valueOf(catid)});
	}
	public Cursor getContentList(String parentid) {
		this.checkDB();
		return db.rawQuery("select * from strategy where parentid= ?", new String[]{String.valueOf(parentid)});
	}
	
	public Cursor getFastList() {
		this.checkDB();
		return db.rawQuery("select * from fastlink", null);
	}
	
	public Cursor checkFastList(String catid) {
		this.checkDB();
		return db.rawQuery("select * from fastlink where catid=?", new String[]{String.valueOf(catid)});
	}
	
	/**
	 * The union merges favorites matched to strategy rows and favorites matched to fastlink rows
	 * by catid; the second select takes its column names from the first, so fastlink.style comes
	 * out as style, and identical rows appear once.
	 */
	public Cursor getFavoriteList() {
		this.checkDB();
		return db.rawQuery("select favorite._id as _id,strategy.catid as catid,strategy.catname as catname,strategy.url as url,strategy.cont_style as style "
				+ "from favorite,strategy where strategy.catid=favorite.catid "
				+ "union select favorite._id as _id,fastlink.catid,fastlink.catname,fastlink.url,fastlink.style from favorite,fastlink where fastlink.catid=favorite.catid", null);
	}
	
	public Cursor checkFavoriteItem(String catid) {
		this.checkDB();
		MyLog.d(TAG, "catid="+catid);
		return db.rawQuery("select * from favorite where catid =?", new String[]{String.valueOf(catid)});
	}
	
	
	
	public Cursor getComment(String catid){
		this.checkDB();
		// The key is built from catid: catid "12" looks up commentid "content_12-1", newest id
		// first.
		return db.rawQuery("select * from comment where commentid=? order by id DESC", new String[]{"content_"+catid+"-1"});
	}
	
	public Cursor getPictureSlide(String catid,String id){
		this.checkDB();
		return db.rawQuery("select * from pictureslide where catid=? and id=?", new String[]{String.valueOf(catid), String.valueOf(id)});
	}

	public Cursor getHeadPic() {
		this.checkDB();
		return db.rawQuery("select * from headpic", null);
	}
	
	public Cursor getBBSList() {
		this.checkDB();
		return db.rawQuery("select * from bbsforum order by dbdateline desc", null);
	}
	
	public Cursor getBBSItemContent(String tid) {
		this.checkDB();
		// The subquery finds the earliest dbdateline for each rid in thread tid, and the join
		// keeps only rows at that time: with rid 3 stored at times 100 and 150, only the row at
		// 100 is returned.
		return db.rawQuery("select * from bbsdetail as a,(select rid,min(dbdateline) as dbdateline from bbsdetail where tid=? group by rid) as b where a.rid=b.rid and a.dbdateline=b.dbdateline ", new String[]{String.valueOf(tid)});
	}

	public Cursor getReply(String tid,int rid) {
		this.checkDB();
		// This is the counterpart of getBBSItemContent: for the same tid and rid it keeps rows
		// later than the earliest one, so times 100 and 150 yield the row at 150. The int rid is
		// placed in the SQL text, while tid is bound.
		return db.rawQuery("select * from bbsdetail as a,(select tid,rid,min(dbdateline) as dbdateline from bbsdetail where tid=? and rid="+rid+") as b where a.tid=b.tid and a.rid=b.rid and a.dbdateline>b.dbdateline", new String[]{String.valueOf(tid)});
	}
	
	public Cursor getAttachments(String pid,String tid) {
		this.checkDB();
		return db.rawQuery("select * from attachments where pid=? and tid=?", new String[]{String.valueOf(pid), String.valueOf(tid)});
	}
	
	
}
