/*
 * Shares a local image file through the WeChat OpenSDK from a process-wide singleton, and reports
 * the outcome through one stored OnMTSocialWXCallback. sendImg first throttles repeat calls and
 * saves the app id and callback. On the main looper it then registers the IWXAPI and checks that
 * the client is installed, before starting a worker thread. That thread decodes the file,
 * recompresses it below 256 KB when it is larger, builds a JPEG thumbnail, stores both in the
 * shared wxImgBean field and posts a success or failure message to SocialMainHandler. On success
 * the handler calls sendToSocialActually, which sends the request; WXSocialActivity later reads
 * the static app id and the stored callback to report the final result.
 */
package com.velvibex.social.weixin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 微信分享逻辑类
 *
 */

public class MTSocialWX {

  /**
   * Runs on the main looper and turns the worker thread's FLAG_GET_LOCAL_BITMAP message into
   * either the actual send (arg1 == 1) or an image-error callback; it holds its owner only weakly
   * and drops messages once that reference is cleared.
   */
  private static final class SocialMainHandler extends Handler {
    WeakReference<MTSocialWX> mtSocialWXWeakReference = null;

    public SocialMainHandler(Looper looper, MTSocialWX mtSocialWX) {
      super(looper);
      mtSocialWXWeakReference = new WeakReference<>(mtSocialWX);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (mtSocialWXWeakReference == null || mtSocialWXWeakReference.get() == null) {
        return;
      }

      if (msg.what == FLAG_GET_LOCAL_BITMAP) {
        if (msg.arg1 == 1) {
          // bitmap != null，正常发送
          mtSocialWXWeakReference.get().sendToSocialActually();
        } else {
          // bitmap == null or thumbBmp Exception
          Log.e(WXConstant.LOG_TAG, "wx share failed, bitmap == null or thumbBmp Exception, WX_IMG_ERROR");
          if (mtSocialWXWeakReference.get().getOnMTSocialWXCallback() != null) {
            mtSocialWXWeakReference.get().getOnMTSocialWXCallback()
                .onFailed(WXConstant.CODE_WX_IMG_ERROR,
                          WXConstant.MSG_WX_IMG_ERROR);
          }
        }
      }
    }
  }
  private IWXAPI iwxapi;
  /**
   * Static so that WXSocialActivity can read it through getInstance().getWxAppId(); it stays null
   * until sendImg first runs in the process.
   */
  private static String wxAppId;
  private SocialMainHandler socialMainHandler;
  /**
   * True only after registerApp succeeded; while it is false, each share creates and registers a
   * fresh IWXAPI.
   */
  private boolean isIWXApiRegistered = false;
  /**
   * Written by the worker thread before it posts success, then read on the main thread in
   * sendToSocialActually; each later share overwrites it.
   */
  private WXImgBean wxImgBean;
  /**
   * Each accepted sendImg replaces it, so only the most recent caller hears the result, including
   * the result WXSocialActivity reports.
   */
  private OnMTSocialWXCallback onMTSocialWXCallback;

  public interface OnMTSocialWXCallback {
    /**
     * 分享成功
     */
    void onSuccess();

    /**
     * 分享失败
     *
     * @param error 错误码
     * @param msg   错误信息
     */
    void onFailed(int error, String msg);
  }

  public OnMTSocialWXCallback getOnMTSocialWXCallback() {
    return onMTSocialWXCallback;
  }

  public String getWxAppId() {
    return wxAppId;
  }

  public static MTSocialWX getInstance() {
    return SingleHolder.INSTANCE;
  }

  private MTSocialWX() {
  }

  private static class SingleHolder {
    private static final MTSocialWX INSTANCE = new MTSocialWX();
  }

