/*
 * Exposes string resource ids, not text; callers resolve them through a Context, for example with
 * ResUtil.getString.
 */
package com.bellabex.openchat.lib;

import com.bellabex.openchat.R;

/**
 * 代码中用到的字符串资源
 */
public class ResString {
    public static int getString_auth_failed() {
        return R.string.auth_failed;
    }

    public static int getString_system_busy() {
        return R.string.system_busy;
    }

    public static int getString_wm_network_interrupt() {
        return R.string.wm_network_interrupt;
    }
}
