/*
 * Keeps signed-in accounts in a local SQLite table keyed by user_id. save inserts a row or
 * replaces an existing one, and queryAll lists the rows newest first by rowid. Each call opens its
 * own Helper and database and closes it before returning, so no connection is held between calls.
 */
package com.a602.game602sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.a602.game602sdk.bean.UserInforBean;

import java.util.ArrayList;
import java.util.List;

/** The accounts signed in on this device, the latest first (for quick sign-in). */
public class SqlLiteUtils {
    private static SqlLiteUtils sqlLiteUtils;

    private SqlLiteUtils() {
    }

    public static synchronized SqlLiteUtils getIntence() {
        if (sqlLiteUtils == null) {
            sqlLiteUtils = new SqlLiteUtils();
        }
        return sqlLiteUtils;
    }

    /** Saves the account, or moves it to the front with its new token and password. */
    public void save(Context context, UserInforBean bean) {
        ContentValues values = new ContentValues();
        values.put("user_id", bean.getUser_id());
        values.put("user_token", bean.getUser_token());
        values.put("password", bean.getPassword());
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        // REPLACE deletes the old row, so the account gets a new, highest rowid.
        db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public List<UserInforBean> queryAll(Context context) {
        List<UserInforBean> list = new ArrayList<>();
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        // This column order fixes the indexes 0, 1 and 2 read below. "rowid DESC" puts the most
        // recently saved account first.
        Cursor cursor = db.query("users", new String[]{"user_id", "user_token", "password"},
                null, null, null, null, "rowid DESC");
        while (cursor.moveToNext()) {
            list.add(new UserInforBean(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The application context is passed so the helper never holds an activity. The version
            // stays 1, so onUpgrade is never called.
            super(context.getApplicationContext(), "s602_users.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // user_id as primary key is what lets CONFLICT_REPLACE in save find an account's
            // earlier row and replace it.
            db.execSQL("CREATE TABLE users (user_id TEXT PRIMARY KEY, user_token TEXT, password TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
