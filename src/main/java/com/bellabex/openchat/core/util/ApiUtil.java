/*
 * Builds HTTP URLs for avatars, photos, backgrounds and emoji on an image host, parses app links
 * into scheme, host, path and query parameters, runs the blocking loop that drains SDK notices,
 * and shows API error messages as toasts. The static initializer swaps the server hosts once at
 * class load when LoginManager.isTestSystem is set, so every URL builder that reads
 * defaultImgServer uses the chosen host from then on. receiving() takes each notice from
 * NotifyCenter.clientNotifyChannel and hands it first to a one-shot callback registered under its
 * withtag, then to the notice observers. Those observers include WeimiNoticeObserverImpl, which
 * routes each notice by type to chat, upload-progress, connection and logout handling, keeping
 * upload progress in the static maps of ChatMsgReceiveManager.
 */
package com.bellabex.openchat.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bellabex.openchat.bean.HttpResultError;
import com.bellabex.openchat.core.chat.ChatMsgReceiveManager;
import com.bellabex.openchat.core.chat.MsgSendStatManager;
import com.bellabex.openchat.core.chat.util.ChatNotificationUtil;
import com.bellabex.openchat.core.chat.util.ChatUtil;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.observer.ObserverIface;
import com.bellabex.openchat.core.observer.ObserverManager;
import com.bellabex.openchat.lib.ResString;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import matrix.sdk.GroupIdConv;
import matrix.sdk.message.AudioMessage;
import matrix.sdk.message.FileMessage;
import matrix.sdk.message.NoticeType;
import matrix.sdk.message.NotifyCenter;
import matrix.sdk.message.TextMessage;
import matrix.sdk.message.WChatException;
import matrix.sdk.message.WeimiNotice;

import org.json.JSONObject;

/**
 * API接口相关的工具类
 */
public class ApiUtil {
    /**
     * Tag for the error logs written by receiving().
     */
    private static String TAG = ApiUtil.class.getSimpleName();


    /** 图片服务器地址. */
    public static String defaultImgServer = "img.chatservice.example";

    /** 登录服务器. **/
    public static String defaultLoginServer = "api.chatservice.example";
    /** 推送服务器*/
    public static String defaultPushServer = "http://push.chatservice.example";
    /** crash report 服务器. **/
    public static String defaultCrashServer = "192.168.0.31";

    /** 活动消息推送服务器. **/
    public static String PUSH_SERVER_IP= "http://push.chatservice.example/";

    /**
     * 获取图片URL
     * @param src
     * @return
     */
    public static String getImgUrl(String src) {
        String url = "http://" + ApiUtil.defaultImgServer + (src);
        return url;
    }

    /**
     * 获取表情包URL
     * @param src
     * @return
     */
    public static String getExpressionPackageUrl(String src) {
        // Same shape as getImgUrl, so the path must carry its own leading slash.
        String url = "http://" + ApiUtil.defaultImgServer + (src);
        return url;
    }

    /** 头像图片路径*/
    public static String getAvatarUrl(String avatar) {
        String url = "http://" + ApiUtil.defaultImgServer + "/avatar" + avatar + "/140";
        return url;
    }

    /**
     * Declared before the static block below, so the block's test-host assignment overwrites this
     * initial value.
     */
    public static String HMBOX_DOMAIN = "http://box.chatservice.example";

    static {
        // 测试环境使用测试服务器
        if (LoginManager.isTestSystem) {
            defaultImgServer = "test2.img.chatservice.example";
            defaultLoginServer = "test2.api.chatservice.example";
            defaultPushServer = "http://test2.push.chatservice.example";
            PUSH_SERVER_IP = "http://test2.push.chatservice.example/";
            HMBOX_DOMAIN = "http://test2.box.chatservice.example";
        }
    }

    /** 头像图片路径*/
    public static String getAvatarUrl(String uid, String headersion) {
        String url = "";
        if(headersion.startsWith("img://")){
            url = headersion.replace("img://", "http://"+ApiUtil.defaultImgServer+"/");
        }else{
            // In these builders the fourth segment is 0 for avatars, 1 for backgrounds and 2 for
            // group avatars, and the last segment is the size. For example, uid "7" with version
            // "v2" gives ".../avatar/7/v2/0/140".
            url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "0" + "/" + "140";
        }
        return url;
    }

