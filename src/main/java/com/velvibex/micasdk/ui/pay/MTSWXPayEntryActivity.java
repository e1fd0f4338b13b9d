/*
 * Activity that receives WeChat Open SDK results. onCreate, and onNewIntent for a reused instance,
 * pass the launching intent to IWXAPI.handleIntent, which calls back onResp. A pay response's
 * error code and message are forwarded as a WXPayResult to the static PayFrag.onWxPayCallback,
 * which PayFrag installs in initViews. The activity finishes after every response, so it shows no
 * screen of its own.
 */
package com.velvibex.micasdk.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.ui.pay.model.WXPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述：微信支付入口
 */
public class MTSWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the app id no IWXAPI can be built; the waiting pay screen is sent a -1 result,
        // which PayFrag handles as a failed payment.
        if (StringU.isNullOrEmpty(SdkStatics.wx_app_id)) {
            LogU.e("WXPay error: WxAppId is missing!");
            if (PayFrag.onWxPayCallback != null) {
                PayFrag.onWxPayCallback.onPayFinish(new WXPayResult(-1, "WxAppId is missing!"));//error
            }
            return;
        }
        api = WXAPIFactory.createWXAPI(this, SdkStatics.wx_app_id, false);
        try {
            Intent intent = getIntent();
            // handleIntent dispatches to onReq or onResp on this object; exceptions from malformed
            // intents are only logged.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent for later reads; api is null only when onCreate returned early for a
        // missing app id.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded; any other response type just closes the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            String openId = baseResp.openId;
            String transaction = baseResp.transaction;
            int errCode = baseResp.errCode;
            String errStr = baseResp.errStr;

            LogU.d("openId = %s ; transaction = %s ; errCode = %s ; errStr = %s", openId, transaction, errCode, errStr);
            if (PayFrag.onWxPayCallback != null) {
                PayFrag.onWxPayCallback.onPayFinish(new WXPayResult(errCode, errStr));
            }
        }
        finish();
    }
}
