/*
 * Holds the app's fixed strings: its package and app names, absolute storage paths built from the
 * package name, external-storage subpaths, table names and column names. The table classes
 * concatenate the column constants into their CREATE TABLE statements, so a value here is also a
 * schema name. Changing one does not alter tables already on a device, because every loadTable
 * uses CREATE TABLE IF NOT EXISTS, so queries using the new name would miss the old column.
 */
package com.selritra.coc.table;

public class DBConst {

    // package
    public static final String PACKAGE_NAME = "com.selritra.coc";

    // application
    public static final String APP_NAME = "mfcoc";

    // database
    public static final String PATH_FILE_DIR = "/data/data/" + PACKAGE_NAME + "/files";
    /**
     * Both paths are built by concatenation, e.g. PATH_DB_FILE becomes
     * /data/data/com.selritra.coc/databases/data.db, which is PATH_DB_DIR plus /data.db.
     */
    public static final String PATH_DB_DIR = "/data/data/" + PACKAGE_NAME + "/databases";
    public static final String PATH_DB_FILE = "/data/data/" + PACKAGE_NAME + "/databases/data.db";
    
    //apk
    public static final String PATH_APK_FILE = "/data/app/"+ PACKAGE_NAME + ".apk";

    // external storage
    public static final String PATH_IMAGE = APP_NAME + "/mfcoc image" ;
    /**
     * These are relative paths that start with APP_NAME, e.g. PATH_VIDEO is mfcoc/mfcoc video,
     * with a space; a caller must join them to a base directory.
     */
    public static final String PATH_VIDEO = APP_NAME + "/mfcoc video" ;

    // table strategy
    public static final String TABLE_STRATEGY = "strategy";

    // table fast_link
    public static final String TABLE_FASTLINK = "fastlink";

    // table favorite
    public static final String TABLE_FAVORITE = "favorite";

    // table picture_slide
    public static final String TABLE_PICTURESLIDE = "pictureslide";

    // table COLUMN_HEADPIC
    public static final String TABLE_HEADPIC = "headpic";
    
    // table attachments
    public static final String TABLE_ATTACHMENTS = "attachments";
    
    // table bbsdetail
    public static final String TABLE_BBSDETAIL = "bbsdetail";
    
    // table bbsforum
    public static final String TABLE_BBSFORUM = "bbsforum";

    // table comment
    public static final String TABLE_COMMENT = "comment";
    
    // collum keyd
    public static final String COLUMN_LOCAL_ID = "_id";
    /**
     * Stored under the literal name mFlag; StrategyTable declares it as a text column.
     */
    public static final String COLUMN_FLAG = "mFlag";
    /**
     * catid is declared unique in the strategy, fastlink and favorite tables, but not in
     * pictureslide, where repeated catid values are allowed.
     */
    public static final String COLUMN_CATID = "catid";
    public static final String COLUMN_PARENTID = "parentid";
    public static final String COLUMN_ARRPARENTID = "arrparentid";
    public static final String COLUMN_CHILD = "child";
    public static final String COLUMN_ARRCHILD = "arrchildid";
    public static final String COLUMN_CATNAME = "catname";
    public static final String COLUMN_TYPE = "type";
    /**
     * modeid differs from COLUMN_MODELID's modelid: StrategyTable creates modeid while
     * FastLinkTable creates modelid, so the two are not interchangeable.
     */
    public static final String COLUMN_MODEID = "modeid";
    public static final String COLUMN_SITEID = "siteid";
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_STYLE = "style";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_CONTYPE = "cont_type";
    public static final String COLUMN_CONSTYLE = "cont_style";
    /**
     * url appears in the attachments, comment, fastlink, pictureslide and strategy tables.
     */
    public static final String COLUMN_URL = "url";
    //table fastlink
    public static final String COLUMN_THUMB = "thumb";
    public static final String COLUMN_ALT = "alt";
    public static final String COLUMN_SHORTNAME = "shortname";
    public static final String COLUMN_CATDIR = "catdir";
    public static final String COLUMN_PARENTDIR = "parentdir";
    public static final String COLUMN_LISTORDER = "listorder";
    public static final String COLUMN_MODELID = "modelid";
    public static final String COLUMN_SETTING = "setting";
    public static final String COLUMN_ISMENU = "ismenu";
    public static final String COLUMN_IS_AREA_MENU = "is_area_menu";
    public static final String COLUMN_IS_TAB = "is_tab";
    public static final String COLUMN_ISDATA = "isdata";
    /**
     * Spelled creat_at; CommentTable stores it as text, so queries must use this exact spelling.
     */
    public static final String COLUMN_CREAT_AT = "creat_at";
    public static final String COLUMN_FORMAT_TIME = "format_time";
    
