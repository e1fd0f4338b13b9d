// Stand-in for ByteDance's Hume channel reader com.bytedance.hume.readapk.HumeSDK (not served by any registry here).
// The APK carries no Hume channel block, so getChannel answers "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "stub";
    }
}
