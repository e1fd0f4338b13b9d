// Stand-in for ByteDance RangersAppLog's com.bytedance.applog.AppLog (not served by any registry here).
// Sends nothing; records what it is given in public static fields for tests and prints it.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

public class AppLog {
    public static Boolean encryptAndCompress;
    public static InitConfig initConfig;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        initConfig = config;
        System.out.println("AppLog init appId=" + config.appId + " channel=" + config.channel + " log=" + config.logEnable
                + " encryptAndCompress=" + encryptAndCompress);
    }
}
