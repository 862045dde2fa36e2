/*
 * SQLite store of saved login accounts, holding name, password and type, reached through one
 * process-wide instance. Each insert gets a larger _id, and reads sort by _id descending, so the
 * newest row comes first and getUserInfoLast returns it. Insert keeps duplicates, so callers that
 * want one row per name delete the old row before saving. The query, insert and delete methods are
 * synchronized on the instance.
 */
package com.game.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的登录帐号，最近登录的在前
 */
public class UserLoginInfodao extends SQLiteOpenHelper {
    private static final String TABLE = "userlogin";
    private static UserLoginInfodao instance;

    private UserLoginInfodao(Context context) {
        super(context, "ttw_user.db", null, 1);
    }

    public static synchronized UserLoginInfodao getInstance(Context context) {
        if (instance == null) {
            // Holding the application context means the singleton never keeps an activity alive.
            instance = new UserLoginInfodao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes _id strictly increasing, which the descending sort relies on to mean
        // "most recent".
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, usertype TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveUserLoginInfo(String name, String password, String userType) {
        ContentValues values = new ContentValues();
        values.put("username", name);
        values.put("password", password);
        values.put("usertype", userType);
        // Username has no uniqueness constraint, so saving the same name twice adds a second row.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized boolean findUserLoginInfoByName(String name) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "username=?", new String[]{name}, null, null, null);
        try {
            // Returns true when at least one row matches; the finally block closes the cursor on
            // every path.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteUserLoginByName(String name) {
        getWritableDatabase().delete(TABLE, "username=?", new String[]{name});
    }

    public synchronized List<UserInfo> getUserLoginInfos() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo ui = new UserInfo();
                ui.username = cursor.getString(cursor.getColumnIndex("username"));
                ui.password = cursor.getString(cursor.getColumnIndex("password"));
                ui.userType = cursor.getString(cursor.getColumnIndex("usertype"));
                list.add(ui);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 最后登录的帐号，没有时返回null */
    public UserInfo getUserInfoLast() {
        List<UserInfo> list = getUserLoginInfos();
        // Index 0 holds the highest _id, which is the row inserted most recently.
        return list.isEmpty() ? null : list.get(0);
    }
}
