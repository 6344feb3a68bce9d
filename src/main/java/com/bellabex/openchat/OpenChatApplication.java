/*
 * Stores the application Context in LoginManager when the process starts, so settings and database
 * code work even before any login.
 */
package com.bellabex.openchat;

import android.app.Application;

import com.bellabex.openchat.core.login.LoginManager;

/**
 * 推送可能在登录前到达，设置和数据库都要用应用的 Context
 */
public class OpenChatApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LoginManager.applicationContext = getApplicationContext();
    }
}
