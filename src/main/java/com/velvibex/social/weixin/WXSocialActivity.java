/*
 * Receives the intent that carries a share result, forwards the result to the callback stored in
 * the MTSocialWX singleton, then finishes. onCreate needs the static app id set by sendImg;
 * without it, the activity reports CODE_WX_API_ERROR and closes. Otherwise it hands the launch
 * intent to IWXAPI.handleIntent, which calls onReq or onResp. onNewIntent does the same for an
 * instance that is already running.
 */
package com.velvibex.social.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXSocialActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String wxAppId = MTSocialWX.getInstance().getWxAppId();
    if (wxAppId == null || wxAppId.isEmpty()) {
      Log.e(WXConstant.LOG_TAG, "error: WxAppId is missing!");
      sendCallback(WXConstant.CODE_WX_API_ERROR);
      finish();
      return;
    }

    // Signature checking is turned off (false); the handler passed to handleIntent is this
    // activity.
    api = WXAPIFactory.createWXAPI(this, wxAppId, false);
    api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent.
    setIntent(intent);
    if (api != null) {
      api.handleIntent(intent, this);
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {
    Log.d(WXConstant.LOG_TAG, "wx share onReq");
  }

  @Override
  public void onResp(BaseResp baseResp) {
    Log.d(WXConstant.LOG_TAG, "wx share onResp");
    // ERR_OK and ERR_USER_CANCEL reach onSuccess, as a cancel does for QQ and Weibo; every other
    // errCode reaches onFailed.
    sendCallback(baseResp.errCode);
    finish();
  }

  /**
   * 分享回调
   * @param code 结果code
   */
  private void sendCallback(int code) {
    Log.d(WXConstant.LOG_TAG, "wx share done, code = " + code);
    // 分享结果回调
    if (code == WXConstant.CODE_WX_API_ERROR) {
      // 初始化失败
      if (MTSocialWX.getInstance().getOnMTSocialWXCallback() != null) {
        MTSocialWX.getInstance().getOnMTSocialWXCallback().onFailed(WXConstant.CODE_WX_API_ERROR,
                                                                    WXConstant.MSG_WX_API_ERROR);
      }
    } else if (code != BaseResp.ErrCode.ERR_OK && code != BaseResp.ErrCode.ERR_USER_CANCEL) {
      // 分享失败
      if (MTSocialWX.getInstance().getOnMTSocialWXCallback() != null) {
        // Other SDK error codes pass through unchanged with a null message; an SDK code equal to
        // -9001 would take the first branch instead.
        MTSocialWX.getInstance().getOnMTSocialWXCallback().onFailed(code, null);
      }
    } else {
      // 分享成功
      if (MTSocialWX.getInstance().getOnMTSocialWXCallback() != null) {
        MTSocialWX.getInstance().getOnMTSocialWXCallback().onSuccess();
      }
    }
  }



}
