/*
 * SQLite storage for rows of device name, pos and adapter_pos, all kept as TEXT in table1; table2
 * has the same columns but the methods here only create and empty it. Most methods open a database
 * handle and close it before returning, so callers hold no connection between calls.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "PriorityAutoBt.db";
    private static final String TABLE_NAME = "table1";
    private static final String TABLE_NAME2 = "table2";

    private static final String KEY_ID = "_id";
    private static final String KEY_1 = "devicename";
    private static final String KEY_2 = "pos";
    private static final String KEY_3 = "adapter_pos";

    public DBHelper(Context context) {
        // With version 1, onCreate runs only when this database file does not exist yet.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused, even after deleteAllTable1Data empties
        // the table, because SQLite keeps the highest id in sqlite_sequence.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_1 + " TEXT," + KEY_2 + " TEXT," + KEY_3 + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NAME2 + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_1 + " TEXT," + KEY_2 + " TEXT," + KEY_3 + " TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * The schema has no unique constraint on devicename, so inserting the same name twice creates
     * two rows, and getAllData() returns both.
     */
    public void insert_table1_data(Table1_Model table1_model) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_1, table1_model.getDevicename());
        values.put(KEY_2, table1_model.getPos());
        values.put(KEY_3, table1_model.getAdapter_pos());


        // insert returns the new row id or -1 on failure; the value is discarded, so a failed
        // insert is silent.
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Removes every row but leaves the table and its schema in place.
     */
    public void deleteAllTable1Data() {
        SQLiteDatabase db = this.getWritableDatabase();
        String str = "delete from table1";
        db.execSQL(str);
        db.close();

    }

    public void deleteAllTable2Data() {
        SQLiteDatabase db = this.getWritableDatabase();
        String str = "delete from table2";
        db.execSQL(str);
        db.close();

    }

    /**
     * Returns one model per table1 row in the order SQLite yields them, with no ORDER BY to fix
     * it; an empty table gives an empty list, never null.
     */
    public ArrayList<Table1_Model> getAllData() {
        ArrayList<Table1_Model> dataList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Table1_Model model = new Table1_Model();
                    model.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    model.setDevicename(cursor.getString(cursor.getColumnIndex(KEY_1)));
                    model.setPos(cursor.getString(cursor.getColumnIndex(KEY_2)));
                    model.setAdapter_pos(cursor.getString(cursor.getColumnIndex(KEY_3)));

                    dataList.add(model);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        db.close();
        return dataList;
    }

    /**
     * Updates the row whose _id equals id; the row count from update is discarded, so an id of 99
     * with no such row changes nothing and true is still returned.
     */
    public boolean updateAllData(int id, Table1_Model model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(KEY_1, model.getDevicename());
        args.put(KEY_2, model.getPos());
        args.put(KEY_3, model.getAdapter_pos());

        db.update(TABLE_NAME, args, KEY_ID + " = ? ", new String[]{String.valueOf(id)});
        return true;

    }


    /**
     * The query filters on devicename alone through a bound argument. Any exception, such as a
     * failed open, is logged and reported as false, the same answer as no match.
     */
    public boolean checkIfRecordExist(String devicename, String pos) {
        try {
            SQLiteDatabase db;
            db = this.getReadableDatabase(); // Read Data
            Log.d("sql", "");
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_1 + "=?", new String[]{devicename});

            if (cursor.moveToFirst()) {  // if there data in cursor
                cursor.close();
                db.close();
                Log.d("Record " + " Already Exists", "Table is:collection_shortcut ColumnName:" + KEY_1);
                return true;
            } else {
                Log.d("New Record " + " ", "Table is:collection_shortcut ColumnName:" + KEY_1 + " Column Value:" + devicename);
                cursor.close();
                db.close();
                return false;
            }

        } catch (Exception e) {
            Log.d("Exception occured", "Exception occured " + e);
            return false;
        }


    }

    /**
     * Deletes every row with this exact name, so duplicates inserted under one name all go
     * together.
     */
    public void delete_single_data(String Devicename) {
        SQLiteDatabase db = this.getWritableDatabase(); // Write Data
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_1 + "=?", new Object[]{Devicename});
        db.close();
    }


}