  /**
   * 分享图片到微信好友或朋友圈
   *
   * @param context       上下文
   * @param wxShareType   微信分享类型，微信好友、朋友圈
   * @param innerImgPath  本地图片路径
   * @param callback      回调
   */
  public void sendImg(WXShareType wxShareType, String innerImgPath,
                      final Context context, final OnMTSocialWXCallback callback) {

    // Reads the id from manifest meta-data; an empty result makes the posted check in the other
    // overload report CODE_WX_API_ERROR.
    final String wxAppId = getWXAppId(context);

    sendImg(wxShareType, innerImgPath, context, wxAppId, callback);
  }

  /**
   * 分享图片到微信好友或朋友圈
   *
   * @param context       上下文
   * @param wxShareType   微信分享类型，微信好友、朋友圈
   * @param innerImgPath  本地图片路径
   * @param wxAppId       微信分享注册id
   * @param callback      回调
   */
  public void sendImg(WXShareType wxShareType, String innerImgPath,
                      final Context context, final String wxAppId, final OnMTSocialWXCallback callback) {

    // A rejected call returns before the callback is stored, so that caller gets no callback at
    // all.
    if (checkIsRepeatClick()) {
      return;
    }

    MTSocialWX.wxAppId = wxAppId;
    this.onMTSocialWXCallback = callback;

    if (socialMainHandler == null) {
      socialMainHandler = new SocialMainHandler(Looper.getMainLooper(), this);
    }

    // The id check, SDK registration and install check run on the main thread; only the file
    // decoding in getLocalBitmap moves to a worker.
    socialMainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (wxAppId == null || wxAppId.isEmpty()) {
          if (callback != null) {
            callback.onFailed(WXConstant.CODE_WX_API_ERROR, WXConstant.MSG_WX_API_ERROR);
          }
          return;
        }

        if (iwxapi == null || !isIWXApiRegistered) {
          iwxapi = WXAPIFactory.createWXAPI(context, null);
          isIWXApiRegistered = iwxapi.registerApp(wxAppId);
        }

        if (!iwxapi.isWXAppInstalled()){
          Log.e(WXConstant.LOG_TAG, "wx share failed, WX_NOT_INSTALL_ERROR");
          if (callback != null) {
            callback.onFailed(WXConstant.CODE_WX_NOT_INSTALL_ERROR, WXConstant.MSG_WX_NOT_INSTALL_ERROR);
          }
          return;
        }

        getLocalBitmap(innerImgPath, wxShareType);
      }
    });
  }

  private void getLocalBitmap(final String localPath, final WXShareType wxShareType) {
    // 整个方法放在线程中
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Any exception while decoding, scaling or compressing becomes a failure message, so the
        // caller still gets an image-error callback.
        try {
          getBitmapAndCreateThumbBit(localPath, wxShareType);
        } catch (Exception e) {
          e.printStackTrace();
          // 失败
          sendMessage(false);
        }
      }

      private void getBitmapAndCreateThumbBit(String localPath, WXShareType wxShareType)
          throws Exception {

        Bitmap bitmap;

        File f = new File(localPath);
        if (f.exists()) {
          Log.d(WXConstant.LOG_TAG, "file.length() = " + f.length());
          // Files over MAX_SIZE_LARGE_BYTE (262,144 bytes) are recompressed; compressByQuality
          // returns null when it cannot get below that limit, and the null check below turns that
          // into a failure.
          if (f.length() > MAX_SIZE_LARGE_BYTE) {
            // 压缩，计算压缩比
            bitmap = compressByQuality(localPath, MAX_SIZE_LARGE_BYTE);
          } else {
            bitmap = BitmapFactory.decodeFile(localPath);
          }
        } else {
          sendMessage(false);
          return;
        }

        if (bitmap == null) {
          sendMessage(false);
          return;
        }

        // Halves both sides until width × height ≤ 62,500 (250 × 250). For example, 1080 × 1920
        // goes to 540 × 960, then 270 × 480, then 135 × 240 = 32,400 pixels.
        final int THUMB_SIZE = 250;
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        final int MAX_SIZE = THUMB_SIZE * THUMB_SIZE;
        int size = imgWidth * imgHeight;
        while (size > MAX_SIZE) {
          imgWidth = imgWidth / 2;
          imgHeight = imgHeight / 2;
          size = imgWidth * imgHeight;
        }

        // 创建缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byte[] thumbBmpBytes = baos.toByteArray();
        baos.close();

        if (thumbBmpBytes != null) {
          if (thumbBmpBytes.length == 0) {
            sendMessage(false);
            return;
          }

          Log.d(WXConstant.LOG_TAG, "thumbBmpBytes.length = " + thumbBmpBytes.length);
          // The bean keeps the full decoded bitmap for the message body and the thumbnail only as
          // JPEG bytes; it must be set before sendMessage(true), because the handler reads it.
          wxImgBean = new WXImgBean(bitmap, thumbBmpBytes, wxShareType);

          // 成功
          sendMessage(true);
        } else {
          sendMessage(false);
        }
      }

      // Passes the outcome to the main thread as arg1 1 or 0 under FLAG_GET_LOCAL_BITMAP; with no
      // handler, nothing is reported.
      private void sendMessage(boolean isOk) {
        if (socialMainHandler == null) {
          return;
        }

        Message msg = new Message();
        msg.what = FLAG_GET_LOCAL_BITMAP;
        msg.arg1 = isOk ? 1 : 0;
        socialMainHandler.sendMessage(msg);
      }
    }).start();
  }


  /**
   * Runs on the main thread after a successful decode; iwxapi was set in sendImg's posted task
   * before decoding began.
   */
  private void sendToSocialActually() {
    if (wxImgBean == null) {
      Log.e(WXConstant.LOG_TAG, "wx share failed, bitmap == null or thumbBmp Exception, WX_IMG_ERROR");
      if (getOnMTSocialWXCallback() != null) {
        getOnMTSocialWXCallback().onFailed(WXConstant.CODE_WX_IMG_ERROR, WXConstant.MSG_WX_IMG_ERROR);
      }
      return;
    }

    // 初始化一个WXImageObject对象
    WXImageObject imgObj = new WXImageObject(wxImgBean.getBitmap());

    // 构造一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;

    msg.thumbData = wxImgBean.getThumbBimapBytes();

    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    // Any share type other than WX_FRIEND goes to the timeline scene.
    if (wxImgBean.getWxShareType() == WXShareType.WX_FRIEND) {
      req.scene = SendMessageToWX.Req.WXSceneSession;
    } else {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    }

    Log.d(WXConstant.LOG_TAG, "wx share sendReq...");
    // 调用api接口，发送数据到微信
    iwxapi.sendReq(req);
  }

  /**
   * 质量压缩方法
   *
   * @param filePath     待压缩图片路径
   * @param desFileSize  指定图片大小，单位Byte
   * @return 压缩后的图片，失败时返回 null
   */
  private Bitmap compressByQuality(String filePath,
                                   long desFileSize) {

    Bitmap preCompressByQualityBitmap;
    File srcFile = new File(filePath);
    if (!srcFile.exists()) {
      // 路径错误
      Log.e(WXConstant.LOG_TAG, "error: file not found");
      return null;
    }

    long srcFileSize = srcFile.length();
    Log.d(WXConstant.LOG_TAG, "compressByQuality srcFile.length() = " + srcFileSize);
    // Files over 2,621,440 bytes (5 × 512 KB) are first scaled until width × height ≤ 1,104,601
    // (1051²), with both sides shrinking by 0.8 per step; for example, 4000 × 3000 ends at 1048 ×
    // 785 after six steps (822,680 pixels).
    if (srcFileSize > 5 * 512 * 1024) {
      // 先进行一次尺寸压缩
      Bitmap bitmap = BitmapFactory.decodeFile(filePath);
      // 获取图片的宽和高
      int imgWidth = bitmap.getWidth();
      int imgHeight = bitmap.getHeight();
      final int MAX_SIZE = 1051 * 1051;
      int size = imgWidth * imgHeight;
      while (size > MAX_SIZE) {
        imgWidth = (int) (imgWidth * 0.8);
        imgHeight = (int) (imgHeight * 0.8);
        size = imgWidth * imgHeight;
      }
      // 缩放图片
      preCompressByQualityBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
    } else {
      preCompressByQualityBitmap = BitmapFactory.decodeFile(filePath);
    }

    if (preCompressByQualityBitmap == null) {
      Log.d(WXConstant.LOG_TAG, "preCompressByQualityBitmap = null");
      return null;
    }

    Log.d(WXConstant.LOG_TAG,
          "compressByQuality preCompressByQualityBitmap.getWidth() = "
          + preCompressByQualityBitmap.getWidth()
          + " ; preCompressByQualityBitmap.getHeight() =" + preCompressByQualityBitmap.getHeight());

    // Re-encodes as JPEG from quality 100 down in steps of 5 while the output exceeds desFileSize;
    // the last try is quality 20, so there are at most 17 encodes.
    int quality = 100;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    while (baos.toByteArray().length > desFileSize) {
      baos.reset();
      quality -= 5;
      preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

      if (quality <= 20) {
        break;
      }
    }

    if (quality < 0) {
      Log.e(WXConstant.LOG_TAG, "quality < 0");
      return null;
    }

    byte[] bitmapBytes = baos.toByteArray();
    Log.d(WXConstant.LOG_TAG, "compressByQuality, bitmap bytes.length = " + bitmapBytes.length);

    // If even quality 20 is too large, the method returns null and the caller reports an image
    // error; otherwise the bytes are decoded back, so the share carries the recompressed image.
    if (bitmapBytes.length > desFileSize) {
      Log.e(WXConstant.LOG_TAG, "bitmap.length = " + bitmapBytes.length + " > maxByteSize = " + desFileSize);
      return null;
    }

    return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
  }

  /**
   * Accepts the meta-data value only if it contains "social_", which is removed wherever it
   * appears; "social_" followed by the id yields the id, and any other value yields "".
   */
  private String getWXAppId(Context context) {
    String wxAppId = getMetaDataStringValue(context, "mt_sdk_social_share_wei_xin_app_id");
    if (wxAppId == null || wxAppId.isEmpty()) {
      return "";
    }

    if (wxAppId.contains("social_")) {
      Log.d(WXConstant.LOG_TAG, "metaData value = " + wxAppId);
      return wxAppId.replace("social_", "");
    } else {
      return "";
    }
  }

  /**
   *
   * @param context
   * @param key meta-data key
   * @return String value
   */
  private String getMetaDataStringValue(Context context, String key) {
    // Returns "" when the context is null, its package name is empty, the package is not found or
    // there is no meta-data bundle; a missing key gives getString's null, which getWXAppId
    // handles.
    String value = "";
    if (context != null && !context.getPackageName().isEmpty()) {
      try {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        value = appInfo.metaData == null ? "" : appInfo.metaData.getString(key);
        Log.d(WXConstant.LOG_TAG, "metaData value = " + value);
        return value;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    return value;
  }

  private long lastMS = 0;
  /**
   * Rejects a call made within 1000 ms of the last accepted one, and lastMS moves only on
   * acceptance: after accepting at 5000 ms, calls at 5600 and 6001 are rejected and accepted in
   * turn. A zero or negative gap is accepted.
   */
  private boolean checkIsRepeatClick() {
    long thisMS = System.currentTimeMillis();
    boolean isRepeatClick = (thisMS - lastMS > 0 &&
                             thisMS - lastMS < LIMIT_TIME_MS);
    if (isRepeatClick) {
      return true;
    }

    lastMS = thisMS;
    return false;
  }

  private final static int LIMIT_TIME_MS = 1000;
  private final static int FLAG_GET_LOCAL_BITMAP = 1001;
  /**
   * The byte limit the full image must fit before it is shared.
   */
  private final static long MAX_SIZE_LARGE_BYTE = 256 * 1024;
}