    public static String getAvatarUrl(String uid, String headersion, int size) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "0" + "/" + size;
        return url;
    }

    /** 背景图片路径*/
    public static String getBackgroundUrl(String uid, String headersion) {
        // Background images default to size 640, while the avatar and group avatar builders
        // default to 140.
        String url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "1" + "/" + "640";
        return url;
    }

    public static String getBackgroundUrl(String uid, String headersion, int size) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "1" + "/" + size;
        return url;
    }

    public static String getGroupAvatarUrl(String uid, String headersion) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "2" + "/" + 140;
        return url;
    }
    public static String getGroupAvatarUrl(String uid, String headersion, int size) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/avatar/"+uid + "/" + headersion + "/" + "2" + "/" + size;
        return url;
    }

    /** 图片路径*/
    public static String getPhotoUrl(String avatar) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/pic/"+ avatar + "/" + "140";
        return url;
    }
    public static String getPhotoUrl(String pid, int sizeType){
        // sizeType is passed through untouched as the last segment. getWeimiCommonPicUrl supplies
        // 140 unless it is given another size.
        String url = "http://"+ ApiUtil.defaultImgServer +"/pic/" + pid + "/" + sizeType;
        return url;
    }

    /** limitpic 图片路径 */
    public static String getLimitpicUrl(String avatar, int sizeType) {
        // Same layout as getPhotoUrl, but under /limitpic/.
        String url = "http://"+ ApiUtil.defaultImgServer +"/limitpic/"+ avatar + "/" + sizeType;
        return url;
    }

    /**
     * 默认图情的表情图片路径
     * @param picName
     * @return
     */
    public static String getEmojiExpressionUrl(String picName) {
        String url = "http://"+ ApiUtil.defaultImgServer +"/emoji/system/"+ picName;
        return url;
    }

    public static String getCustomEmojiUrl(String picName) {
        // Reads the logged-in user's id, so LoginManager.loginUserInfo must be set before this is
        // called. A null value throws NullPointerException.
        String url = "http://"+ ApiUtil.defaultImgServer +"/emoji/system/user/"+ LoginManager.loginUserInfo.getId() + "/" + picName;
        return url;
    }

    /**
     * 地址图标图片路径
     * @param picName
     * @return
     */

    public static String getAddressImageUrl(String picName) {
        // The host is fixed here rather than read from defaultImgServer, so the test-system switch
        // does not apply. ".png" is always appended to picName.
        String url = "http://img.chatservice.example/poi/icon/"+ picName + ".png";
        return url;
    }




    /**
     * These schemes are compared in getWeimiCommonPicUrl with case-sensitive String.equals, so
     * "HTTP" does not match.
     */
    public static final String WEIMI_SCHEME_HTTP="http";
    public static final String WEIMI_SCHEME_WEIMI="weimi";
    public static final String WEIMI_SCHEME_API = "api";
    public static final String WEIMI_SCHEME_IMG = "img";

    public static final String WEIMI_IMG_HOST_AVATAR="avatar";
    public static final String WEIMI_IMG_HOST_PIC="pic";

    /** 群链接 */
    public static final String WEIMI_ACTION_GROUPCONVEN = "groupconven";
    /** 个人主页链接 */
    public static final String WEIMI_ACTION_SHOWUSER = "showuser";
    /** 群详情页链接 */
    public static final String WEIMI_ACTION_SHOWGROUP = "showgroup";
    /**
     * 图片动态详情链接
     */
    public static final String WEIMI_ACTION_SHOWFEED = "showfeed";
    /**
     * 好友/群组管理页面
     */
    public static final String WEIMI_ACTION_GROUPUSER_MANAGE = "groupuser_manage";

    public static final String WEIMI_ACTION_VIPMEMBERPAGE = "vipmemberpage";

    /** 群/分享地址 */
    public static final String SHARE_GROUP_LINK_PRE = "http://www.chatsite.example/landing/group_";

    /** 用户分享地址 */
    public static final String SHARE_USER_LINK_PRE = "http://code.chatservice.example/user/";

    /** 图片动态分享地址 */
    public static final String SHARE_FEED_LINK_PRE = "http://www.chatsite.example/landing/item_";

    /** 关于群组地址 */
    public static final String ABOUT_GROUP = "http://www.chatsite.example/about_group";

    /** 群等级介绍 */
    public static final String GROUP_LEVEL_PRE = "http://www.chatsite.example/group_level";



    /** 用户信息二维码链接 */
    public static final String QRCODE_URL_USER_PRE = "http://code.chatservice.example/user/";
    /** 群信息二维码链接 */
    public static final String QRCODE_URL_GROUP_PRE = "http://code.chatservice.example/group/";

    /** 登录二维码链接 */
    public static final String QRCODE_URL_LOGIN = "WMQR-login://";

    public static final String WEB_LOGIN = "web.chatsite.example";


    /**
     * 处理通用的链接
     * @param href  该链接形如 weimi://action?key1=value1&key2=value2
     * @param ctx
     */
    public static void handleWeimiCommonHrefAction(String href,Context ctx){
        // Delegates with no gid or uid.
        handleWeimiCommonHrefAction(href, ctx, null);
    }

    /**
     * 处理通用的链接，目前只解析链接的协议
     * @param href  该链接形如 weimi://action?key1=value1&key2=value2
     * @param ctx
     */
    public static void handleWeimiCommonHrefAction(String href,Context ctx,
            String  startActivityGidOrUid) {
        // If either argument is null, the call does nothing.
        if (href == null || ctx == null) {
            return;
        }


        try {
            // A URISyntaxException from parsing is caught below and only printed, so a malformed
            // href never reaches the caller as an exception.
            String scheme = getWeimiCommonHrefScheme(href);
            if (scheme == null) {
                //尝试加上http
                href = "http://" + href;
                scheme = getWeimiCommonHrefScheme(href);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取协议名称
     * @param href weimi://huoyueappmessage/fff
     * @return eg: weimi
     * @throws java.net.URISyntaxException
     */
    public static String getWeimiCommonHrefScheme(String href) throws URISyntaxException {
        String scheme = null;
        if (href != null) {
            // java.net.URI rejects malformed text, such as an unescaped space, with
            // URISyntaxException, which propagates to the caller. A null href returns null without
            // parsing.
            URI uri = new URI(href);
            scheme = uri.getScheme();
        }
        return scheme;
    }

    public static final String FEED_PUBLISH_PLUGIN_JS_DATEPICKER_NAME = "DatePicker.js";

    /**
     * 对于通用链接需要做的处理
     *
     * @param ctx
     * @param href
     * @return 是否拦截，当为false，请用第三方的浏览器打开该链接
     */
    public static boolean checkUrl(final Context ctx,final String href){
        // The flag is never changed, so the method returns false for any input.
        boolean IsIntercept = false;

        return IsIntercept;
    }

    /**
     * 获取主机名称
     * @param href weimi://huoyueappmessage/fff
     * @return eg: huoyueappmessage
     * @throws java.net.URISyntaxException
     */
    public static String getWeimiCommonHrefHost(String href) throws URISyntaxException {
        String action = null;
        if (href != null) {
            URI uri = new URI(href);
            action = uri.getHost();

        }
        if (action == null) {
            String scheme = getWeimiCommonHrefScheme(href);
            if (scheme != null) {
                action = href.substring(scheme.length() + 3);
                int idx = action.indexOf("/");
                if (idx >= 0) {
                    action = action.substring(0, idx);
                }
                idx = action.indexOf("?");
                if (idx >= 0) {
                    action = action.substring(0, idx);
                }
            }
        }
        return action;

    }
    /**
     * 获取请求路径。
     * @param href weimi://huoyueappmessage/fff
     * @return
     * @throws java.net.URISyntaxException
     */
    public static String getWeimiCommonHrefPath(String href) throws URISyntaxException {
        String path = null;
        if (href != null) {
            URI uri = new URI(href);
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 获取链接中的所有参数
     *
     * @param href
     *            weimi://huoyueappmessage?width=1&height=1
     * @return
     * @throws java.net.URISyntaxException
     */
    public static HashMap<String, String> getWeimiCommonHrefParams(String href)
            throws URISyntaxException {
        // Logs the raw href under an empty tag; a null href is logged as "null".
        Log.i("", String.valueOf(href));
        HashMap<String, String> params = new HashMap<String, String>();
        if (href != null) {
            URI uri = new URI(href);
            // The raw query keeps its percent-escapes, so the split on & and = below sees only the
            // real separators.
            String paramsStr = uri.getRawQuery();
            if (paramsStr == null || paramsStr.equals("")) {
                return params;
            }
            // Pairs without a value, such as "a" or "a=", are dropped. "a=b=c" keeps only "b", and
            // for a repeated key the last value wins. Keys and values are percent-decoded after the
            // split, so an encoded "&" or "=" stays inside its value.
            String[] ps = paramsStr.split("&");
            for (String param : ps) {
                String[] temp = param.split("=");
                if (temp.length >= 2) {
                    params.put(Uri.decode(temp[0]), Uri.decode(temp[1]));
                }
            }
        }
        return params;

    }

    /**
     * 得到通用链接的图片链接，并且默认是缩略图
     */
    public static String getWeimiCommonPicUrl(String href){
        // Delegates with the thumbnail size 140.
        return getWeimiCommonPicUrl(href,140);
    }

    /**
     *
     * @param href
     * @param size 图片大小 ，缩略图默认是140
     * @return
     */
   public static String getWeimiCommonPicUrl(String href,int size) {
        String url = null;

       try {
           // A null or empty href returns null without parsing.
           if (href != null && !href.equals("")) {
                String scheme = getWeimiCommonHrefScheme(href);
                if(scheme!=null) {
                    // An http link is returned unchanged. Only the exact scheme "http" matches, so
                    // "https" or any other scheme leaves url null.
                    if (scheme.equals(WEIMI_SCHEME_HTTP)) {
                        url = href;
                    }else if (scheme.equals(WEIMI_SCHEME_IMG)) {
                        String host = getWeimiCommonHrefHost(href);
                        if(host.equals(WEIMI_IMG_HOST_AVATAR)){
                            String path = getWeimiCommonHrefPath(href);
                            // Avatar links ignore size: the path, such as "/123/abc", goes through
                            // the one-argument getAvatarUrl, which always ends in /140.
                            if(path!=null) url = ApiUtil.getAvatarUrl(path);
                        }else if(host.equals(WEIMI_IMG_HOST_PIC)) {
                            String path = getWeimiCommonHrefPath(href);
                            if(path!=null){
                                String pid = path.substring(1);
                                if(pid!=null) {
                                    url = ApiUtil.getPhotoUrl(pid,size);
                                }
                            }
                        }
                    }
                }
            }
       } catch (URISyntaxException e) {
           // A malformed href is only printed, and the method returns null.
           e.printStackTrace();
       }
        return url;
    }

    /**
     * Callbacks keyed by notice withtag. receiving() removes an entry after its first matching
     * notice, so each registration fires at most once.
     */
    private static Map<String,ShortConnectCallback> shortConnectCallbacks = new HashMap<String,ShortConnectCallback>();

    /** 注册短链接回调，收到 withtag 的通知时调用一次 */
    public static void addShortConnectCallback(String withtag, ShortConnectCallback callback) {
        // Registering again under the same withtag replaces the earlier callback before it fires.
        shortConnectCallbacks.put(withtag, callback);
    }

    /** 服务器端接收缓存时间 */
    public static final long MSG_RECEIVE_CACHE_INTERVAL = 1000;

    public static void receiving(){
        // Notification setup runs once, before the loop starts taking notices.
        ChatNotificationUtil.getInstance(LoginManager.applicationContext).startNotification();

        WeimiNotice weimiNotice = null;

        WeimiNoticeObserverImpl weimiNoticeObserverImpl = new WeimiNoticeObserverImpl();
        // Registering before the loop means the first notice taken already reaches this observer.
        // The same instance is unregistered when the loop ends on interrupt.
        ObserverManager.getInstance().addWeimiNoticeObserver(weimiNoticeObserverImpl);
        // This call blocks the calling thread for good. It leaves only on interrupt or on auth
        // failure, so it must run on its own thread. A runtime exception from a callback or
        // observer is logged and costs only the notice that caused it.
        while (true){
            try {
                // take waits for the next notice; an interrupt during the wait lands in the
                // InterruptedException branch below.
                weimiNotice = NotifyCenter.clientNotifyChannel.take();

                // Only notices of type weibo are checked. Their payload text is turned into an
                // error message by HttpResultError, and a match with the localized auth-failed
                // string ends the whole process.
                if(weimiNotice.getNoticeType() == NoticeType.weibo){
                    String error = HttpResultError.getCommonError(weimiNotice.getObject().toString());
                    if(error!=null && LoginManager.applicationContext.getString(ResString.getString_auth_failed()).equals(error)){
                        //验证失败，在这直接将客户端kill掉
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return;
                    }
                }

                String tag = weimiNotice.getWithtag();


                // A withtag with a registered callback goes to that callback first:
                // handleException for exception notices and handle for all others. The entry is
                // then removed, and the notice still goes on to the observers. If the callback
                // throws a RuntimeException, both steps are skipped for this notice and the loop
                // moves on.
                if(shortConnectCallbacks.containsKey(tag)){//短链接通知，交给对应的回调处理
                    if(weimiNotice.getNoticeType() == NoticeType.exception) {
                        shortConnectCallbacks.get(tag).handleException(weimiNotice);
                    }else {
                        shortConnectCallbacks.get(tag).handle(weimiNotice);
                    }
                    shortConnectCallbacks.remove(tag);
                }

                //接着发长链接通知
                ObserverManager.getInstance().notifyWeimiNoticeObservers(weimiNotice);
            }catch (InterruptedException e) {
                Log.e(TAG, e.toString());
                // Unregisters the observer added above before the method returns, so it no longer
                // receives notices through ObserverManager.
                ObserverManager.getInstance().removeWeimiNoticeObserver(weimiNoticeObserverImpl);
                return;
            }catch (RuntimeException e) {
                // Logs the exception with its stack trace, and the loop continues with the next
                // notice.
                Log.e(TAG, e.toString(), e);
            }

        }
    }


    /**
     * Routes each notice by its type to at most one branch, after
     * ChatMsgReceiveManager.handleExtendActionForMsgReceive has seen it. Types with no branch, and
     * the logging type, get no further handling. receiving() registers this observer before it
     * starts taking notices.
     */
    public static class WeimiNoticeObserverImpl implements ObserverIface.WeimiNoticeObserver{

        @Override
        public void handleWeimiNotice(WeimiNotice weimiNotice) {

            ChatMsgReceiveManager.handleExtendActionForMsgReceive(weimiNotice);

            if(weimiNotice.getNoticeType() == NoticeType.textmessage ||
                    weimiNotice.getNoticeType() == NoticeType.mixedtextmessage){

                // Text and mixed-text notices both carry a TextMessage payload.
                ChatMsgReceiveManager.handleWeimiMsgReceiveTextOrMixedTxt((TextMessage) weimiNotice.getObject());

            }else if(weimiNotice.getNoticeType() == NoticeType.audiomessage){

                ChatMsgReceiveManager.handleWeimiMsgReceiveAudio((AudioMessage) weimiNotice.getObject());

            }else if(weimiNotice.getNoticeType() == NoticeType.filemessage){

                ChatMsgReceiveManager.handleWeimiMsgReceiveFileMessage((FileMessage) weimiNotice.getObject());

            } else if(weimiNotice.getNoticeType() == NoticeType.sendfile){

                double progress = 0;
                // The payload is the list of slice indexes not yet uploaded, and withtag is the
                // message id. Progress is derived from how many slices remain out of the count
                // stored in ChatMsgReceiveManager.fileSendCount.
                List<Integer> unUploadSliceList = (List<Integer>) weimiNotice.getObject();
                String msgId = weimiNotice.getWithtag();


                // An empty list means the upload is complete: tracking for the message is dropped
                // and progress is 100.
                if(unUploadSliceList.isEmpty()) {

                    ChatMsgReceiveManager.fileSend.remove(msgId);
                    ChatMsgReceiveManager.fileSendCount.remove(msgId);
                    progress = 100;
                }else{

                    // A message with no recorded slice count, including one that has already
                    // finished, is ignored without any progress update.
                    if(!ChatMsgReceiveManager.fileSendCount.containsKey(msgId)){
                        return;
                    }
                    List<Integer> list = ChatMsgReceiveManager.fileSend.get(msgId);
                    List<Integer> newList = new LinkedList<Integer>();
                    // Keeps only indexes that are still pending in the previous list and not above
                    // the slice count, so the pending set can only shrink. With count 10, pending
                    // [3, 4, 5, 8] and a notice [4, 5, 9, 11], 9 and 11 are dropped and [4, 5]
                    // remains.
                    for(int i :unUploadSliceList){
                        if(list.contains(i) && i <= ChatMsgReceiveManager.fileSendCount.get(msgId)) {
                            newList.add(i);
                        }
                    }
                    ChatMsgReceiveManager.fileSend.put(msgId,newList);

                    double sum = ChatMsgReceiveManager.fileSendCount.get(msgId);
                    int remain = newList.size();
                    if(remain == 0){
                        ChatMsgReceiveManager.fileSend.remove(msgId);
                        ChatMsgReceiveManager.fileSendCount.remove(msgId);
                        progress = 100;
                    }else{
                        // Continuing that example, sum 10 and remain 2 give (10 - 2) / 10 * 100 =
                        // 80. sum is a double, so the division does not truncate.
                        progress = (sum - remain) / sum *100;
                    }
                }

                // The first file id seen for a message is kept, and later notices do not overwrite
                // it. The entry stays after the tracking maps are cleared.
                if(!ChatMsgReceiveManager.fileIdCache.containsKey(msgId)) {
                    String fileId = weimiNotice.getFileId();
                    ChatMsgReceiveManager.fileIdCache.put(msgId, fileId);
                }

                // The cast to int truncates: 7 slices with 2 remaining give 71.43, reported as 71.
                ObserverManager.getInstance().notifyFileUploadObserver(msgId, (int) progress);
                System.out.println("send进度:"+msgId+" "+progress);

            } else if(weimiNotice.getNoticeType() == NoticeType.sendback){

                MsgSendStatManager.getInstance().handleMsgForSendback(weimiNotice);

            } else if(weimiNotice.getNoticeType() == NoticeType.sendfinished){

                MsgSendStatManager.getInstance().handleMsgForSendFinish(weimiNotice);

            } else if(weimiNotice.getNoticeType() == NoticeType.reconnected){

                System.out.println("重连成功");
                ObserverManager.getInstance().notifyNetworkReconnectedObservers();

            } else if(weimiNotice.getNoticeType() == NoticeType.connected){

                System.out.println("连接成功");
                // A first connection is reported through the same reconnected observers as a
                // reconnect.
                ObserverManager.getInstance().notifyNetworkReconnectedObservers();

            } else if(weimiNotice.getNoticeType() == NoticeType.connecting){

                System.out.println("连接中");
                // Connecting passes false to the interrupt observers; only the 610 exception
                // branch passes true.
                ObserverManager.getInstance().notifyNetworkInterruptObservers(false);

            } else if(weimiNotice.getNoticeType() == NoticeType.networkInterruption) {

                // withtag carries the id of the message whose send was cut off.
                String msgId = weimiNotice.getWithtag();
                MsgSendStatManager.getInstance().handleMsgForException(msgId);

            } else if(weimiNotice.getNoticeType() == NoticeType.exception){


                // The message's send state is updated before the payload is cast to WChatException
                // and its status code is printed.
                MsgSendStatManager.getInstance().handleMsgForException(weimiNotice);

                WChatException e = (WChatException) weimiNotice.getObject();

                // The listed codes and the default only print the message and sometimes the cause;
                // 610 alone has a further effect.
                switch (e.getStatusCode()){
                    case 601:
                        System.out.println(e.getMessage()+" 请求超时");
                        break;
                    case 602:
                        System.out.println(e.getMessage());
                        break;
                    case 603:
                        System.out.println(e.getMessage());
                        break;
                    case 604:
                        System.out.println(e.getMessage());
                        System.out.println(e.getCause());
                        break;
                    case 606:
                        System.out.println(e.getMessage());
                        System.out.println(e.getCause());
                        break;
                    case 608:
                        System.out.println(e.getMessage());
                        System.out.println(e.getCause());
                        break;
                    case 609:
                        System.out.println(e.getMessage());
                        System.out.println(e.getCause());
                        break;
                    case 610:
                        System.out.println("NetworkInterruption:"+e.getMessage());
                        // The interrupt observers receive true only when the exception message
                        // equals the localized network-interrupt string. Other 610 messages are
                        // only printed.
                        if(e.getMessage().equals(ResUtil.getString(ResString.getString_wm_network_interrupt()))){
                            ObserverManager.getInstance().notifyNetworkInterruptObservers(true);
                        }
                        break;
                    default:
                        System.out.println(e.getMessage());
                        System.out.println(e.getCause());
                        break;
                }

            } else if(weimiNotice.getNoticeType() == NoticeType.logging){



            } else if(weimiNotice.getNoticeType() == NoticeType.recvUnreadNum){

                ChatUtil.setConversationFlagsByRecvUnreadNum(weimiNotice);
            } else if(weimiNotice.getNoticeType() == NoticeType.notice){

                try {
                    // The payload's text is parsed as JSON. optInt returns 0 when "type" is
                    // missing or not numeric, so such notices match no branch.
                    JSONObject jsonObject = new JSONObject(weimiNotice.getObject().toString());

                    if(2 == jsonObject.optInt("type")) {
                        // Type 2 logs the user out through LoginManager.exit.
                        LoginManager.exit(LoginManager.applicationContext, null);
                    }else if(3 == jsonObject.optInt("type")){
                        // 类型3不做处理
                    } else if(1001 == jsonObject.optInt("type")){
                        //单聊清除未读数
                        String from = jsonObject.optString("from", null);
                        // optString with a null fallback means a missing field skips the clear
                        // instead of producing an id.
                        String to = jsonObject.optString("to", null);
                        if(from != null && to !=null) {
                            String conversationId = null;
                            // The conversation is keyed by the other party. For example, a notice
                            // from the current user "u1" to "u2" clears "u2", and one from "u3" to
                            // the current user clears "u3".
                            if (from.equals(LoginManager.loginUserInfo.getId())) {
                                conversationId = to;
                            } else {
                                conversationId = from;
                            }
                            ChatUtil.clearUnreadCount(conversationId);
                        }

                    } else if(1002 == jsonObject.optInt("type")){
                            //群聊清除未读数
                            String from = jsonObject.optString("from", null);
                            String to = jsonObject.optString("to", null);
                            if(from != null && to !=null) {
                                // Picks the other party the same way as the one-to-one case.
                                String gid = from;
                                if (gid.equals(LoginManager.loginUserInfo.getId())) {
                                    gid = to;
                                }

                                // An id already starting with "G" is used as is; any other id is
                                // converted with GroupIdConv.uidTogid before clearing.
                                String conversationId = gid.startsWith("G") ? gid : GroupIdConv.uidTogid(gid);

                                ChatUtil.clearUnreadCount(conversationId);
                            }
                    }
                } catch (Exception e) {
                    // Any failure, including a JSON parse error or a null logged-in user, is
                    // printed and the notice is dropped.
                    e.printStackTrace();
                }

            } else if(weimiNotice.getNoticeType() == NoticeType.authLapse){
                // A lapsed authorization logs out the same way as notice type 2.
                LoginManager.exit(LoginManager.applicationContext, null);

            }
        }
    }

    /**
     * 短链接的回调,可自己位置注入
     */
    public interface ShortConnectCallback{
        /**
         * Called once for a non-exception notice whose withtag matches the registration, before
         * the observers see that notice.
         */
        void handle(WeimiNotice weimiNotice);
        /**
         * Called instead of handle when the matching notice's type is exception.
         */
        void handleException(WeimiNotice exceptionNotice);
    }

    /**
     *
     * @param apiResult 接口返回的结果
     * @param handler
     * @param context
     */
    public static void commonErrorHandle(JSONObject apiResult, Handler handler,final Context context) {
        String error;
        // apiResult must be non-null. If the "result" object is missing, or HttpResultError finds
        // no error in it, nothing is shown.
        JSONObject result = apiResult.optJSONObject("result");
        if (result != null) {
            HttpResultError httpResultError = HttpResultError.getResultError(result);
            if (httpResultError != null) {
                // The zh-CN message is preferred, then the generic error, then the localized
                // system-busy text.
                error = httpResultError.errorZhCN != null ? httpResultError.errorZhCN : httpResultError.error;
                if (error == null) {
                    error = ResUtil.getString(ResString.getString_system_busy());
                }
                commonErrorHandle(error, handler, context);
            }
        }
    }

    public static void commonErrorHandle(final String error, Handler handler, final Context context) {
        if (error != null) {
            // Toast needs a thread with a Looper, so the given Handler decides where the toast
            // appears; from a background thread, pass a main-thread Handler. A null error posts
            // nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
