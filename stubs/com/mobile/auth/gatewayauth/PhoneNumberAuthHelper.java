// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// By default it answers as a device without a usable SIM card: the environment check, the pre-fetch and the token
// request all fail with code 600007, so no auth page is shown and the SDK falls back to its SMS login page.
// With the setting SIM_SETTING (a phone number) the device has a SIM with that number: the checks pass, getLoginToken
// shows the auth page (LoginAuthActivity) and its login button answers the token "sim:<phone>", which the carrier
// gateway would resolve to that number (the stand-in server's phone/click_login does).
// Results are posted to the main looper, as the real SDK reports them later from its own thread.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    /** The setting (system property, else environment variable STANDIN_SIM_PHONE) giving the SIM's phone number. */
    public static final String SIM_SETTING = "standin.sim.phone";
    private static final String CODE_NO_SIM = "600007";
    private static final String MSG_NO_SIM = "未检测到sim卡";
    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener authListener;
    AuthUIConfig uiConfig;
    AuthUIControlClickListener clickListener;
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    Activity page;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    /** The SIM's phone number, or null without a SIM. */
    static String simPhone() {
        String phone = System.getProperty(SIM_SETTING, System.getenv("STANDIN_SIM_PHONE"));
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    public void setAuthSDKInfo(String info) {
        // the secret only unlocks the carrier gateway, which this stand-in plays without checking it
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int type) {
        if (simPhone() == null) {
            failToken();
        } else {
            succeed(ret("600024", "终端环境检查支持认证", null));
        }
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        handler.post(() -> {
            if (simPhone() == null) {
                listener.onTokenFailed("", MSG_NO_SIM);
            } else {
                listener.onTokenSuccess("CMCC");
            }
        });
    }

    /**
     * The timeout is ignored in this stub, unlike the Aliyun SDK, which limits the token request
     * by it.
     */
    public void getLoginToken(Context context, int timeout) {
        if (simPhone() == null) {
            failToken();
            return;
        }
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void quitLoginPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    public void hideLoginLoading() {
        // the stand-in's page shows no loading of its own
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    // ---- what the auth page reports ----

    void pageShown(Activity activity) {
        page = activity;
        succeed(ret("600001", "唤起授权页成功", null));
    }

    void click(String code, Context context, boolean checked) {
        if (clickListener != null) {
            clickListener.onClick(code, context, "{\"isChecked\":" + checked + "}");
        }
    }

    void loginPressed() {
        succeed(ret("600000", "获取token成功", "sim:" + simPhone()));
    }

    void pageCancelled() {
        page = null;
        final TokenResultListener listener = authListener;
        if (listener != null) {
            final String r = ret("700000", "用户取消登录", null);
            handler.post(() -> listener.onTokenFailed(r));
        }
    }

    private void succeed(final String r) {
        final TokenResultListener listener = authListener;
        if (listener != null) {
            handler.post(() -> listener.onTokenSuccess(r));
        }
    }

    private void failToken() {
        final TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        final String r = ret(CODE_NO_SIM, MSG_NO_SIM, null);
        handler.post(() -> listener.onTokenFailed(r));
    }

    private static String ret(String code, String msg, String token) {
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            return (token == null ? o : o.put("token", token)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
