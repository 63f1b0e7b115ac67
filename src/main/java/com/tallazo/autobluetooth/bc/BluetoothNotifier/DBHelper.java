/*
 * Keeps the app's SQLite store of log entries, trusted Bluetooth devices and Bluetooth apps,
 * created as three tables at version 1 from the names in Constant. Callers add rows from LogModel,
 * BtModel and AppModel objects, read log and trusted device rows back as lists of those models,
 * test whether an address is already trusted and delete rows by id or by date. Most methods get a
 * database handle from the helper and close it before they return. The field res holds the cursor
 * of the latest trusted device query.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    Context context;

    public DBHelper(Context context) {
        // Schema version is fixed at 1; raising it makes the framework call onUpgrade, which drops
        // every table and its rows.
        super(context, Constant.DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LOG_DATA is NOT NULL, so a log row whose data is null is rejected and insertLogData then
        // returns -1.
        db.execSQL("CREATE TABLE "+Constant.TABLE_LOG+"("+Constant.LOG_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                Constant.LOG_DATA+" TEXT NOT NULL," + Constant.LOG_TIME+" TEXT,"+Constant.LOG_DATE+" TEXT)");

        // The address is required but has no unique constraint, so the same device can be stored
        // more than once; checkIfRecordExist lets a caller test first.
        db.execSQL("CREATE TABLE "+Constant.TABLE_TRUSTED_DEVICE+"("+Constant.TD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                Constant.TD_NAME+" TEXT," + Constant.TD_ADDRESS+" TEXT NOT NULL," +Constant.TD_TYPE+" TEXT)");

        // Every app column is TEXT, including the admin flag and the icon.
        db.execSQL("CREATE TABLE "+Constant.TABLE_BLUETOOTH_APP +"("+Constant.APP_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                Constant.APP_ICON+" TEXT," + Constant.APP_NAME+" TEXT," +Constant.APP_PACKAGE_NAME+" TEXT,"
        +Constant.APP_IS_BT_ADMIN+" TEXT)");
    }

    /**
     * Shared by getTrustedDeviceData, so the cursor of one call stays in this field until the next
     * call replaces it.
     */
    Cursor res = null;
    public  long insertLogData(LogModel logModel){
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();

        values = new ContentValues();
        values.put(Constant.LOG_DATA, logModel.getData());
        values.put(Constant.LOG_TIME, logModel.getTime());
        values.put(Constant.LOG_DATE, logModel.getDate());

        // db.insert returns the new row id, or -1 when SQLite rejects the row; that value is
        // returned unchanged.
        long id = db.insert(Constant.TABLE_LOG, null, values);
        Log.d("databseData:", values + "");
        db.close();
        return id;
    }

    /**
     * Returns 0L whatever the insert yields, and inserts without checking for an existing row with
     * the same address.
     */
    public  long insertTrustedDeviceData(BtModel btModel){
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();

        values = new ContentValues();
        values.put(Constant.TD_NAME, btModel.getBtName());
        values.put(Constant.TD_ADDRESS, btModel.getAddress());
        values.put(Constant.TD_TYPE, btModel.getType());

        db.insert(Constant.TABLE_TRUSTED_DEVICE, null, values);


        Log.d("databseData:", values + "");
        db.close();
        return 0L;
    }
    /**
     * Returns 0L whatever the insert yields; the row id is not passed back.
     */
    public  long insertBT_APP(AppModel appModel){
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();

        values = new ContentValues();
        values.put(Constant.APP_NAME, appModel.getName());
        values.put(Constant.APP_ICON, appModel.getIcon());
        values.put(Constant.APP_PACKAGE_NAME, appModel.getPackages());
        values.put(Constant.APP_IS_BT_ADMIN, appModel.getIsAdmin());
        db.insert(Constant.TABLE_BLUETOOTH_APP, null, values);
        Log.d("databseData:", values + "");
        db.close();
        return 0L;
    }
    /**
     * Reads every log row with no ORDER BY, so rows arrive in whatever order SQLite returns them;
     * an empty table gives an empty list because moveToFirst is false.
     */
    public ArrayList<LogModel> getLogData() {
        ArrayList<LogModel> logModels = new ArrayList<LogModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " +Constant.TABLE_LOG, null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                LogModel model =new LogModel();
                // Columns are found by name, so the mapping does not depend on the column order in
                // the CREATE statement.
                model.setId(cursor.getInt(cursor.getColumnIndex(Constant.LOG_ID)));
                model.setData(cursor.getString(cursor.getColumnIndex(Constant.LOG_DATA)));
                model.setTime(cursor.getString(cursor.getColumnIndex(Constant.LOG_TIME)));
                model.setDate(cursor.getString(cursor.getColumnIndex(Constant.LOG_DATE)));
                logModels.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return logModels;

    }

    /**
     * Reads every trusted device into BtModel objects; if anything throws while reading, the rows
     * mapped so far are returned.
     */
    public ArrayList<BtModel> getTrustedDeviceData() {
        ArrayList<BtModel> btModels = new ArrayList<BtModel>();
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            res = db.rawQuery("SELECT * FROM " +Constant.TABLE_TRUSTED_DEVICE, null);

            // The cursor starts before the first row, so moveToNext visits every row and is false
            // at once on an empty table.
            while (res.moveToNext()) {
                BtModel model =new BtModel();
                model.setId(res.getInt(res.getColumnIndex(Constant.TD_ID)));
                model.setBtName(res.getString(res.getColumnIndex(Constant.TD_NAME)));
                model.setAddress(res.getString(res.getColumnIndex(Constant.TD_ADDRESS)));
                model.setType(res.getString(res.getColumnIndex(Constant.TD_TYPE)));
                btModels.add(model);
            }
            }
        catch (Throwable e) {
            // The cursor and database are closed here only when the query returned a cursor.
            if (res != null) {
                res.close();
                db.close();
            }
            return btModels;
        }
        if (res != null) {
            res.close();
            db.close();
        }

        return btModels;
    }


    /**
     * Returns true when at least one trusted device has this exact address; it returns false both
     * when none matches and when the lookup throws.
     */
    public boolean checkIfRecordExist(String macAddress) {

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Log.d("sql", "");
            // The address is bound as a ? argument, so quotes or other characters in it cannot
            // change the SQL.
            Cursor cursor = db.rawQuery("SELECT * FROM "+Constant.TABLE_TRUSTED_DEVICE+" WHERE "+Constant.TD_ADDRESS+"=?", new String[]{macAddress});
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                Log.d("Record  Already Exists", "Table is:collection_shortcut ColumnName:"+Constant.TD_ADDRESS);
                return true;
            }
            Log.d("New Record  ", "Table is:"+Constant.TABLE_TRUSTED_DEVICE+" ColumnName:"+Constant.TD_ADDRESS+" Column Value:"+macAddress);
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("Exception occured", "Exception occured " + e);
        }
        return false;
    }

    public void deleteLogData(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is an int, so only digits go into the string; the quoted value matches because
        // SQLite gives it the integer affinity of the key column.
        db.execSQL("DELETE FROM "+Constant.TABLE_LOG+" WHERE "+Constant.LOG_ID+"='"+id+"'");
        db.close();
    }

    public void deleteLogData_Date(String date){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every log row whose date text equals the argument exactly, so it must use the
        // dd-MM-yyyy form that LogReceiver stores.
        db.execSQL("DELETE FROM "+Constant.TABLE_LOG+" WHERE "+Constant.LOG_DATE+"=?", new Object[]{date});
        db.close();
    }


    public void deleteTrustedDevice(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same id match as deleteLogData, applied to the trusted device table.
        db.execSQL("DELETE FROM "+Constant.TABLE_TRUSTED_DEVICE+" WHERE "+Constant.TD_ID+"='"+id+"'");
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS "+Constant.TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS "+Constant.TABLE_TRUSTED_DEVICE);
        db.execSQL("DROP TABLE IF EXISTS "+Constant.TABLE_BLUETOOTH_APP);
        onCreate(db);
    }
}
