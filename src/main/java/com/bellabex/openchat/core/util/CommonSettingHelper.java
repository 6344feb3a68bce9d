/*
 * Reads the four new-message alert switches from the common_setting preferences, each defaulting
 * to on, so ChatMsgReceiveManager can choose vibration and sound.
 */
package com.bellabex.openchat.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellabex.openchat.core.login.LoginManager;

/**
 * 通用设置：新消息的声音和振动开关，单聊和群聊分开
 */
public class CommonSettingHelper {
    private static final CommonSettingHelper instance = new CommonSettingHelper();

    private CommonSettingHelper() {
    }

    public static CommonSettingHelper getInstance() {
        return instance;
    }

    /**
     * The preferences are fetched on every call from LoginManager.applicationContext. This works
     * only after that field is set, and it always reads current values.
     */
    private SharedPreferences prefs() {
        return LoginManager.applicationContext.getSharedPreferences("common_setting", Context.MODE_PRIVATE);
    }

    public boolean getMsgVibration() {
        return prefs().getBoolean("msg_vibration", true);
    }

    public boolean getShowMsgSound() {
        return prefs().getBoolean("msg_sound", true);
    }

    public boolean getMsgVibrationGroup() {
        return prefs().getBoolean("msg_vibration_group", true);
    }

    public boolean getShowMsgSoundGroup() {
        return prefs().getBoolean("msg_sound_group", true);
    }
}
