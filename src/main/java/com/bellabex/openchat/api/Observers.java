/*
 * Declares the callback through which login and exit report success plus a result object.
 */
package com.bellabex.openchat.api;

/**
 * 回调接口
 */
public interface Observers {
    /** 操作结果的回调 */
    interface HandleListener {
        void result(boolean success, Object obj);
    }
}
