/*
 * Persists the logged-in account in the my_setting preferences, so a later process can log in
 * again without the user, along with the push switch.
 */
package com.bellabex.openchat.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellabex.openchat.core.login.LoginManager;

/**
 * 当前用户的设置：登录信息和推送开关
 */
public class MySettingHelper {
    private static final MySettingHelper instance = new MySettingHelper();

    private MySettingHelper() {
    }

    public static MySettingHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return LoginManager.applicationContext.getSharedPreferences("my_setting", Context.MODE_PRIVATE);
    }

    public String getUID() {
        return prefs().getString("uid", null);
    }

    public void setUID(String uid) {
        // Passing null removes the key, so getUID then returns null, as it does after exit.
        prefs().edit().putString("uid", uid).apply();
    }

    public String getUniqueId() {
        // All credential getters return null until the first successful login saves them.
        return prefs().getString("unique_id", null);
    }

    public String getClientId() {
        return prefs().getString("client_id", null);
    }

    public String getClientSecret() {
        return prefs().getString("client_secret", null);
    }

    public boolean isTestPlatForm() {
        return prefs().getBoolean("test_platform", false);
    }

    public boolean getReceivePush() {
        // Defaults to true until something stores a value.
        return prefs().getBoolean("receive_push", true);
    }

    /** 保存登录信息，推送到达时用它重新登录 */
    public void setLoginInfo(String uid, String uniqueId, String clientId, String clientSecret,
                             boolean isTestPlatForm) {
        // All five values go into one editor and one apply, so no reader sees a half-written
        // login.
        prefs().edit().putString("uid", uid).putString("unique_id", uniqueId).putString("client_id", clientId)
                .putString("client_secret", clientSecret).putBoolean("test_platform", isTestPlatForm).apply();
    }
}
