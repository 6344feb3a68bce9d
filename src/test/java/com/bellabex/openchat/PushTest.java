/*
 * Covers pushes that arrive as broadcasts with WeimiPushReceiver.ACTION_MESSAGE, the push server
 * chosen by LoginManager.isTestSystem, and push times kept through PushUtil and
 * UserCommonStoreTbl. The push helper broadcasts to this app's package only and idles the main
 * looper, so the receiver has run before the test checks notifications, vibration or login state.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.bellabex.openchat.bean.PushInfo;
import com.bellabex.openchat.core.chat.push.ChatPushReceiver;
import com.bellabex.openchat.core.chat.push.PushUtil;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.util.MySettingHelper;
import com.bellabex.openchat.db.tables.UserCommonStoreTbl;
import com.weimi.push.WeimiPush;
import com.weimi.push.WeimiPushReceiver;

import java.util.ArrayList;
import java.util.List;

import matrix.sdk.countly.OpenUDID_manager;

import org.junit.Test;

public class PushTest extends ChatTestBase {
    private void push(String alert, String folder) {
        app.sendBroadcast(new Intent(WeimiPushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("alert", alert).putExtra("sound", "default").putExtra("folder", folder));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushLogsInAndAlerts() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Only the saved login info is set, with no login() call; the push is expected to log the
        // user in from these settings.
        MySettingHelper.getInstance().setLoginInfo(UID, UID, "client", "secret", false);
        // The part after the folder prefix is expected to become the notification tag: "conv-200"
        // gives 200, and "group-G9" below gives G9.
        push("新消息", "conv-200");
        assertEquals(UID, LoginManager.loginUserInfo.getId());
        assertNotNull(shadowOf(notifications).getNotification("200", 0));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        push("群消息", "group-G9");
        assertNotNull(shadowOf(notifications).getNotification("G9", 0));

        // Four pushes are expected to raise nothing: one with no folder, one with an empty alert,
        // one while receive_push is off in the my_setting preferences, and one after exit. The
        // count stays at the two notifications from conv-200 and group-G9, and the last push does
        // not log the user back in.
        push("新消息", null);
        push("", "conv-201");
        app.getSharedPreferences("my_setting", 0).edit().putBoolean("receive_push", false).commit();
        push("新消息", "conv-202");
        app.getSharedPreferences("my_setting", 0).edit().putBoolean("receive_push", true).commit();
        LoginManager.exit(app, null);
        push("新消息", "conv-203");
        assertEquals(2, shadowOf(notifications).size());
        assertNull(LoginManager.loginUserInfo);
    }

    @Test
    public void startPushPicksTheTestAddress() {
        // startPush is expected to connect to the test address when this static flag is set and to
        // the normal address otherwise.
        LoginManager.isTestSystem = true;
        ChatPushReceiver.startPush();
        assertEquals(WeimiPush.testPushServerIp, WeimiPush.connectedServerIp);
        LoginManager.isTestSystem = false;
        ChatPushReceiver.startPush();
        assertEquals(WeimiPush.pushServerIp, WeimiPush.connectedServerIp);
    }

    @Test
    public void pushSettingsAreStoredAndFetched() {
        List<Boolean> results = new ArrayList<Boolean>();
        login();
        // Times 8 to 22 are expected to be stored in UserCommonStoreTbl with a device token of
        // "android-" followed by the OpenUDID.
        PushUtil.setPushTime(8, 22, (success, obj) -> results.add(success));
        PushInfo stored = UserCommonStoreTbl.getInstance().getPushInfo();
        assertEquals(8, stored.start_time);
        assertEquals(22, stored.end_time);
        assertEquals("android-" + OpenUDID_manager.getOpenUDID(), stored.device_token);

        // Cancelling is expected to clear the stored device token.
        PushUtil.cancelPush((success, obj) -> results.add(success));
        assertNull(UserCommonStoreTbl.getInstance().getPushInfo().device_token);

        // A cached PushInfo with start_time 1 is stored. While logged in, initPushInfo is expected
        // to replace it with the server's 8; after exit, it is expected to keep the cached 1.
        PushInfo cached = new PushInfo();
        cached.setStart_time(1);
        UserCommonStoreTbl.getInstance().replacePushInfo(cached);
        PushUtil.initPushInfo();
        assertEquals(8, PushUtil.pushInfo.start_time);

        LoginManager.exit(app, null);
        UserCommonStoreTbl.getInstance().replacePushInfo(cached);
        PushUtil.initPushInfo();
        assertEquals(1, PushUtil.pushInfo.start_time);
        // Setting times after exit is expected to fail, so the three results are true, true,
        // false.
        PushUtil.setPushTime(9, 23, (success, obj) -> results.add(success));
        assertEquals(List.of(true, true, false), results);
    }
}
