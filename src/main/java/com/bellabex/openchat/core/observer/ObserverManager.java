/*
 * Singleton registry with one list per observer kind. Components register through the add methods,
 * and the matching notify method calls each observer in registration order, synchronously on the
 * caller's thread. Copy-on-write lists let registration and notification run on different threads
 * without explicit locking.
 */
package com.bellabex.openchat.core.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.sdk.message.WeimiNotice;

/**
 * 管理观察者并通知它们；通知在调用者的线程上进行
 */
public class ObserverManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ObserverManager instance = new ObserverManager();

    /**
     * Iteration runs over a snapshot, so an observer may add or remove observers while being
     * notified without ConcurrentModificationException; the change affects only later
     * notifications. Each add copies the array, which suits rare registration and frequent
     * notification.
     */
    private final List<ObserverIface.WeimiNoticeObserver> weimiNoticeObservers =
            new CopyOnWriteArrayList<ObserverIface.WeimiNoticeObserver>();
    private final List<ObserverIface.MsgStatusObserver> msgStatusObservers =
            new CopyOnWriteArrayList<ObserverIface.MsgStatusObserver>();
    private final List<ObserverIface.MsgContentChangedObserver> msgContentChangedObservers =
            new CopyOnWriteArrayList<ObserverIface.MsgContentChangedObserver>();
    private final List<ObserverIface.MsgSendServerInfoObserver> msgSendServerInfoObservers =
            new CopyOnWriteArrayList<ObserverIface.MsgSendServerInfoObserver>();
    private final List<ObserverIface.FileUploadObserver> fileUploadObservers =
            new CopyOnWriteArrayList<ObserverIface.FileUploadObserver>();
    private final List<ObserverIface.NetworkReconnectedObserver> networkReconnectedObservers =
            new CopyOnWriteArrayList<ObserverIface.NetworkReconnectedObserver>();
    private final List<ObserverIface.NetworkInterruptObserver> networkInterruptObservers =
            new CopyOnWriteArrayList<ObserverIface.NetworkInterruptObserver>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return instance;
    }

    public void addWeimiNoticeObserver(ObserverIface.WeimiNoticeObserver observer) {
        // Adding the same observer twice makes it get notified twice.
        weimiNoticeObservers.add(observer);
    }

    public void removeWeimiNoticeObserver(ObserverIface.WeimiNoticeObserver observer) {
        // Removes only the first occurrence. This is the only list with a remove method, so
        // observers in the other lists stay registered for the life of the process.
        weimiNoticeObservers.remove(observer);
    }

    public void addMsgStatusObserver(ObserverIface.MsgStatusObserver observer) {
        msgStatusObservers.add(observer);
    }

    public void addMsgContentChangedObserver(ObserverIface.MsgContentChangedObserver observer) {
        msgContentChangedObservers.add(observer);
    }

    public void addMsgSendServerInfoObserver(ObserverIface.MsgSendServerInfoObserver observer) {
        msgSendServerInfoObservers.add(observer);
    }

    public void addFileUploadObserver(ObserverIface.FileUploadObserver observer) {
        fileUploadObservers.add(observer);
    }

    public void addNetworkReconnectedObserver(ObserverIface.NetworkReconnectedObserver observer) {
        networkReconnectedObservers.add(observer);
    }

    public void addNetworkInterruptObserver(ObserverIface.NetworkInterruptObserver observer) {
        networkInterruptObservers.add(observer);
    }

    public void notifyWeimiNoticeObservers(WeimiNotice weimiNotice) {
        for (ObserverIface.WeimiNoticeObserver observer : weimiNoticeObservers) {
            // An exception from an observer propagates to the caller, and the remaining observers
            // in this round are not notified.
            observer.handleWeimiNotice(weimiNotice);
        }
    }

    public void notifyMsgStatusObservers(String msgId, int status) {
        for (ObserverIface.MsgStatusObserver observer : msgStatusObservers) {
            observer.handleMsgStatus(msgId, status);
        }
    }

    public void notifyMsgContentChangedObservers(String msgId, String content) {
        for (ObserverIface.MsgContentChangedObserver observer : msgContentChangedObservers) {
            observer.handleMsgContentChanged(msgId, content);
        }
    }

    public void notifyMsgSendServerInfoChangedObservers(String msgId, long sendBackTime, String serverMsgId,
                                                        long order) {
        // Values are passed on unchanged; storing them is up to each observer.
        for (ObserverIface.MsgSendServerInfoObserver observer : msgSendServerInfoObservers) {
            observer.handleMsgSendServerInfo(msgId, sendBackTime, serverMsgId, order);
        }
    }

    public void notifyFileUploadObserver(String msgId, int progress) {
        // No filtering or de-duplication happens here; every progress report reaches every
        // observer.
        for (ObserverIface.FileUploadObserver observer : fileUploadObservers) {
            observer.handleFileUpload(msgId, progress);
        }
    }

    public void notifyNetworkReconnectedObservers() {
        for (ObserverIface.NetworkReconnectedObserver observer : networkReconnectedObservers) {
            observer.handleNetworkReconnected();
        }
    }

    public void notifyNetworkInterruptObservers(boolean isInterrupt) {
        for (ObserverIface.NetworkInterruptObserver observer : networkInterruptObservers) {
            observer.handleNetworkInterrupt(isInterrupt);
        }
    }
}
