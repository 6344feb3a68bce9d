/*
 * Robolectric tests that pin down ApiUtil's link building, link parameter parsing and error
 * toasts, using the app from the base class.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bellabex.openchat.bean.UserInfo;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.util.ApiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ApiUtilTest extends ChatTestBase {
    @Test
    public void resourceUrls() {
        assertEquals("http://img.chatservice.example/avatar/12/3", ApiUtil.getAvatarUrl("12", "img://avatar/12/3"));
        assertEquals("http://img.chatservice.example/avatar/12/3/0/140", ApiUtil.getAvatarUrl("12", "3"));
        // getCustomEmojiUrl reads the logged-in uid, so loginUserInfo must be set before calling
        // it.
        LoginManager.loginUserInfo = new UserInfo("7");
        assertEquals("http://img.chatservice.example/emoji/system/user/7/smile.png",
                ApiUtil.getCustomEmojiUrl("smile.png"));
    }

    @Test
    public void commonLinks() throws Exception {
        assertEquals("http://img.chatservice.example/avatar/5/140", ApiUtil.getWeimiCommonPicUrl("img://avatar/5"));
        assertEquals("http://img.chatservice.example/pic/abc/640", ApiUtil.getWeimiCommonPicUrl("img://pic/abc", 640));
        assertEquals("http://x.example/a.png", ApiUtil.getWeimiCommonPicUrl("http://x.example/a.png"));

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("c", "2");
        expected.put("d", "x");
        // Expected parsing: a key without a value and a key with an empty value are dropped, a
        // repeated key keeps its last value, and a value stops at the next equals sign.
        assertEquals(expected, ApiUtil.getWeimiCommonHrefParams("weimi://showuser?a&b=&c=1&c=2&d=x=y"));
    }

    @Test
    public void errorToast() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        ApiUtil.commonErrorHandle(new JSONObject("{\"result\":{\"error\":\"busy\",\"error_zh_CN\":\"出错了\"}}"),
                handler, app);
        // Toasts are posted through the handler, so the main looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("出错了", ShadowToast.getTextOfLatestToast());

        ApiUtil.commonErrorHandle(new JSONObject("{\"result\":{\"error\":null}}"), handler, app);
        shadowOf(Looper.getMainLooper()).idle();
        // A null error falls back to the system_busy string.
        assertEquals(app.getString(R.string.system_busy), ShadowToast.getTextOfLatestToast());

        ApiUtil.commonErrorHandle(new JSONObject("{\"error\":\"busy\"}"), handler, app);
        shadowOf(Looper.getMainLooper()).idle();
        // A top-level error without a result object shows no toast, so the count stays at two.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
