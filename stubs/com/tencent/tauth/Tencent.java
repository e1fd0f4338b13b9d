// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (QQ SDK is not served by any registry here).
// Answers as a device without QQ installed: isQQInstalled is false, so the SDK never reaches the share methods.
// onActivityResultData reads a result intent with the QQ SDK's extras (key_error_code / key_error_msg /
// key_error_detail / key_response).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    /**
     * Always false here, where the QQ SDK checks whether QQ is installed on the device.
     */
    public boolean isQQInstalled(Context context) {
        return false;
    }

    /**
     * Empty here, while the QQ SDK starts the share.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            listener.onComplete(data.getStringExtra("key_response"));
        }
        return true;
    }
}
