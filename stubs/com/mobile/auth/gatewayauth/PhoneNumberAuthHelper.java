// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// Answers as a device without a usable SIM card: the environment check, the pre-fetch and the token request
// all fail with code 600007, so no auth page is shown and the SDK falls back to its SMS login page.
// Results are posted to the main looper, as the real SDK reports them later from its own thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static final String CODE_NO_SIM = "600007";
    private static final String MSG_NO_SIM = "未检测到sim卡";
    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener authListener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        // the secret only unlocks the carrier gateway, which a device without SIM never reaches
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int type) {
        failToken();
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        handler.post(() -> listener.onTokenFailed("", MSG_NO_SIM));
    }

    public void getLoginToken(Context context, int timeout) {
        failToken();
    }

    public void quitLoginPage() {
        // no auth page is ever shown
    }

    public void hideLoginLoading() {
        // no auth page is ever shown
    }

    // The settings below only shape the auth page (look, custom views, clicks), which is never shown here.
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    private void failToken() {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        final String ret;
        try {
            ret = new JSONObject().put("code", CODE_NO_SIM).put("msg", MSG_NO_SIM).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onTokenFailed(ret));
    }
}
