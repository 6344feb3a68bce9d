/*
 * Posts the new-message notification. showNotification first ensures the channel exists, then
 * builds an auto-cancelling notification and posts it with the conversation id as its tag.
 */
package com.bellabex.openchat.core.chat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bellabex.openchat.R;

/**
 * 新消息通知，一个会话一条，后来的替换先前的
 */
public class ChatNotificationUtil {
    private static final String CHANNEL_ID = "chat_msg";
    private final Context context;
    private final NotificationManager notificationManager;

    private ChatNotificationUtil(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns a fresh helper on each call, bound to the application Context so no Activity is
     * held.
     */
    public static ChatNotificationUtil getInstance(Context context) {
        return new ChatNotificationUtil(context.getApplicationContext());
    }

    /** 建通知渠道，重复调用无妨 */
    public void startNotification() {
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void showNotification(String conversationId, String text) {
        // 推送可能在接收循环建渠道之前到达
        startNotification();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        // The system keys notifications by tag plus id; with the id fixed at 0, the conversation
        // id alone decides which earlier notification is replaced.
        notificationManager.notify(conversationId, 0, notification);
    }
}
