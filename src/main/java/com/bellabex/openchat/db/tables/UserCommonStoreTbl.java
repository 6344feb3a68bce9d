/*
 * Key-value table whose only key used here is push_info. The push settings are serialized as JSON
 * by replacePushInfo and read back through PushInfo.getPushInfo.
 */
package com.bellabex.openchat.db.tables;

import android.database.Cursor;

import com.bellabex.openchat.bean.PushInfo;
import com.bellabex.openchat.db.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的通用存储，一个键一个 JSON 值
 */
public class UserCommonStoreTbl {
    public static final String CREATE_SQL = "CREATE TABLE user_common_store (key TEXT PRIMARY KEY, value TEXT)";
    private static final String KEY_PUSH_INFO = "push_info";
    private static final UserCommonStoreTbl instance = new UserCommonStoreTbl();

    public static UserCommonStoreTbl getInstance() {
        return instance;
    }

    /** @return 没有存过时为 null */
    public PushInfo getPushInfo() {
        Cursor cursor = DBHelper.db().rawQuery("SELECT value FROM user_common_store WHERE key = ?",
                new String[]{KEY_PUSH_INFO});
        try {
            // Stored JSON that cannot be parsed is logged and treated like a missing entry.
            return cursor.moveToFirst() ? PushInfo.getPushInfo(cursor.getString(0)) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
    }

    public void replacePushInfo(PushInfo pushInfo) {
        try {
            // org.json drops a key whose value is null, so a null device_token is omitted and
            // reads back as null.
            String value = new JSONObject().put("device_token", pushInfo.device_token)
                    .put("start_time", pushInfo.start_time).put("end_time", pushInfo.end_time).toString();
            // Each call overwrites the single push_info row.
            DBHelper.db().execSQL("INSERT OR REPLACE INTO user_common_store (key, value) VALUES (?, ?)",
                    new Object[]{KEY_PUSH_INFO, value});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
