/*
 * Each public method asks checkIntervalTime, under its own key, whether 3 seconds have passed
 * since the last alert of that kind. Only then does it vibrate for 300 ms or play the default
 * notification sound.
 */
package com.bellabex.openchat.core.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 新消息的振动和提示音，间隔太短时不重复。上次的时间存在设置里，推送启动的新进程也遵守间隔。
 */
public class SoundVibrateUtil {
    private static final long INTERVAL_TIME = 3000;
    private static final long VIBRATE_TIME = 300;

    public static void checkIntervalTimeAndVibrate(Context context) {
        if (checkIntervalTime(context, "last_vibrate")) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    public static void checkIntervalTimeAndSound(Context context) {
        if (checkIntervalTime(context, "last_sound")) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // 设备没有提示音时为 null
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    /** @return 距上次已过间隔时为 true，并记下这次的时间 */
    private static synchronized boolean checkIntervalTime(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("sound_vibrate", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Example: the last vibration was at 10000 ms; a call at 12000 is skipped and one at 13000
        // fires. A skipped call leaves the stored time unchanged, and the very first call always
        // fires.
        if (prefs.contains(key) && now - prefs.getLong(key, 0) < INTERVAL_TIME) {
            return false;
        }
        // apply updates the in-memory value at once, so the next check already sees it; the disk
        // write follows in the background.
        prefs.edit().putLong(key, now).apply();
        return true;
    }
}
