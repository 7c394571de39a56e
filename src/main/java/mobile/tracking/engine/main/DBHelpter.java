/*
 * Stores analytics data in a local SQLite database with three tables: one row per app session, one
 * per screen view and one per event. A session, view or event row is inserted when it begins.
 * Later calls find the still-open row and fill in its end time and end coordinates. Each table
 * carries an isUpdated flag; callers select rows by that flag, set it by id through the upload
 * methods, and can delete rows by id. Views and events are tied to a session only through the
 * AppStartTime text, taken from AppInfo or from a passed data map. Static fields hold the id of
 * the latest insert into each table and are shared by every instance.
 */
package mobile.tracking.engine.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * As a SQLiteOpenHelper, it opens or creates the database file on the first getReadableDatabase or
 * getWritableDatabase call, and runs onCreate or onUpgrade at that point.
 */
public class DBHelpter extends SQLiteOpenHelper {
    /**
     * Column names shared by the three tables. They are protected, so code in this package can
     * read cursor columns with these same strings.
     */
    protected static final String _TrackingID = "TrackingID";
    protected static final String _DeviceID = "DeviceID";
    protected static final String _AppStartTime = "AppStartTime";
    protected static final String _IMEI = "IMEI";
    protected static final String _Language = "Language";
    protected static final String _Country = "Country";
    protected static final String _DeviceBrand = "DeviceBrand";
    protected static final String _DeviceModel = "DeviceModel";
    protected static final String _DeviceOS = "DeviceOS";
    protected static final String _DeviceOSVersion = "DeviceOSVersion";
    protected static final String _DeviceResolution = "DeviceResolution";
    protected static final String _AppID = "AppID";
    protected static final String _AppEndTime = "AppEndTime";
    protected static final String _AppName = "AppName";
    protected static final String _AppVer = "AppVer";
    protected static final String _SLongitude = "SLongitude";
    protected static final String _SLatitude = "SLatitude";
    protected static final String _ELongitude = "ELongitude";
    protected static final String _ELatitude = "ELatitude";

    /**
     * Network columns, which only the start table has.
     */
    protected static final String _NetworkType = "NetworkType";
    protected static final String _ServiceProvider = "ServiceProvider";
    protected static final String _MacAddress = "MacAddress";
    protected static final String _SSID = "SSID";
    protected static final String _BSSID = "BSSID";
    protected static final String _LocalIP = "LocalIP";
    protected static final String _RemoteIP = "RemoteIP";
    /**
     * Upload-state flag present in every table. The select methods filter on its value, the upload
     * methods set it by row id, and recording a session end writes it back to 0.
     */
    protected static final String _isUpdated = "isUpdated";


    /**
     * Columns used by the view and event tables.
     */
    protected static final String _Name = "Name";
    protected static final String _Type = "Type";
    protected static final String _Action = "Action";
    protected static final String _ViewStartTime = "ViewStartTime";
    protected static final String _ViewEndTime = "ViewEndTime";
    protected static final String _EventStartTime = "EventStartTime";
    protected static final String _EventEndTime = "EventEndTime";
    /**
     * Duration is a VARCHAR column. Event rows start at 0, and updateButtonEventDuration later
     * writes end minus start into it.
     */
    protected static final String _Duration = "Duration";
    protected static final String _Remark = "Remark";
    /**
     * Only the event table has this column. Button rows are inserted with 0 and set to 1 when
     * closed; all other event rows are inserted with 1.
     */
    protected static final String _isComplete = "isComplete";

    /**
     * Table names are private, so all SQL against these tables is built inside this class.
     */
    private static final String _StartTable = "startTable";
    private static final String _ViewTable = "viewTable";
    private static final String _EventTable = "eventTable";
    /**
     * Raising the version makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates every table.
     */
    private static final String _DBName = "Analytics.db";
    private static final int _DBVersion = 3;

    /**
     * Row id returned by the most recent insert into each table. SQLiteDatabase.insert returns -1
     * when the insert fails, and that value is stored as-is. They are static, so all instances see
     * and overwrite the same values.
     */
    private static long startTable_last_id;
    private static long viewTable_last_id;
    private static long eventTable_last_id;

