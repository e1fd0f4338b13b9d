/*
 * Opens the user agreement or privacy policy inside the app: showToSystemBrowser picks a localized
 * title and a URL for the given ProtocolType and launches FullScreenWebViewAct with them as the
 * key_title_name and key_webview_url extras. The two URL builders append a fixed path to
 * SdkStatics.login_url, falling back to a built-in base when that value is empty.
 */
package com.velvibex.micasdk.ui.privacy;

import android.app.Activity;
import android.content.Intent;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.sdk.SdkStatics;

public class ProtocolU {
    //跳转到内部webview显示协议内容
    public static void showToSystemBrowser(ProtocolType protocolType, Activity activity) {
        // Does nothing for a finished or invalid activity, since no dialog or activity can be
        // started from it.
        if (ActivityU.isActivityValid(activity) == false) {
            return;
        }
        String name = "";
        String url = "";

        switch (protocolType) {
            case AGREEMENT_PROTOCOL: {
                name = activity.getString(R.string.mts_user_agreement_href);
                url = getAgreementProtocolUrl();
                break;
            }
            case PRIVACY_PROTOCOL: {
                name = activity.getString(R.string.mts_user_privacy_href);
                url = getPrivacyProtocolUrl();
                break;
            }
        }

        if (url.contains("https://") == false
                && url.contains("http://") == false) {
            MsgDialog msgDialog;
            // A BaseActivity supplies its own message dialog; any other Activity gets a new one
            // with the half-transparent style.
            if (activity instanceof BaseActivity) {
                msgDialog = ((BaseActivity) activity).getMsgDialog();
            } else {
                msgDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
            }
            msgDialog.show(activity.getString(R.string.mts_agreement_href_is_wrong));
            return;
        }

        // These extra keys are the primary ones FullScreenWebViewAct.loadData reads.
        Intent intent = new Intent(activity, FullScreenWebViewAct.class);
        intent.putExtra("key_title_name", name);
        intent.putExtra("key_webview_url", url);
        activity.startActivity(intent);
        //淡入淡出的切换动画
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static String getAgreementProtocolUrl() {
        String defaultUri = "https://xxxxxx/";
        String login = SdkStatics.login_url;
        if (StringU.isNullOrEmpty(login)) {
            login = defaultUri;
        }

        return login + "agreement/user";
    }

    public static String getPrivacyProtocolUrl() {
        String defaultUri = "https://xxxxxx/";
        // Same base rule as getAgreementProtocolUrl, with "agreement/privacy" appended.
        String login = SdkStatics.login_url;
        if (StringU.isNullOrEmpty(login)) {
            login = defaultUri;
        }

        return login + "agreement/privacy";
    }
}
