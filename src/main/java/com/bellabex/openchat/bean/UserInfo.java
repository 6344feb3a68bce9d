/*
 * Immutable holder of the logged-in user's uid, as returned by the SDK login.
 */
package com.bellabex.openchat.bean;

/**
 * 登录用户信息
 */
public class UserInfo {
    private final String id;

    public UserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
