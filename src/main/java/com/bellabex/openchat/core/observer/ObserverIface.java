/*
 * Groups the callback interfaces that ObserverManager dispatches: SDK notices, send status,
 * content and server-info updates, upload progress and network state.
 */
package com.bellabex.openchat.core.observer;

import matrix.sdk.message.WeimiNotice;

/**
 * 观察者接口，由 ObserverManager 通知
 */
public interface ObserverIface {
    /** SDK 的每条通知 */
    interface WeimiNoticeObserver {
        /**
         * Every SDK notice reaches every registered observer, so each observer must check the
         * notice type itself.
         */
        void handleWeimiNotice(WeimiNotice weimiNotice);
    }

    /** 消息发送状态：0 失败，1 成功 */
    interface MsgStatusObserver {
        /**
         * Called on whichever thread reported the status.
         */
        void handleMsgStatus(String msgId, int status);
    }

    /** 消息内容改变，如图片消息得到 fileid */
    interface MsgContentChangedObserver {
        void handleMsgContentChanged(String msgId, String content);
    }

    /** 消息得到服务器的 id、时间和顺序 */
    interface MsgSendServerInfoObserver {
        void handleMsgSendServerInfo(String msgId, long sendBackTime, String serverMsgId, long order);
    }

    /** 文件上传进度，0 到 100 */
    interface FileUploadObserver {
        void handleFileUpload(String msgId, int progress);
    }

    interface NetworkReconnectedObserver {
        void handleNetworkReconnected();
    }

    /** isInterrupt 为 true 时网络已中断，false 时正在连接 */
    interface NetworkInterruptObserver {
        void handleNetworkInterrupt(boolean isInterrupt);
    }
}