    //table series
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ISLINK = "islink";
    public static final String COLUMN_TYPEID = "typeid";
    public static final String COLUMN_CURL = "curl";
    /**
     * name is the unique key of the headpic table.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_REGIRECT_BUTTON ="redirect_button";
    /**
     * HeadPicTable stores redirect_type and redirect as text columns.
     */
    public static final String COLUMN_REDIRECT_TYPE ="redirect_type";
    public static final String COLUMN_REDIRECT ="redirect";
    
    //layout
    public static final String COLUMN_ITEMS = "items";
    
    //table pictureslide
    public static final String COLUMN_TITLE = "title";
    
    //table begain
    public static final String COLUMN_AID = "aid";
    /**
     * tid is unique in bbsforum but not in attachments or bbsdetail, where many rows can share it.
     */
    public static final String COLUMN_TID = "tid";
    /**
     * pid is unique in bbsdetail, but repeats are allowed in attachments and bbsforum.
     */
    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_ATTACHMENT = "attachment";
    /**
     * dbdateline is declared int in attachments, bbsdetail and bbsforum, while dateline is text.
     */
    public static final String COLUMN_DBDATELINE = "dbdateline";
    /**
     * rid is declared int in bbsdetail but text in bbsforum.
     */
    public static final String COLUMN_RID = "rid";
    public static final String COLUMN_FIRST = "first";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_AUTHORID = "authorid";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_DATELINE = "dateline";
    public static final String COLUMN_REPLIES = "replies";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_MESSAGE = "message";
    /**
     * status and username are shared by bbsdetail, bbsforum and comment.
     */
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NOTICEAUTHORMSG = "noticeauthormsg";
    public static final String COLUMN_NOTICEAUTHOR = "noticeauthor";
    public static final String COLUMN_NOTICETRIMSTR = "noticetrimstr";
    public static final String COLUMN_REPLYAUTHOR = "replyauthor";
    public static final String COLUMN_USERNAME = "username";
    //table end
    
    public static final String COLUMN_COMMENTID = "commentid";
    /**
     * userid differs from COLUMN_UID's uid; comment uses userid and attachments uses uid.
     */
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_IP = "ip";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SUPPORT = "support";
    public static final String COLUMN_REPLY = "reply";
    public static final String COLUMN_OPPOSE = "oppose";
    /**
     * Has the same value as COLUMN_DESCRIPTION, so both constants name one column.
     */
    public static final String COLUMN_DESCRAPTION="description";
    public static final String COLUMN_INPUTTIME="inputtime";
    public static final String COLUMN_UPDATETIME = "updatetime";
    public static final String COLUMN_HITS ="hits";
    public static final String COLUMN_USABLE_TYPE = "usable_type";
    public static final String COLUMN_DOMIN = "domin";
    public static final String COLUMN_IS_DOMIN ="is_domain";
    public static final String COLUMN_DOMIN_DIR = "domain_dir";
    public static final String COLUMN_SEARCHID = "searchid";
    public static final String COLUMN_SETHTML = "sethtml";
    public static final String COLUMN_LETTER = "letter";
    public static final String COLUMN_KEYWORDS ="keywords";
    /**
     * direction, support, reply and oppose are text columns of the comment table.
     */
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_VIDEOID = "videoid";
    public static final String COLUMN_SPECIALID = "specialid";
    public static final String COLUMN_PICS = "pics";
    public static final String COLUMN_THUMBPATH = "thumbpath";
    
    public static final String COLUMN_HEAR_PIC = "header_pic";
    public static final String COLUMN_REC_CHANNEL = "rec_channel";
    
    public static final String COLUMN_PACK_ANDROID = "pack_android";
    public static final String COLUMN_PACK_IOS = "pack_ios";
}
