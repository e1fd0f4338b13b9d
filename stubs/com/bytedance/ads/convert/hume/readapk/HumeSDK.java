// Stand-in for ByteDance's AppConvert Hume channel reader com.bytedance.ads.convert.hume.readapk.HumeSDK
// (not served by any registry here). The APK carries no Hume channel block, so getChannel answers "".
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
