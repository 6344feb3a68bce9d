/*
 * Resolves a string resource id through the application Context, which LoginManager must already
 * hold.
 */
package com.bellabex.openchat.core.util;

import com.bellabex.openchat.core.login.LoginManager;

/**
 * 资源工具类
 */
public class ResUtil {
    public static String getString(int resId) {
        return LoginManager.applicationContext.getString(resId);
    }
}
