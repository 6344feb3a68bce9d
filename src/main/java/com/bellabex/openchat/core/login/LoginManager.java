/*
 * Logs in through the SDK and saves the credentials via MySettingHelper. On the first success it
 * starts the receiving thread, push and push info. exit logs out, clears the uid and stops that
 * thread. Both methods lock the class, so a login and an exit never interleave, and
 * receivingThread records whether the loop is running.
 */
package com.bellabex.openchat.core.login;

import android.content.Context;
import android.os.Handler;

import com.bellabex.openchat.api.Observers;
import com.bellabex.openchat.bean.UserInfo;
import com.bellabex.openchat.core.chat.push.ChatPushReceiver;
import com.bellabex.openchat.core.chat.push.PushUtil;
import com.bellabex.openchat.core.util.ApiUtil;
import com.bellabex.openchat.core.util.MySettingHelper;

import matrix.sdk.WeimiInstance;
import matrix.sdk.message.WChatException;

/**
 * 登录和退出。登录后在自己的线程上接收消息，并连接推送。
 */
public class LoginManager {
    public static Context applicationContext;
    /** 是否测试环境，须在 ApiUtil 加载前设好 */
    public static boolean isTestSystem;
    public static UserInfo loginUserInfo;
    private static Thread receivingThread;

    /**
     * 每条推送都会再调用一次，接收循环只启动一个
     * @param handler 不为 null 时，登录失败的错误以 Toast 显示
     */
    public static synchronized void login(Context context, String uniqueId, String clientId, String clientSecret,
                                          boolean isTestPlatForm, Handler handler,
                                          Observers.HandleListener listener) {
        applicationContext = context.getApplicationContext();
        // Both are set before the SDK call, so even a failed login leaves the context and test
        // flag in place for error handling.
        isTestSystem = isTestPlatForm;
        String uid;
        try {
            uid = WeimiInstance.getInstance().login(uniqueId, clientId, clientSecret);
        } catch (WChatException e) {
            // On failure the stored login info and loginUserInfo keep their previous values.
            if (handler != null) {
                ApiUtil.commonErrorHandle(e.getMessage(), handler, applicationContext);
            }
            if (listener != null) {
                listener.result(false, e.getMessage());
            }
            return;
        }
        MySettingHelper.getInstance().setLoginInfo(uid, uniqueId, clientId, clientSecret, isTestPlatForm);
        loginUserInfo = new UserInfo(uid);
        // Repeat logins only refresh the saved info and loginUserInfo; startPush and initPushInfo
        // run once per started loop.
        if (receivingThread == null) {
            receivingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiUtil.receiving();
                }
            }, "receiving");
            receivingThread.start();
            ChatPushReceiver.startPush();
            PushUtil.initPushInfo();
        }
        if (listener != null) {
            listener.result(true, loginUserInfo);
        }
    }

    /** 退出后推送不再处理，直到下次登录 */
    public static synchronized void exit(Context context, Observers.HandleListener listener) {
        WeimiInstance.getInstance().logout();
        loginUserInfo = null;
        // Only the uid is cleared; the stored unique id, client id and secret remain.
        MySettingHelper.getInstance().setUID(null);
        // 最后才中断：退出可能在接收线程自己上调用
        if (receivingThread != null) {
            receivingThread.interrupt();
            // Clearing the field lets the next login start a new loop.
            receivingThread = null;
        }
        if (listener != null) {
            listener.result(true, null);
        }
    }
}
