/*
 * Keeps notifications and related records in two separate SQLite files. Per-user notification
 * tables live in IHKBDB-1.db. Each method that takes a Context opens that file itself and closes
 * it before returning, so no open handle is shared between those calls. The notification, count,
 * user and fingerprint tables live in notification.db behind an inner open helper. Its
 * Cursor-returning queries leave the cursor open for the caller, and its writes close the database
 * afterwards. Queries for the current user read the static userid set by getUser(String), and
 * stored usernames are lower-cased so they match it.
 */
package idn.dewa.wlb2c.ihokibet.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class IHKBDB {

    public static final String DATABASE_NAME = "IHKBDB-1.db";
    public static final int DATABASE_VERSION = 0;
    /**
     * Helper for notification.db; every method below that takes no Context goes through it.
     */
    private SQLiteOpenHelper _openHelper;
    /**
     * Set by openDatabase or by the helper's onCreate, and the only handle close() acts on.
     */
    SQLiteDatabase dbase;
    /**
     * Reassigned by each Context-based method to the IHKBDB-1.db handle it just opened; that
     * handle is closed before the method returns.
     */
    private SQLiteDatabase db;

    public IHKBDB(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    /**
     * Owns the schema of notification.db at version 1.
     */
    class SimpleSQLiteOpenHelper  extends SQLiteOpenHelper {

        SimpleSQLiteOpenHelper (Context context) {
            super (context, "notification.db", null, 1);
        }

        /**
         * SQLiteOpenHelper runs this only when notification.db does not exist yet, inside its
         * first getReadableDatabase or getWritableDatabase call, so the four tables appear on
         * first use.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // This is where create your tables
            db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            db.execSQL("create table user (_id integer primary key autoincrement, username text)");
            db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");

            // Also publishes the handle being created through the shared field that close() uses.
            dbase = db;
        }

        /**
         * The version is fixed at 1, so SQLiteOpenHelper finds no older stored version and never
         * calls this for a file this helper created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // You will want to do something here when you change the version of your database

        }
    }

    public void openDatabase() {
        // Opens or creates notification.db, running onCreate on first use, and keeps the handle
        // for close().
        dbase = _openHelper.getWritableDatabase();
    }

    public void close() {
        // Needs dbase to be set first; otherwise it is null and this throws NullPointerException.
        dbase.close();
    }

    /**
     * Current user, lower-cased, read by getData, getCount and getUser(). It is static, so all
     * instances share it. Until getUser(String) runs it is null, and String.valueOf then binds the
     * text "null" into those queries.
     */
    static String userid ;

    public static void getUser(String id)
    {
        // Stores rather than reads the user; a null id throws NullPointerException here.
        userid = id.toLowerCase();
    }

    /**
     * Builds a backtick-quoted per-user table name. Doubling embedded backticks keeps the name a
     * single identifier, e.g. a`b gives `notif_a``b`. A null username becomes `notif_null` through
     * String.valueOf.
     */
    private static String notifTable(String username) {
        return "`notif_" + String.valueOf(username).replace("`", "``") + "`";
    }

    //viewnotif
    public void CreateNotifDb(Context ctx, String username){
        // Must run for a username before the other per-user methods, which otherwise fail with a
        // no-such-table SQLiteException. On repeat calls, IF NOT EXISTS leaves an existing table
        // and its rows untouched.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // id is the primary key and messageID is unique, so inserting a repeated id or message ID
        // fails. date is filled with the insert time when no value is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+notifTable(username)+" (`id` int(255), `messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2)," +
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (`id`));");
        db.close();
    }

    public int CountNotif(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Counts unread rows: '0' is the value InsertNotif writes and readednotif replaces with
        // '1'.
        Cursor cr = db.rawQuery("SELECT count(*) FROM "+notifTable(username)+" WHERE `is_read` = '0'", null);
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        db.close();

        return count;
    }

    public int CountAllNotif(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // WHERE 1 matches every row, so this total includes read notifications.
        Cursor cr = db.rawQuery("SELECT count(*) FROM "+notifTable(username)+" WHERE 1", null);
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        db.close();

        return count;
    }

    public boolean isNotifEmpty(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Cursor cr = db.rawQuery("SELECT count(*) FROM "+notifTable(username), null);
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        db.close();
        // True exactly when the table has no rows.
        if(count > 0)
            return false;
        else
            return true;
    }

    public int getlastidnotif(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Cursor cr = db.rawQuery("SELECT count(*) FROM "+notifTable(username), null);
        cr.moveToFirst();
        int count = cr.getInt(0);
        cr.close();
        // Only a non-empty table is asked for its highest id; an empty one yields 0.
        if(count > 0){
            Cursor cur = db.rawQuery("SELECT `id` FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 1;", null);
            cur.moveToFirst();

            if (cur == null)
                return 0;

            int id = cur.getInt(0);
            cur.close();
            db.close();
            return id;
        }

        db.close();
        return 0;
    }

    public void InsertNotif(Context ctx, String username, int id, String title, String content, String is_link, String link_uri, String messageid) throws Exception{
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // is_read is fixed to '0' so each new row counts as unread. The values are bound as
        // arguments, and only the table name is concatenated.
        db.execSQL("INSERT INTO "+notifTable(username)+" (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)",
                new Object[]{id, title, content, is_link, link_uri, messageid});
        db.close();
    }

    public List<String[]> readNotif(Context ctx, String username, int num_of_notif)
    {

        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Returns up to num_of_notif rows, highest id first. In SQLite, LIMIT 0,n skips 0 rows and
        // takes n.
        Cursor cr = db.rawQuery("SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+num_of_notif+";", null);
        cr.moveToFirst();

        List<String[]> NotifList = new ArrayList<>();

        cr.moveToFirst();
        while(!cr.isAfterLast())
        {
            // Column positions follow the CREATE order: 0 id, 1 messageID, 2 title, 3 content, 4
            // isLink, 5 LinkURI, 6 is_read, 7 date. messageID is left out, so each array holds
            // {id, title, content, isLink, LinkURI, is_read, date} as strings.
            int id = cr.getInt(0);
            String title = cr.getString(2);
            String content = cr.getString(3);
            int is_link = cr.getInt(4);
            String LinkURI = cr.getString(5);
            int read = cr.getInt(6);
            String date = cr.getString(7);
            String[] notif = new String[]{
                    Integer.toString(id),
                    title,
                    content,
                    Integer.toString(is_link),
                    LinkURI,
                    Integer.toString(read),
                    date
            };

            NotifList.add(notif);

            cr.moveToNext();
        }
        cr.close();
        db.close();

        // Empty when the table has no rows, since isAfterLast is true straight away.
        return NotifList;
    }

    public List<String[]> nextNotif(Context ctx, String username, int length, int load)
    {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);

        // Pages through the same newest-first order as readNotif. LIMIT load,length skips load
        // rows and takes length, e.g. load 20 and length 10 return the 21st to 30th newest.
        String sql = "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT " + load + "," + length + ";";
        Log.d("MIME", sql);
        Cursor cr = db.rawQuery(sql, null);
        cr.moveToFirst();

        List<String[]> NotifList = new ArrayList<>();

        cr.moveToFirst();
        while(!cr.isAfterLast())
        {
            // Same column mapping and array layout as readNotif.
            int id = cr.getInt(0);
            String title = cr.getString(2);
            String content = cr.getString(3);
            int is_link = cr.getInt(4);
            String LinkURI = cr.getString(5);
            int read = cr.getInt(6);
            String date = cr.getString(7);
            String[] notif = new String[]{
                    Integer.toString(id),
                    title,
                    content,
                    Integer.toString(is_link),
                    LinkURI,
                    Integer.toString(read),
                    date
            };

            NotifList.add(notif);

            cr.moveToNext();
        }
        cr.close();
        db.close();

        return NotifList;
    }

    public String[] loadnotif(Context ctx, String username, int notifid)
    {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Returns {title, content, isLink, LinkURI}, with isLink read back as text. If no row has
        // this id, moveToFirst finds no row and the getString calls throw.
        String sql = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(username)+" WHERE `id` = "+notifid;
        Cursor cr = db.rawQuery(sql, null);
        cr.moveToFirst();

        String Notif[] = new String[]{cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3)};
        cr.close();
        db.close();
        return Notif;
    }

    public void readednotif(Context ctx, String username, int notif_id)
    {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Marks one notification read, which removes it from CountNotif's total; an unknown id
        // changes nothing.
        String sql = "UPDATE "+notifTable(username)+" SET `is_read` = '1' WHERE `id` = "+notif_id;
        db.execSQL(sql);
        db.close();
    }
    public Cursor getData() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        // Matches rows addressed to the current userid or to no one (empty target). date is
        // compared as text, so newest-first follows string order. The caller must close the
        // returned cursor.
        String query = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr", String.valueOf(userid));
        return db.rawQuery(query, new String[]{String.valueOf(userid)});
    }

    public Cursor getCount() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }
        // Count rows stored under the current userid; the caller closes the cursor.
        return db.rawQuery("SELECT * FROM count WHERE user = ?", new String[]{String.valueOf(userid)});
    }

    public Cursor getCountNull() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }
        // Count rows stored with an empty user value.
        return db.rawQuery("SELECT * FROM count WHERE user = ''", null);
    }

    public Cursor getUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }
        // An empty cursor means the current userid was never passed to insertUser.
        return db.rawQuery("SELECT * FROM user WHERE username = ?", new String[]{String.valueOf(userid)});
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }
        return db.rawQuery("SELECT * FROM user", null);
    }

    /**
     * Maps one notification to renamed keys: body becomes message and imgntf becomes imageurl. An
     * unknown id yields empty values rather than null; null comes back only when the helper
     * returns no database.
     */
    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        ContentValues values = new ContentValues();

        Cursor cursor = db.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            values.put("id", cursor.getLong(0));
            values.put("title", cursor.getString(1));
            values.put("message", cursor.getString(2));
            values.put("imageurl", cursor.getString(3));
            values.put("date", cursor.getString(4));
        }
        cursor.close();
        db.close();
        return values;
    }
    ///////////////////////////FINGERPRINT////////////////////
    public Cursor getUserFingerPrint(String username)
    {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        String query = "SELECT * FROM fingerprint WHERE username=?";
        // Lower-cases the username to match how insertFingerprint stores it; the caller closes the
        // cursor.
        return db.rawQuery(query, new String[]{username.toLowerCase()});
    }

    /**
     * Returns the new _id, -1 if SQLiteDatabase.insert fails, or 0 when no database is available.
     */
    public long insertFingerprint(String user, String pass, String status, String device) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("username", user.toLowerCase());
        values.put("password", pass);
        values.put("status", status);
        values.put("device", device);

        long id = db.insert("fingerprint", null, values);
        db.close();
        return id;
    }

    public long updateFingerprint(int id, String username, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        Log.e("status",status);
        values.put("status", status);

        // The row must match both the _id and the lower-cased username. Returns the number of rows
        // changed, which is 0 when they don't match the same row.
        long rows = db.update("fingerprint", values, "_id=" + id + " AND username=?", new String[]{username.toLowerCase()});

        db.close();
        return rows;
    }

    /**
     * Writes one notification row and returns its new _id, or -1 if the insert fails.
     */
    public long insertData(String messageId, String target, String title, String message, String webbody, String isLink, String linkURI, String type, String imgntf, String notifMessage, String isRead, String date) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("messageId", messageId);
        values.put("target", target);
        values.put("title", title);
        values.put("body", message);
        values.put("webbody", webbody);
        values.put("isLink", isLink);
        values.put("LinkURI", linkURI);
        values.put("type", type);
        // SQLite matches column names regardless of case, so imgNtf fills the imgntf column.
        values.put("imgNtf", imgntf);
        values.put("NotifMessage", notifMessage);
        values.put("isRead", isRead);
        values.put("date", date);

        long id = db.insert("notification", null, values);
        db.close();
        return id;
    }

    /**
     * The count table has no unique constraint, so repeated calls add more rows for the same
     * lower-cased user.
     */
    public long insertCount(Integer count, String username) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("count", count);
        values.put("user", username.toLowerCase());

        long id = db.insert("count", null, values);
        db.close();
        return id;
    }

    public long insertUser(String username) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        // Lower-cased to match the userid queries; the user table allows duplicate usernames.
        values.put("username", username.toLowerCase());

        long id = db.insert("user", null, values);
        Log.e("userid",String.valueOf(id));
        db.close();
        return id;
    }

    public long updateCount(long id, long count, String username)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        // Setting _id to its current value leaves the key unchanged, so in effect only count
        // changes.
        values.put("_id", id);
        values.put("count", count);
        values.put("user", username.toLowerCase());

        // Returns the number of rows changed, which is 0 when _id and user don't match the same
        // row.
        long rows = db.update("count", values, "_id="+id+" AND user=?", new String[]{username.toLowerCase()});

        db.close();
        return rows;
    }

    public Cursor loadnotification(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return null;
        }

        // The id is concatenated as a quoted literal, and SQLite converts it for comparison with
        // the integer _id. The caller must close the returned cursor.
        String query = "SELECT * FROM notification WHERE _id = '"+id+"'";
        return db.rawQuery(query, null);
    }

    public long readnotification(long id, String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("isRead", isread);

        // Sets isRead on one row to the given text and returns the number of rows changed.
        long rows = db.update("notification", values, "_id = ?", new String[] {String.valueOf(id)});

        db.close();
        return rows;
    }

    public long readallnotification(String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("isRead", isread);

        // A null where clause updates every notification, including rows targeted at other users.
        long rows = db.update("notification", values, null, null);

        db.close();
        return rows;
    }

    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return;
        }

        // Deletes by _id; an unknown id removes nothing.
        db.delete("notification", "_id = ?", new String[] {String.valueOf(id)});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return;
        }

        // A null where clause empties the table for every user, while the table itself and its
        // autoincrement sequence remain.
        db.delete("notification", null, null);
        db.close();
    }
}
