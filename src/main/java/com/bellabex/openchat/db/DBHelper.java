/*
 * Opens the single SQLite file with its three tables. Table classes call db(), which goes through
 * getInstance to the writable database.
 */
package com.bellabex.openchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.db.tables.ConversationTbl;
import com.bellabex.openchat.db.tables.MsgInfoTbl;
import com.bellabex.openchat.db.tables.UserCommonStoreTbl;

/**
 * 本地数据库，建在应用的 Context 上
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "openchat.db", null, 1);
        this.context = context;
    }

    public static synchronized DBHelper getInstance() {
        // The helper is rebuilt whenever LoginManager.applicationContext is a different object,
        // compared by reference; an unchanged context reuses the existing helper.
        if (instance == null || instance.context != LoginManager.applicationContext) {
            instance = new DBHelper(LoginManager.applicationContext);
        }
        return instance;
    }

    public static SQLiteDatabase db() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls on one helper return the
        // same connection.
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(MsgInfoTbl.CREATE_SQL);
        db.execSQL(ConversationTbl.CREATE_SQL);
        db.execSQL(UserCommonStoreTbl.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