    /**
     * Lets the caller choose the file name, cursor factory and schema version instead of the
     * defaults.
     */
    public DBHelpter(Context context, String name, SQLiteDatabase.CursorFactory factory,
                     int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens Analytics.db at schema version 3 with the default cursor factory.
     */
    public DBHelpter(Context context) {
        //构造函数继承父类
        super(context, _DBName, null, _DBVersion);
    }

    /**
     * Builds all three tables with an AUTOINCREMENT _id, which every update and delete here uses
     * as its key. IF NOT EXISTS makes a repeated call harmless. Times and coordinates are declared
     * VARCHAR, so SQLite gives them TEXT affinity and stores numbers put into them as their
     * decimal text.
     */
    @Override
        /*
         * 只会运行一次，若版本更新，则不会再调用 包含三个表单
         */
    public void onCreate(SQLiteDatabase db) {
        //start 表单
        String SQL = "CREATE TABLE IF NOT EXISTS " + _StartTable +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + _TrackingID + " VARCHAR(100), "
                + _DeviceID + " VARCHAR(50), "
                + _AppStartTime + " VARCHAR(30),"
                + _IMEI + " VARCHAR(30),"
                + _Language + " VARCHAR(10),"
                + _Country + " VARCHAR(10),"
                + _DeviceBrand + " VARCHAR(20),"
                + _DeviceModel + " VARCHAR(40),"
                + _DeviceOS + " VARCHAR(20),"
                + _DeviceOSVersion + " VARCHAR(20),"
                + _DeviceResolution + " VARCHAR(20),"
                + _AppID + " VARCHAR(30),"
                + _AppEndTime + " VARCHAR(30),"
                + _AppName + " VARCHAR(30),"
                + _AppVer + " VARCHAR(20),"
                + _SLongitude + " VARCHAR(20),"
                + _SLatitude + " VARCHAR(20),"
                + _ELongitude + " VARCHAR(20),"
                + _ELatitude + " VARCHAR(20),"

                + _NetworkType + " VARCHAR(15),"
                + _ServiceProvider + " VARCHAR(20),"
                + _MacAddress + " VARCHAR(50),"
                + _SSID + " VARCHAR(255),"
                + _BSSID + " VARCHAR(50),"
                + _LocalIP + " VARCHAR(40),"
                + _RemoteIP + " VARCHAR(40),"

                + _isUpdated + " INTEGER);";
        // Creates the session table, the only one holding device, app and network details.
        db.execSQL(SQL);

        //view表单
        SQL = "CREATE TABLE IF NOT EXISTS " + _ViewTable +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + _TrackingID + " VARCHAR(100), "
                + _DeviceID + " VARCHAR(50), "
                + _AppStartTime + " VARCHAR(30),"

                + _Name + " VARCHAR(512),"
                + _ViewStartTime + " VARCHAR(30),"
                + _ViewEndTime + " VARCHAR(30),"
                + _SLongitude + " VARCHAR(20),"
                + _SLatitude + " VARCHAR(20),"
                + _ELongitude + " VARCHAR(20),"
                + _ELatitude + " VARCHAR(20),"

                + _Remark + " VARCHAR(512),"
                + _isUpdated + " INTEGER);";
        // Creates the view table. It carries only the tracking and device ids plus AppStartTime to
        // link a view back to its session row.
        db.execSQL(SQL);

        //event表单
        SQL = "CREATE TABLE IF NOT EXISTS " + _EventTable +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + _TrackingID + " VARCHAR(100), "
                + _DeviceID + " VARCHAR(50), "
                + _AppStartTime + " VARCHAR(30),"

                + _Type + " VARCHAR(256),"
                + _Action + " VARCHAR(256),"
                + _Name + " VARCHAR(512),"
                + _EventStartTime + " VARCHAR(30),"
                + _EventEndTime + " VARCHAR(30),"
                + _SLongitude + " VARCHAR(20),"
                + _SLatitude + " VARCHAR(20),"
                + _ELongitude + " VARCHAR(20),"
                + _ELatitude + " VARCHAR(20),"

                + _Remark + " VARCHAR(512),"
                + _Duration + " VARCHAR(30),"
                + _isComplete + " INTEGER,"        // 0 表示未完成 publish 1表示完成undisplay，或 click
                + _isUpdated + " INTEGER);";
        // Creates the event table. Its isComplete column marks whether a Button row has been
        // closed by updateButtonEventDuration.
        db.execSQL(SQL);
    }

    /**
     * Drops all three tables and rebuilds them, so any rows still waiting for upload are gone
     * after a version change. The drops must come first: onCreate uses CREATE TABLE IF NOT EXISTS
     * and would otherwise leave the old schema in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String SQL = "DROP TABLE " + _StartTable;
        db.execSQL(SQL);

        SQL = "DROP TABLE " + _ViewTable;
        db.execSQL(SQL);

        SQL = "DROP TABLE " + _EventTable;
        db.execSQL(SQL);

        // recreate the dropped tables with the current schema
        onCreate(db);
    }

    /**
     * Delegates to SQLiteOpenHelper.close, which closes the open database. The next getter call
     * reopens it.
     */
    @Override
    public void close() {
        super.close();
    }

    /**************************************************************************/
    /******************************
     * Start Session Publish Section
     *****************************/
    public Cursor selectStartTable() {
        // Returns every session row in storage order. The caller owns the cursor and must close
        // it.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(_StartTable, null, null, null, null, null,
                null);
        return cursor;
    }

    /**
     * The int updateState is concatenated straight into the SQL. For example, updateState 0 with
     * isLimit true gives "SELECT * FROM startTable WHERE isUpdated = 0 Limit 10". There is no
     * ORDER BY, so SQLite decides which ten rows come back.
     */
    public Cursor selectStartTableByUpdateState(int updateState, boolean isLimit) {
        SQLiteDatabase db = this.getReadableDatabase();;
        Cursor cursor;
        if (isLimit) {
            cursor = db.rawQuery("SELECT * FROM " + _StartTable + " WHERE "
                    + _isUpdated + " = " + updateState + " Limit 10", null);
        } else {
            cursor = db.rawQuery("SELECT * FROM " + _StartTable + " WHERE "
                    + _isUpdated + " = " + updateState, null);
        }
        return cursor;
    }

    /**
     * Returns the shared id of the latest session insert: -1 if that insert failed, 0 if none has
     * happened since the class loaded.
     */
    public long getLastIdFromStartTable() {
        return startTable_last_id;
    }

    /**
     * Inserts a session row from explicit values. Every String argument is dereferenced with
     * toString, so each must be non-null. IMEI, AppEndTime, MacAddress, SSID, BSSID and RemoteIP
     * are not put, so they stay NULL in the new row.
     */
    public synchronized void insertRecordToStartTable(String trackingid, String devicesn,
                                                      String appcode, String appname, String apper, String language, String country,
                                                      String slongitude, String slatitude,
                                                      String elongitude, String elatitude, String starttime, String brand, String model, String os, String osversion, String resolution,
                                                      String nettype, String isp, String ip, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open
        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, devicesn.toString());
        values.put(_AppID, appcode.toString());
        values.put(_AppName, appname.toString());
        values.put(_AppVer, apper.toString());
        values.put(_Language, language.toString());
        values.put(_Country, country.toString());
        values.put(_SLongitude, slongitude.toString());
        values.put(_SLatitude, slatitude.toString());
        values.put(_ELongitude, elongitude.toString());
        values.put(_ELatitude, elatitude.toString());
        values.put(_AppStartTime, starttime.toString());
        values.put(_DeviceBrand, brand.toString());
        values.put(_DeviceModel, model.toString());
        values.put(_DeviceOS, os.toString());
        values.put(_DeviceOSVersion, osversion.toString());
        values.put(_DeviceResolution, resolution.toString());

