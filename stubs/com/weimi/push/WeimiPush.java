// Stand-in for the push SDK's connection (the push SDK and its server can't be had here): it only keeps the
// address and test flag that it was given. Both addresses are this machine.
package com.weimi.push;

import android.content.Context;

public class WeimiPush {
    public static final String pushServerIp = "127.0.0.1";
    public static final String testPushServerIp = "127.0.0.2";

    /** The address and test flag of the last connect. */
    public static String connectedServerIp;
    public static boolean connectedTest;

    public static void connect(Context context, String serverIp, boolean isTest) {
        connectedServerIp = serverIp;
        connectedTest = isTest;
    }
}
