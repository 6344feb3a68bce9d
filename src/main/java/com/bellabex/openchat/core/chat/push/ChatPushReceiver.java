/*
 * Handles payloads from the Weimi push channel for a signed-in user who allows push. Each accepted
 * message triggers a login with the stored credentials. It then shows a notification for the
 * conversation named in the payload's "folder" field, and plays sound and vibration according to
 * the single or group settings. The static helpers open the push connection against either the
 * test server or the production server.
 */
package com.bellabex.openchat.core.chat.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bellabex.openchat.core.chat.util.ChatNotificationUtil;
import com.bellabex.openchat.core.chat.util.SoundVibrateUtil;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.util.CommonSettingHelper;
import com.bellabex.openchat.core.util.MySettingHelper;
import com.weimi.push.WeimiPush;
import com.weimi.push.WeimiPushReceiver;
import com.weimi.push.data.PayLoadMessage;

import matrix.sdk.GroupIdConv;

public class ChatPushReceiver extends WeimiPushReceiver {
    @Override
    public void onMessage(Context context, PayLoadMessage plm) {
        // Payloads without alert text are dropped before any login or notification.
        if (TextUtils.isEmpty(plm.alert)) {
            return;
        }
        String uid = MySettingHelper.getInstance().getUID();
        boolean receivePush = MySettingHelper.getInstance().getReceivePush();
        // A null or empty stored uid means no one is signed in, so nothing is shown.
        if (!receivePush || uid == null || uid.equals("")){
        	return;
        }
    	Log.e("ChatPushReceiver", plm.alert);
    	
        String uniqueId = MySettingHelper.getInstance().getUniqueId();
        String clientId = MySettingHelper.getInstance().getClientId();
        String clientSecret = MySettingHelper.getInstance().getClientSecret();
        boolean isTestPlatForm = MySettingHelper.getInstance().isTestPlatForm();
        // Login runs on every accepted push, before the notification, with the two trailing
        // arguments passed as null.
        LoginManager.login(context, uniqueId, clientId, clientSecret, isTestPlatForm, null, null);
        //显示提醒
        
    	String conversationUid = null; 
    	// The "folder" value sets the conversation kind. Containing "conv" means single chat and
    	// containing "grou" means group, and single is tested first. A missing folder is neither.
    	String folder = (String) plm.customDictionary.get("folder");
        if(isSingle(folder)){
            String fromuid = getFromUid(folder);
            if (fromuid != null && !fromuid.equals("")) {
                conversationUid = fromuid;
            }
        } else if(isGroup(folder)){
            String fromuid = getFromGid(folder);
            if (fromuid != null && !fromuid.equals("")) {
                conversationUid =GroupIdConv.uidTogid(fromuid);
            }
        }
        // No notification appears when the folder is missing, is of another kind, or yields an
        // empty id.
        if(conversationUid != null && plm.alert != null){
        	ChatNotificationUtil.getInstance(context).showNotification(conversationUid,
        			plm.alert);
        }
        // Sound and vibration need a sound field in the payload and do not depend on whether a
        // notification was shown.
        if(plm.sound != null){
        	if(isSingle(folder)){
        		if(CommonSettingHelper.getInstance().getMsgVibration()){
        			SoundVibrateUtil.checkIntervalTimeAndVibrate(context);
        		}
        		if(CommonSettingHelper.getInstance().getShowMsgSound()){
        			SoundVibrateUtil.checkIntervalTimeAndSound(context);
        		}
        	}else if(isGroup(folder)){
        		if(CommonSettingHelper.getInstance().getMsgVibrationGroup()){
        			SoundVibrateUtil.checkIntervalTimeAndVibrate(context);
        		}
        		if(CommonSettingHelper.getInstance().getShowMsgSoundGroup()){
        			SoundVibrateUtil.checkIntervalTimeAndSound(context);
        		}
        	}
        }
    }

    private String getFromUid(String msg) {
        // the sender id is the part after the last "-"
        String fromUid = null;
        try {
            // For "conv-123" this gives "123". Without a "-", lastIndexOf returns -1, so the whole
            // string comes back; a null input is caught and returns null.
            fromUid=msg.substring(msg.lastIndexOf("-") + 1);
        } catch (Exception e) {
        }
        return fromUid;
    }
    private boolean isSingle(String msg)
    {
    	if(msg != null && msg.contains("conv")){
    		return true;
    	}
		return false;
    }
    
    private String getFromGid(String msg) {
    	String fromUid = null;
        try {
        	// The tail after the last "-" goes through gidTouid, and onMessage turns the result
        	// back with uidTogid to form the conversation id; any exception yields null.
        	fromUid = msg.substring(msg.lastIndexOf("-") + 1);
        	fromUid =GroupIdConv.gidTouid(fromUid);
        } catch (Exception e) {
        }
		return fromUid;
    }
	private boolean isGroup(String msg) {
		if(msg != null && msg.contains("grou")){
    		return true;
    	}
		return false;
	}

    public static void startPush() {
        // LoginManager.isTestSystem selects the test server with the true flag; otherwise the
        // production server is used with false.
        if (LoginManager.isTestSystem) {
            WeimiPush.connect(LoginManager.applicationContext, WeimiPush.testPushServerIp, true);
        } else {
            WeimiPush.connect(LoginManager.applicationContext, WeimiPush.pushServerIp, false);
        }
    }

    public static void stopPush(Context context) {
    }
}