        values.put(_NetworkType, nettype.toString());
        values.put(_ServiceProvider, isp.toString());
        values.put(_LocalIP, ip.toString());

        values.put(_isUpdated, update);
        // Records the new _id so getLastIdFromStartTable can hand it to a later update or upload
        // call.
        startTable_last_id = db.insert(_StartTable, null, values);
    }

    /**
     * Inserts a session row filled from the static getters on DeviceInfo, AppInfo and NetInfo.
     * Only trackingid is dereferenced here, so it is the only argument that must be non-null. The
     * AppStartTime written here is the key that later view, event and session-end calls match on.
     */
    public synchronized void insertRecordToStartTable(String trackingid, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open
        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        values.put(_AppStartTime, AppInfo.getAppStartTime());

        values.put(_IMEI, DeviceInfo.getIMEI());
        values.put(_Language, DeviceInfo.getLanguage());
        values.put(_Country, DeviceInfo.getCountry());
        values.put(_DeviceBrand, DeviceInfo.getDeviceBrand());
        values.put(_DeviceModel, DeviceInfo.getDeviceModel());
        values.put(_DeviceOS, DeviceInfo.getDeviceOS());
        values.put(_DeviceOSVersion, DeviceInfo.getDeviceOSVersion());
        values.put(_DeviceResolution, DeviceInfo.getDeviceResolution());

        values.put(_AppID, AppInfo.getAppID());
        values.put(_AppEndTime, AppInfo.getAppEndTime());
        values.put(_AppName, AppInfo.getAppName());
        values.put(_AppVer, AppInfo.getAppVer());
        values.put(_SLongitude, AppInfo.getSLongitude());
        values.put(_SLatitude, AppInfo.getSLatitude());
        values.put(_ELongitude, AppInfo.getELongitude());
        values.put(_ELatitude, AppInfo.getELatitude());

        values.put(_NetworkType, NetInfo.getNetworkType());
        values.put(_ServiceProvider, NetInfo.getServiceProvider());
        values.put(_MacAddress, NetInfo.getMacAddress());
        values.put(_SSID, NetInfo.getSSID());
        values.put(_BSSID, NetInfo.getBSSID());
        values.put(_LocalIP, NetInfo.getLocalIP());
        values.put(_RemoteIP, NetInfo.getRemoteIP());

        values.put(_isUpdated, update);
        // Stores the new id before the optional debug log, so logging cannot affect it.
        startTable_last_id = db.insert(_StartTable, null, values);

        // Null values are swapped for empty strings, so the log shows blanks rather than the text
        // "null".
        if (Config.getDebug()) {
            String DeviceID = "";
            String AppStartTime = "";
            String AppEndTime = "";
            if (DeviceInfo.getDeviceID() != null) {
                DeviceID = DeviceInfo.getDeviceID();
            }
            if (AppInfo.getAppStartTime() != null) {
                AppStartTime = AppInfo.getAppStartTime();
            }
            if (AppInfo.getAppEndTime() != null) {
                AppEndTime = AppInfo.getAppEndTime();
            }
            Log.v("IA",
                    "Device info: DeviceID" + DeviceID
                            + " AppStartTime" + AppStartTime
                            + " AppEndTime:" + AppEndTime);
        }

    }

    /**
     * Rewrites session row id from explicit values. starttime is a long, but the column's TEXT
     * affinity stores it as decimal text; for example 12345 becomes "12345". Columns not put here
     * keep their current values.
     */
    public synchronized void updateStartTable(long id, String trackingid, String devicesn,
                                              String appcode, String appname, String apper, String language, String country,
                                              String slongitude, String slatitude,
                                              String elongitude, String elatitude, long starttime, String brand, String model, String os, String osversion, String resolution,
                                              String nettype, String isp, String ip, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = "_id = ?";
        // The id is passed as a bound argument, as a string, to match _id.
        String whereValue[] = {Long.toString(id)};

        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, devicesn.toString());
        values.put(_AppID, appcode.toString());
        values.put(_AppName, appname.toString());
        values.put(_AppVer, apper.toString());
        values.put(_Language, language.toString());
        values.put(_Country, country.toString());
        values.put(_SLongitude, slongitude.toString());
        values.put(_SLatitude, slatitude.toString());
        values.put(_ELongitude, elongitude.toString());
        values.put(_ELatitude, elatitude.toString());
        values.put(_AppStartTime, starttime);
        values.put(_DeviceBrand, brand.toString());
        values.put(_DeviceModel, model.toString());
        values.put(_DeviceOS, os.toString());
        values.put(_DeviceOSVersion, osversion.toString());

        values.put(_isUpdated, update);

        // An id with no row updates nothing and raises no error.
        db.update(_StartTable, values, where, whereValue);
    }

    /**
     * Refreshes session row id from the current DeviceInfo, AppInfo and NetInfo values. Country
     * and DeviceOSVersion are not put, so they keep whatever the row held before.
     */
    public synchronized void updateStartTable(long id, String trackingid, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        values.put(_AppStartTime, AppInfo.getAppStartTime());

        values.put(_IMEI, DeviceInfo.getIMEI());
        values.put(_Language, DeviceInfo.getLanguage());
        values.put(_DeviceBrand, DeviceInfo.getDeviceBrand());
        values.put(_DeviceModel, DeviceInfo.getDeviceModel());
        values.put(_DeviceOS, DeviceInfo.getDeviceOS());
        values.put(_DeviceResolution, DeviceInfo.getDeviceResolution());

        values.put(_AppID, AppInfo.getAppID());
        values.put(_AppEndTime, AppInfo.getAppEndTime());
        values.put(_AppName, AppInfo.getAppName());
        values.put(_AppVer, AppInfo.getAppVer());
        values.put(_SLongitude, AppInfo.getSLongitude());
        values.put(_SLatitude, AppInfo.getSLatitude());
        values.put(_ELongitude, AppInfo.getELongitude());
        values.put(_ELatitude, AppInfo.getELatitude());

        values.put(_NetworkType, NetInfo.getNetworkType());
        values.put(_ServiceProvider, NetInfo.getServiceProvider());
        values.put(_MacAddress, NetInfo.getMacAddress());
        values.put(_SSID, NetInfo.getSSID());
        values.put(_BSSID, NetInfo.getBSSID());
        values.put(_LocalIP, NetInfo.getLocalIP());
        values.put(_RemoteIP, NetInfo.getRemoteIP());

        values.put(_isUpdated, update);

        db.update(_StartTable, values, where, whereValue);
    }


    /**
     * Closes the current session by matching AppStartTime rather than _id, so every session row
     * with that start text is updated. isUpdated is reset to 0, so a row already marked uploaded
     * becomes eligible again for selectStartTableByUpdateState(0, ...).
     */
    public synchronized void insertAppEndTimeToStartTable() {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = _AppStartTime + " = ?";
        // The key is AppInfo's current start time, so this must run before that value is replaced
        // by a newer session's time.
        String whereValue[] = {AppInfo.getAppStartTime()};

        ContentValues values = new ContentValues();
        values.put(_AppEndTime, AppInfo.getAppEndTime());
        values.put(_ELongitude, AppInfo.getELongitude());
        values.put(_ELatitude, AppInfo.getELatitude());

        values.put(_isUpdated, 0);
        db.update(_StartTable, values, where, whereValue);

        if (Config.getDebug()) {
            String DeviceID = "";
            String AppStartTime = "";
            String AppEndTime = "";
            if (DeviceInfo.getDeviceID() != null) {
                DeviceID = DeviceInfo.getDeviceID();
            }
            if (AppInfo.getAppStartTime() != null) {
                AppStartTime = AppInfo.getAppStartTime();
            }
            if (AppInfo.getAppEndTime() != null) {
                AppEndTime = AppInfo.getAppEndTime();
            }
            Log.v("IA",
                    "Device info: DeviceID" + DeviceID
                            + " AppStartTime" + AppStartTime
                            + " AppEndTime:" + AppEndTime);
        }
    }

    /**
     * Same session close, but the end coordinates come from the caller and must be non-null
     * strings.
     */
    public synchronized void insertAppEndTimeToStartTable(String elongitude, String elatitude) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = _AppStartTime + " = ?";
        String whereValue[] = {AppInfo.getAppStartTime()};

        ContentValues values = new ContentValues();
        values.put(_AppEndTime, AppInfo.getAppEndTime());
        values.put(_ELongitude, elongitude.toString());
        values.put(_ELatitude, elatitude.toString());

        values.put(_isUpdated, 0);
        db.update(_StartTable, values, where, whereValue);

        if (Config.getDebug()) {
            String DeviceID = "";
            String AppStartTime = "";
            String AppEndTime = "";
            if (DeviceInfo.getDeviceID() != null) {
                DeviceID = DeviceInfo.getDeviceID();
            }
            if (AppInfo.getAppStartTime() != null) {
                AppStartTime = AppInfo.getAppStartTime();
            }
            if (AppInfo.getAppEndTime() != null) {
                AppEndTime = AppInfo.getAppEndTime();
            }
            Log.v("IA",
                    "Device info: DeviceID" + DeviceID
                            + " AppStartTime" + AppStartTime
                            + " AppEndTime:" + AppEndTime);
        }
    }


    /**
     * Changes only the isUpdated flag of row id and leaves all other columns as they are.
     */
    public synchronized void uploadStartTable(long id, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        ContentValues values = new ContentValues();
        values.put(_isUpdated, update);
        db.update(_StartTable, values, where, whereValue);
    }

    /**
     * Removes one session row. Views and events sharing its AppStartTime are not touched.
     */
    public synchronized void deleteStartTableRecord(long id) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open

        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        db.delete(_StartTable, where, whereValue);
    }

    /**************************************************************************/
    /******************************
     * View Session Publish Section
     *****************************/
    public Cursor selectViewTable() {
        // Returns every view row. The caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(_ViewTable, null, null, null, null, null,
                null);
        return cursor;
    }

    /**
     * Same filtering and ten-row cap as selectStartTableByUpdateState, applied to the view table.
     */
    public Cursor selectViewTableByUpdateState(int updateState, boolean isLimit) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        if (isLimit) {
            cursor = db.rawQuery("SELECT * FROM " + _ViewTable + " WHERE "
                    + _isUpdated + " = " + updateState + " Limit 10", null);
        } else {
            cursor = db.rawQuery("SELECT * FROM " + _ViewTable + " WHERE "
                    + _isUpdated + " = " + updateState, null);
        }

        return cursor;

    }

    /**
     * Adds a bound AppStartTime match. String.valueOf turns a null ast into the text "null", so a
     * null ast matches only rows whose AppStartTime literally holds "null".
     */
    public Cursor selectViewTableByUpdateStateAndAst(int updateState, boolean isLimit, String ast) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (isLimit) {
            cursor = db.rawQuery("SELECT * FROM " + _ViewTable + " WHERE "
                    + _isUpdated + " = " + updateState
                    + " AND " + _AppStartTime + " = ?"
                    + " Limit 10", new String[]{String.valueOf(ast)});
        } else {
            cursor = db.rawQuery("SELECT * FROM " + _ViewTable + " WHERE "
                    + _isUpdated + " = " + updateState + " AND " + _AppStartTime + " = ?",
                    new String[]{String.valueOf(ast)});
        }
        return cursor;
    }

    /**
     * Returns the shared id of the latest view insert, with the same -1 and 0 cases as the start
     * table.
     */
    public long getLastIdFromViewTable() {
        return viewTable_last_id;
    }

    /**
     * Inserts an open view. ViewEndTime is put as integer 0, which TEXT affinity stores as "0",
     * and the end-time lookup matches on that exact text. trackingid and name must be non-null.
     */
    public synchronized void insertRecordToViewTableWithStartTime(String trackingid, String name,
                                                                  long starttime, int update) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open
        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        values.put(_AppStartTime, AppInfo.getAppStartTime());
        values.put(_Name, name.toString());
        values.put(_ViewStartTime, String.valueOf(starttime));
        values.put(_ViewEndTime, 0);
        values.put(_isUpdated, update);
        viewTable_last_id = db.insert(_ViewTable, null, values);

    }

    /**
     * Inserts an open view built from a data map. Tracking and device ids are added after the map
     * values, so they override any such entries in the map.
     */
    public synchronized void insertRecordToViewTableWithStartTime(String trackingid, HashMap<String, Object> datalist) {
        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open
        ContentValues values = createViewContentValues(datalist);
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        viewTable_last_id = db.insert(_ViewTable, null, values);
    }

    /**
     * Expects the map keys Name, ViewStartTime, isRecordLocation and isUpdated, and optionally
     * Remark and AppStartTime. Start coordinates are written only when isRecordLocation is true.
     * End coordinates are then set to "0" until the end-time call fills them in.
     */
    private ContentValues createViewContentValues(HashMap<String, Object> datalist) {
        ContentValues values = new ContentValues();
        values.put(_Name, (String) datalist.get("Name"));
        // Converts whatever object is stored to text; for example a Long 12345 becomes "12345".
        values.put(_ViewStartTime, String.valueOf(datalist.get("ViewStartTime")));
        values.put(_ViewEndTime, 0);
        // The map must hold a Boolean here, because the if below unboxes it and an absent value
        // would throw NullPointerException.
        Boolean isRecordLocation = (Boolean) datalist.get("isRecordLocation");
        if (isRecordLocation) {
            values.put(_SLongitude, (String) datalist.get("SLongitude"));
            values.put(_SLatitude, (String) datalist.get("SLatitude"));
            values.put(_ELongitude, "0");
            values.put(_ELatitude, "0");
        }
        if (datalist.get("Remark") != null) {
            values.put(_Remark, (String) datalist.get("Remark"));
        }
        values.put(_isUpdated, (Integer) datalist.get("isUpdated"));

        // prefer the AppStartTime passed in; fall back to the current one
        String appStartTime = (String) datalist.get("AppStartTime");
        // The map's value is accepted only if it is non-null, non-empty and not the text "null" in
        // any case. For example "NULL" or "" falls back to AppInfo's current start time.
        if (appStartTime != null && appStartTime.length() > 0 && appStartTime.compareToIgnoreCase("null") != 0) {
            values.put(_AppStartTime, (String) datalist.get("AppStartTime"));
        } else {
            values.put(_AppStartTime, AppInfo.getAppStartTime());
        }
        return values;
    }

    /**
     * Closes the newest open view with this name in the current session. Open means ViewEndTime
     * equals "0", and newest comes from ViewStartTime DESC. That sort is on text, so it matches
     * numeric order only for equal-length digit strings. The update goes through
     * getReadableDatabase, which returns the writable database unless it could only be opened
     * read-only.
     */
    public synchronized boolean insertRecordToViewTableWithEndTime(String trackingid, String name, long endtime) {
        SQLiteDatabase db = this.getReadableDatabase();// create or update or
        // open
        String whereClause = "" + _AppStartTime + " = ? AND " + _Name + " = ? AND " + _ViewEndTime + " = ?";
        String[] whereArgs = {AppInfo.getAppStartTime(), name, "0"};
        String orderBy = _ViewStartTime + " DESC";
        Cursor cursor = db.query(_ViewTable, null, whereClause, whereArgs, null, null,
                orderBy);
        boolean result = false;
        // No open row means nothing changes and false is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first, newest match is closed, so other open views with the same name stay
            // open.
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String where = "_id = ?";
            String whereValue[] = {Long.toString(id)};
            if (Config.getDebug()) {
                Log.v("DB",
                        "CurrentUpdateViewStartTimeID:" + Long.toString(id) +
                                " where ViewStartTime=" + cursor.getString(cursor.getColumnIndex(_ViewStartTime)));
            }
            ContentValues values = new ContentValues();
            values.put(_ViewEndTime, endtime);
            int effrows = db.update(_ViewTable, values, where, whereValue);
            if (Config.getDebug()) {
                Log.v("DB", "UPDATED #View Record:" + effrows);
            }
            // Reports success only if SQLite actually changed a row.
            result = effrows > 0 ? true : false;
        }
        return result;
    }

    /**
     * Closes an open view using a data map. The map's AppStartTime is preferred, so a view started
     * under an earlier session time can still be found. End coordinates are written only when
     * isRecordLocation is true, and a Remark in the map overwrites the stored one.
     */
    public synchronized boolean insertRecordToViewTableWithEndTime(String trackingid, String name, long endtime, HashMap<String, Object> datalist) {
        SQLiteDatabase db = this.getReadableDatabase();// create or update or open
        String whereClause = "" + _AppStartTime + " = ? AND " + _Name + " = ? AND " + _ViewEndTime + " = ?";
        String appStartTime = (String) datalist.get("AppStartTime");
        // The empty branch keeps the map's value; only the fallback branch changes appStartTime.
        if (appStartTime != null && appStartTime.length() > 0
                && appStartTime.compareToIgnoreCase("null") != 0) {
        } else {
            appStartTime = AppInfo.getAppStartTime();
        }
        String[] whereArgs = {appStartTime, name, "0"};
        String orderBy = _ViewStartTime + " DESC";
        Cursor cursor = db.query(_ViewTable, null, whereClause, whereArgs, null, null, orderBy);
        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String where = "_id = ?";
            String whereValue[] = {Long.toString(id)};
            if (Config.getDebug()) {
                Log.v("DB",
                        "CurrentUpdateViewStartTimeID:" + Long.toString(id) +
                                " where ViewStartTime=" + cursor.getString(cursor.getColumnIndex(_ViewStartTime)));
            }
            Boolean isRecordLocation = (Boolean) datalist.get("isRecordLocation");
            ContentValues values = new ContentValues();
            values.put(_ViewEndTime, endtime);
            if (isRecordLocation) {
                values.put(_ELongitude, (String) datalist.get("ELongitude"));
                values.put(_ELatitude, (String) datalist.get("ELatitude"));
            }
            if (datalist.get("Remark") != null) {
                values.put(_Remark, (String) datalist.get("Remark"));
            }
            int effrows = db.update(_ViewTable, values, where, whereValue);
            if (Config.getDebug()) {
                Log.v("DB", "UPDATED #View Record:" + effrows);
            }
            result = effrows > 0 ? true : false;
        }
        return result;
    }

    /**
     * Sets isUpdated for one view row and logs the affected row count when debugging is on.
     */
    public synchronized void uploadViewTable(long id, int update) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        if (Config.getDebug()) {
            Log.v("DB", "CurrentUpdateID:" + Long.toString(id));
        }
        ContentValues values = new ContentValues();
        values.put(_isUpdated, update);
        int up = db.update(_ViewTable, values, where, whereValue);
        if (Config.getDebug()) {
            Log.v("DB", "UPDATED:" + up);
        }
    }

    /**
     * Deletes one view row by _id. A missing id deletes nothing.
     */
    public synchronized void deleteViewTableRecord(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        db.delete(_ViewTable, where, whereValue);
    }

    /***************************************************************************
     * Event Session Publish Section
     **************************************************************************/
    public Cursor selectEventTable() {
        // Returns every event row. The caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(_EventTable, null, null, null, null, null,
                null);
        return cursor;
    }

    /**
     * Same filtering and ten-row cap as the other ByUpdateState selects, applied to events.
     */
    public Cursor selectEventTableByUpdateState(int updateState, boolean isLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (isLimit) {
            cursor = db.rawQuery("SELECT * FROM " + _EventTable + " WHERE "
                    + _isUpdated + " = " + updateState + " Limit 10", null);
        } else {
            cursor = db.rawQuery("SELECT * FROM " + _EventTable + " WHERE "
                    + _isUpdated + " = " + updateState, null);
        }
        return cursor;
    }

    /**
     * Event version of the AppStartTime-filtered select, with the same "null" text behaviour for a
     * null ast.
     */
    public Cursor selectEventTableByUpdateStateAndAst(int updateState, boolean isLimit, String ast) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (isLimit) {
            cursor = db.rawQuery("SELECT * FROM " + _EventTable + " WHERE "
                    + _isUpdated + " = " + updateState
                    + " AND " + _AppStartTime + " = ?"
                    + " Limit 10", new String[]{String.valueOf(ast)});
        } else {
            cursor = db.rawQuery("SELECT * FROM " + _EventTable + " WHERE "
                    + _isUpdated + " = " + updateState + " AND " + _AppStartTime + " = ?",
                    new String[]{String.valueOf(ast)});
        }
        return cursor;
    }

    /**
     * Returns the shared id of the latest event insert.
     */
    public long getLastIdFromEventTable() {
        return eventTable_last_id;
    }

    /**
     * Closes the newest open event of this type in the current session, where open means Duration
     * "0" and isComplete "0". Only AppStartTime and type narrow the match. Both start and end
     * times must parse as longs, or Long.parseLong throws NumberFormatException. For example,
     * start 1000 and endtime 4500 store end 4500, isComplete 1 and Duration 3500.
     */
    public void updateButtonEventDuration(String type, String action, String name, long endtime) {
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "" + _AppStartTime + " = ? AND " + _Type + " = ?  AND " + _Duration + " = ? AND " + _isComplete + " = ?";
        String[] whereArgs = {AppInfo.getAppStartTime(), type, "0", "0"};
        String orderBy = _EventStartTime + " DESC";
        Cursor cursor = db.query(_EventTable, null, whereClause, whereArgs, null, null, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            long st = Long.parseLong(cursor.getString(cursor.getColumnIndex(_EventStartTime)));
            long et = Long.parseLong(cursor.getString(cursor.getColumnIndex(_EventEndTime)));
            // A Button row is inserted with its end time equal to its start time. Equal values
            // therefore mark a row that has not been closed yet.
            if (et - st == 0) {
                String where = "_id = ?";
                String whereValue[] = {Long.toString(id)};
                long duration = endtime - st;

                if (Config.getDebug()) {
                    Log.v("DB",
                            "UpdatePrevButtonEndTimeID:" + Long.toString(id) +
                                    " where UpdatePrevButtonEndTime=" + cursor.getString(cursor.getColumnIndex(_EventEndTime)));
                }
                ContentValues values = new ContentValues();
                values.put(_EventEndTime, endtime);
                values.put(_isComplete, 1);
                values.put(_Duration, duration);
                int effrows = db.update(_EventTable, values, where, whereValue);
                if (Config.getDebug()) {
                    Log.v("DB", "UPDATED #Event Record:" + effrows
                            + "EventEndTime=" + endtime + ", Duration=" + duration);
                }
            }
        }
    }

    /**
     * Same close as the overload above, but against the given session start time instead of
     * AppInfo's current one.
     */
    public void updateButtonEventDuration(String type, String action, String name, long endtime, String ast) {
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "" + _AppStartTime + " = ? AND " + _Type + " = ?  AND " + _Duration + " = ? AND " + _isComplete + " = ?";
        String[] whereArgs = {ast, type, "0", "0"};
        String orderBy = _EventStartTime + " DESC";
        Cursor cursor = db.query(_EventTable, null, whereClause, whereArgs, null, null, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            long st = Long.parseLong(cursor.getString(cursor.getColumnIndex(_EventStartTime)));
            long et = Long.parseLong(cursor.getString(cursor.getColumnIndex(_EventEndTime)));
            if (et - st == 0) {
                String where = "_id = ?";
                String whereValue[] = {Long.toString(id)};
                long duration = endtime - st;

                if (Config.getDebug()) {
                    Log.v("DB",
                            "UpdatePrevButtonEndTimeID:" + Long.toString(id) +
                                    " where UpdatePrevButtonEndTime=" + cursor.getString(cursor.getColumnIndex(_EventEndTime)));
                }
                ContentValues values = new ContentValues();
                values.put(_EventEndTime, endtime);
                values.put(_isComplete, 1);
                values.put(_Duration, duration);
                int effrows = db.update(_EventTable, values, where, whereValue);
                if (Config.getDebug()) {
                    Log.v("DB", "UPDATED #Event Record:" + effrows
                            + "EventEndTime=" + endtime + ", Duration=" + duration);
                }
            }
        }
    }

    /**
     * Inserts an event from a data map. The Type value is normalised, so any case of "button" is
     * stored as "Button", with isComplete 0 and an end time equal to EventStartTime. Any other
     * type gets end "0" and isComplete 1. This overload does not close an earlier open button.
     */
    public synchronized void insertRecordToEventTableWithStartTime(String trackingid, HashMap<String, Object> datalist) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = createEventContentValues(datalist);
        String appStartTime = (String) datalist.get("AppStartTime");
        if (appStartTime != null && appStartTime.length() > 0
                && appStartTime.compareToIgnoreCase("null") != 0) {
            values.put(_AppStartTime, appStartTime);
        } else {
            appStartTime = AppInfo.getAppStartTime();
            values.put(_AppStartTime, appStartTime);
        }
        // isUpdated must be present in the map, because it is unboxed to int here.
        int isUpdate = (Integer) datalist.get("isUpdated");
        String mtype = (String) datalist.get("Type");
        int isComplete = 1;
        long endtime = 0;
        if (mtype.equalsIgnoreCase("Button")) {
            isComplete = 0;
            // For Button events, EventStartTime must be a Long, since it is cast and unboxed.
            endtime = (Long) datalist.get("EventStartTime");
            mtype = "Button";
        }
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        values.put(_Type, mtype.toString());
        values.put(_EventEndTime, String.valueOf(endtime));
        values.put(_isComplete, isComplete);
        values.put(_isUpdated, isUpdate);
        eventTable_last_id = db.insert(_EventTable, null, values);
    }

    /**
     * Fills the fields common to map-based events. Duration starts at 0, which
     * updateButtonEventDuration matches as "0". End coordinates are set to "0" only when location
     * recording is on.
     */
    private ContentValues createEventContentValues(HashMap<String, Object> datalist) {
        ContentValues values = new ContentValues();
        values.put(_Name, (String) datalist.get("Name"));
        values.put(_Action, (String) datalist.get("Action"));
        values.put(_EventStartTime, String.valueOf(datalist.get("EventStartTime")));
        values.put(_Duration, 0);
        Boolean isRecordLocation = (Boolean) datalist.get("isRecordLocation");
        if (isRecordLocation) {
            values.put(_SLongitude, (String) datalist.get("SLongitude"));
            values.put(_SLatitude, (String) datalist.get("SLatitude"));
            values.put(_ELongitude, "0");
            values.put(_ELatitude, "0");
        }
        if (datalist.get("Remark") != null) {
            values.put(_Remark, (String) datalist.get("Remark"));
        }
        return values;
    }

    /**
     * Inserts an event from explicit values. A Button first closes the previous open button, then
     * goes in open with end equal to start. A Timeout closes any open button and goes in completed
     * with isUpdated forced to 1. Any other type goes in with end 0, isComplete 1 and isUpdated as
     * given.
     */
    public synchronized void insertRecordToEventTableWithStartTime(String trackingid, String type, String action,
                                                                   String name, long starttime, int update) {
        int isUpdate = update;
        String mtype = type;
        long endtime = 0;
        int isComplete = 1;
        if (type.equalsIgnoreCase("Button")) {
            //Close one unclosed button event
            endtime = starttime;
            mtype = "Button";
            isComplete = 0;
            // The close must run before the insert. Otherwise the new row, also open with end
            // equal to start and Duration 0, would be the newest match and would be closed at once
            // with Duration 0.
            updateButtonEventDuration(mtype, action, name, endtime);
        } else if (type.equalsIgnoreCase("Timeout")) { //When the prev button click event not close, close it.
            endtime = starttime;
            mtype = "Timeout";
            // Timeout rows are stored with isUpdated 1 rather than the caller's value.
            isUpdate = 1;
            isComplete = 1;
            updateButtonEventDuration("Button", action, name, endtime);
        }

        SQLiteDatabase db = this.getWritableDatabase();// create or update or
        // open
        ContentValues values = new ContentValues();
        values.put(_TrackingID, trackingid.toString());
        values.put(_DeviceID, DeviceInfo.getDeviceID());
        values.put(_AppStartTime, AppInfo.getAppStartTime());

        values.put(_Type, mtype.toString());
        values.put(_Action, action.toString());
        values.put(_Name, name.toString());
        values.put(_EventStartTime, String.valueOf(starttime));
        values.put(_EventEndTime, String.valueOf(endtime));
        values.put(_Duration, 0);
        values.put(_isComplete, isComplete);
        values.put(_isUpdated, isUpdate);
        eventTable_last_id = db.insert(_EventTable, null, values);
    }

    /**
     * Closes the newest event in the current session whose type, action and name all match and
     * whose EventEndTime is "0". Button rows hold end equal to start, so they are not matched here
     * unless their start was 0. Only the end time is set; Duration and isComplete keep their
     * inserted values.
     */
    public synchronized boolean insertRecordToEventTableWithEndTime(
            String trackingid, String type, String action,
            String name, long endtime) {

        SQLiteDatabase db = this.getReadableDatabase();// create or update or
        // open
        String whereClause = "" + _AppStartTime + " = ? AND "
                + _Type + " = ? AND "
                + _Action + " = ? AND "
                + _Name + " = ? AND " + _EventEndTime + " = ?";
        String[] whereArgs = {AppInfo.getAppStartTime(), type, action, name, "0"};
        String orderBy = _EventStartTime + " DESC";
        Cursor cursor = db.query(_EventTable, null, whereClause, whereArgs,
                null, null, orderBy);
        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String where = "_id = ?";
            String whereValue[] = {Long.toString(id)};

            if (Config.getDebug()) {
                Log.v("DB",
                        "CurrentUpdateEventStartTimeID:" + Long.toString(id) +
                                " where EventStartTime=" + cursor.getString(cursor.getColumnIndex(_EventStartTime)));
            }

            ContentValues values = new ContentValues();
            values.put(_EventEndTime, endtime);
            int effrows = db.update(_EventTable, values, where, whereValue);
            if (Config.getDebug()) {
                Log.v("DB", "UPDATED #Event Record:" + effrows);
            }
            result = effrows > 0 ? true : false;
        }
        return result;
    }

    /**
     * Same close, with AppStartTime taken from the map when it is usable. End coordinates and
     * Remark are written from the map when it supplies them.
     */
    public synchronized boolean insertRecordToEventTableWithEndTime(String trackingid,
                                                                    String type, String action,
                                                                    String name, long endtime, HashMap<String, Object> datalist) {

        SQLiteDatabase db = this.getReadableDatabase();// create or update or
        // open
        String whereClause = "" + _AppStartTime + " = ? AND "
                + _Type + " = ? AND "
                + _Action + " = ? AND "
                + _Name + " = ? AND " + _EventEndTime + " = ?";

        //更新必须和start时候得到的_appStartTime 已存储到表里面去的值一致，不能是最新的Time值，否则无法找到
        String appStartTime = (String) datalist.get("AppStartTime");
        if (appStartTime != null && appStartTime.length() > 0
                && appStartTime.compareToIgnoreCase("null") != 0) {
        } else {
            appStartTime = AppInfo.getAppStartTime();
        }


        String[] whereArgs = {appStartTime, type, action, name, "0"};
        String orderBy = _EventStartTime + " DESC";
        Cursor cursor = db.query(_EventTable, null, whereClause, whereArgs, null, null, orderBy);
        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String where = "_id = ?";
            String whereValue[] = {Long.toString(id)};

            if (Config.getDebug()) {
                Log.v("DB",
                        "CurrentUpdateEventStartTimeID:" + Long.toString(id) +
                                " where EventStartTime=" + cursor.getString(cursor.getColumnIndex(_EventStartTime)));
            }
            Boolean isRecordLocation = (Boolean) datalist.get("isRecordLocation");
            ContentValues values = new ContentValues();
            values.put(_EventEndTime, endtime);
            if (isRecordLocation) {
                values.put(_ELongitude, (String) datalist.get("ELongitude"));
                values.put(_ELatitude, (String) datalist.get("ELatitude"));
            }
            if (datalist.get("Remark") != null) {
                values.put(_Remark, (String) datalist.get("Remark"));
            }
            int effrows = db.update(_EventTable, values, where, whereValue);
            if (Config.getDebug()) {
                Log.v("DB", "UPDATED #Event Record:" + effrows);
            }
            result = effrows > 0 ? true : false;
        }
        return result;
    }

    /**
     * Sets isUpdated for one event row by _id.
     */
    public synchronized void uploadEventTable(long id, int update) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        ContentValues values = new ContentValues();
        values.put(_isUpdated, update);
        db.update(_EventTable, values, where, whereValue);
    }

    /**
     * Deletes one event row by _id.
     */
    public synchronized void deleteEventTableRecord(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "_id = ?";
        String whereValue[] = {Long.toString(id)};

        db.delete(_EventTable, where, whereValue);
    }

    // This is the method we created for reading table content
    // When we call this method we have to pass the SQL query
    // The result of the query will be returned as Cursor object
    public Cursor selectTable(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }
}
