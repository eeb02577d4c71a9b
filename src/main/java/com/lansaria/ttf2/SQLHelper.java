/*
 * Stores integer values keyed by an integer id in one SQLite table, Config, in the database TTF2.
 * Each static method creates a helper, opens the database, runs one insert, update or query by
 * _id, and closes the database in finally, so callers keep no instance. Failures are logged and
 * swallowed: readRecord then yields 0 and updateRecord -1.
 */
package com.lansaria.ttf2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import static com.lansaria.ttf2.TapTheFrog2Activity.TRACE;

public class SQLHelper extends SQLiteOpenHelper {

    /**
     * Version 1 with an empty onUpgrade, so raising it leaves the existing table as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "TTF2";
    public static final String TABLE_NAME = "Config";
    public static final String VALUE = "login";
    private static final String TAG = "TTF_sql";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (TRACE) Log.d(TAG, "==create db");

        // Callers always supply _id explicitly, so autoincrement only matters for rows inserted
        // without one.
        String sqlStr = "create table " + TABLE_NAME + " ( _id integer primary key autoincrement, " + VALUE + " integer)";
        db.execSQL(sqlStr);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //create value
    public static void addRecord(int key, int value, Context context) {
        // On a duplicate _id, SQLiteDatabase.insert returns -1 without throwing and the stored
        // value stays; addOrUpdateRecord overwrites instead.
        if (TRACE) Log.d(TAG, "==add record, id: " + key + ", value: " + value);

        SQLiteDatabase db = null;

        try {
            db = new SQLHelper(context).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("_id", key);
            values.put(VALUE, value);

            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            if (TRACE) Log.e(TAG, "==addRecord failed", e);

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static int updateRecord(int key, int value, Context context) {
        // Returns the number of rows changed: 1 when key exists, 0 when it does not (nothing is
        // inserted), and -1 on an exception.
        if (TRACE) Log.d(TAG, "==update record, id: " + key + ", value: " + value);

        SQLiteDatabase db = null;

        try {
            db = new SQLHelper(context).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("_id", key);
            values.put(VALUE, value);

            return db.update(TABLE_NAME, values, "_id = ?", new  String[] {String.valueOf(key)});

        } catch (Exception e) {
            if (TRACE) Log.e(TAG, "==updateRecord failed", e);
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    //update or create record
    public static void addOrUpdateRecord(int key, int value, Context context) {
        // Queries first to choose between update and insert. Example: when key 3 is absent, the
        // row (3, value) is inserted, and a second call with key 3 updates that row. The query and
        // the write are separate statements, not one transaction.
        if (TRACE) Log.d(TAG, "==addOrUpdateRecord, id: " + key + ", value: " + value);

        SQLiteDatabase db = null;

        try {
            db = new SQLHelper(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("_id", key);
            values.put(VALUE, value);

            Cursor cursor = db.query(TABLE_NAME, new String[] {VALUE}, "_id = ?", new  String[] {String.valueOf(key)}, null,null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (TRACE) Log.d(TAG, "==updateRecord");
                cursor.close();
                db.update(TABLE_NAME, values, "_id = ?", new  String[] {String.valueOf(key)});

            } else {
                if (TRACE) Log.d(TAG, "==addRecord");
                if (cursor != null) cursor.close();
                db.insert(TABLE_NAME, null, values);
            }

        } catch (Exception e) {
            if (TRACE) Log.e(TAG, "==updateRecord failed", e);

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the stored value for key, or 0 when the row is missing or reading fails, so a stored
     * 0 and a missing row look the same.
     */
    public static int readRecord(int key, Context context) {
        int value;

        SQLiteDatabase db = null;

        try {
            if (TRACE) Log.d(TAG, "==read record, id: " + key);

            db = new SQLHelper(context).getReadableDatabase();

            Cursor cursor = db.query(TABLE_NAME, new String[] {"_id", VALUE},
                    "_id = ?", new  String[] {String.valueOf(key)},
                    null,null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 is the value column, because the query asks for _id first and VALUE
                // second.
                value = cursor.getInt(1);
                if (TRACE) Log.d(TAG, "==read record, value: " + value);
                cursor.close();

            } else {
                if (cursor != null) cursor.close();
                value = 0;
            }
            return value;

        } catch (Exception e) {
            if (TRACE) Log.e(TAG, "==readRecord failed", e);
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
