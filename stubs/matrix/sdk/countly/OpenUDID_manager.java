// Stand-in for the chat SDK's device id (the SDK can't be had here): one random id per install, kept in preferences.
package matrix.sdk.countly;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    public static synchronized String getOpenUDID() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("openudid", 0);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("openudid", id).apply();
        }
        return id;
    }
}
