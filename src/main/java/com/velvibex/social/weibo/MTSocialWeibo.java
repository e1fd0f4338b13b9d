/*
 * Shares one local image file to the Weibo client through the Sina Weibo SDK, and reports the
 * outcome through one stored OnMTSocialWeiboCallback. sendImg rejects repeat calls, then on the UI
 * thread registers the SDK once, taking the app key from the caller or from manifest meta-data.
 * After a successful init, or on any later call, it starts getLocalBitmap. A worker thread decodes
 * or JPEG-recompresses the file into the shared bitmap field and posts a message to
 * GetLocalBitmapHandler, which calls sendToSocialActually to pass the image to shareMessage. The
 * host Activity must forward its onActivityResult here so that ShareCallback can report
 * completion, cancellation or error.
 */
package com.velvibex.social.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

public class MTSocialWeibo {

    /**
     * Files larger than this many bytes go through compressByQuality instead of a plain decode,
     * and the recompressed JPEG must end up no larger than this.
     */
    private static final long MAX_SIZE_LARGE_BYTE = 256*1024; // 256KB

    /**
     * Message.what value the worker thread posts to GetLocalBitmapHandler; arg1 carries 1 for a
     * decoded bitmap and 0 for failure.
     */
    private static final int FLAG_GET_LOCAL_BITMAP = 1001;
    /**
     * Permission scope string passed to AuthInfo together with the app key and REDIRECT_URL when
     * the SDK is registered.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";
    // Bitmap，要推送的binary与图片
    private Bitmap bitmap;

    public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Set only on the onInitSuccess path, on the UI thread. While it is false, every sendImg call
     * creates mWBAPI again and registers again, and sendToSocialActually refuses to share.
     */
    private boolean isWeiboInitSucc = false;
    private final static int LIMIT_TIME_MS = 1 * 1000;
    /**
     * Time of the last accepted sendImg call, read by checkIsRepeatClick; ignored calls leave it
     * unchanged.
     */
    private long lastMS = 0;

    /**
     * 微博分享接口实例
     */
    private IWBAPI mWBAPI;
    /**
     * Weak, so the singleton does not keep a finished Activity alive. Each sendImg replaces it,
     * and the SDK callbacks and sendToSocialActually stop without a result when it is cleared or
     * the Activity is finishing.
     */
    private WeakReference<Activity> wrAct;

    /**
     * Only one listener is kept. A new sendImg call overwrites it, so results of an earlier share
     * still in progress go to the newest caller.
     */
    private OnMTSocialWeiboCallback onMTSocialWeiboCallback;

    public OnMTSocialWeiboCallback getOnMTSocialWeiboCallback() {
        return onMTSocialWeiboCallback;
    }

    public interface OnMTSocialWeiboCallback{
        void onSuccess();
        void onFailed(int errCode, String errMsg);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingleHolder {
        private static final MTSocialWeibo INSTANCE = new MTSocialWeibo();
    }

    private MTSocialWeibo() {
    }

    public static MTSocialWeibo getInstance() {
        return MTSocialWeibo.SingleHolder.INSTANCE;
    }


    /** 发送图片给微博
     *
     * @param innerImgPath
     * @param activity
     * @param callback
     */
    public void sendImg(final String innerImgPath, final Activity activity,OnMTSocialWeiboCallback callback){
        // Reads the key from manifest meta-data; a missing or malformed entry yields an empty key,
        // which the overload below reports as CODE_WEIBO_API_ERROR.
        sendImg(innerImgPath, activity, getWeiboAppKey(activity.getApplicationContext()), callback);
    }

    public void sendImg(final String innerImgPath, Activity mainActivity, final String appKey, final OnMTSocialWeiboCallback onMTSocialWeiboCallback){
        // Calls within a second of the last accepted one return here without touching the
        // callback, so their callers get no result.
        if (checkIsRepeatClick()) return;

        this.onMTSocialWeiboCallback = onMTSocialWeiboCallback;

        final Activity mainActivity_tmp = mainActivity;
        // Initialization runs on the UI thread, and the Handler that getLocalBitmap creates is
        // bound to this thread's Looper, so result handling also runs here.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wrAct = new WeakReference<>(mainActivity_tmp);
                // Registration is tried on each call until one init succeeds; after that, calls go
                // straight to loading the image.
                if (mWBAPI == null || !isWeiboInitSucc) {
                    if (appKey == null || appKey.isEmpty()) {
                        if (onMTSocialWeiboCallback!=null){
                            onMTSocialWeiboCallback.onFailed(WeiboConstant.CODE_WEIBO_API_ERROR, WeiboConstant.MSG_WEIBO_API_ERROR);
                        }
                        return;
                    }

                    /**
                     * 创建微博分享接口实例
                     */
                    AuthInfo authInfo = new AuthInfo(mainActivity_tmp, appKey, REDIRECT_URL, SCOPE);
                    // mWBAPI is kept even when the client is missing, but isWeiboInitSucc stays
                    // false, so the next call comes through this branch again.
                    mWBAPI = WBAPIFactory.createWBAPI(mainActivity_tmp);
                    if (mWBAPI.isWBAppInstalled()){
                        /**
                         * 注册到新浪微博
                         */
                        mWBAPI.registerApp(mainActivity_tmp, authInfo, new SdkListener() {

                            @Override
                            public void onInitSuccess() {
                                // The SDK may report back after the Activity is gone; the share is
                                // then dropped without calling the callback.
                                if (wrAct==null || wrAct.get()==null || wrAct.get().isFinishing()){
                                    return;
                                }
                                wrAct.get().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        Log.d(WeiboConstant.LOG_TAG, "[" + Thread.currentThread().getName() + "]" +"Weibo init success");
                                        // Set before loading the image, because
                                        // sendToSocialActually checks it again once the bitmap is
                                        // ready.
                                        isWeiboInitSucc = true;

                                        getLocalBitmap(innerImgPath);
                                    }
                                });
                            }

                            @Override
                            public void onInitFailure(Exception e) {
                                e.printStackTrace();
                                if (wrAct==null || wrAct.get()==null || wrAct.get().isFinishing()){
                                    return;
                                }
                                wrAct.get().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        Log.e(WeiboConstant.LOG_TAG, "[" + Thread.currentThread().getName() + "]" +"Weibo share failed, CODE_WEIBO_API_ERROR");
                                        // Reads the field through the singleton rather than the
                                        // parameter, so the most recently stored callback is
                                        // notified.
                                        if (getInstance().onMTSocialWeiboCallback !=null){
                                            getInstance().onMTSocialWeiboCallback.onFailed(WeiboConstant.CODE_WEIBO_API_ERROR, WeiboConstant.MSG_WEIBO_API_ERROR);
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        Log.d(WeiboConstant.LOG_TAG, "weibo share failed, WEIBO_NOT_INSTALL_ERROR");
                        if (onMTSocialWeiboCallback!=null){
                            onMTSocialWeiboCallback.onFailed(WeiboConstant.CODE_WEIBO_NOT_INSTALL_ERROR, WeiboConstant.MSG_WEIBO_NOT_INSTALL_ERROR);
                        }
                    }
                }else {
                    getLocalBitmap(innerImgPath);
                }
            }
        });
    }

    /**
     * 需在Activity的onActivityResult中调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing unless a prior sendImg created mWBAPI; otherwise the result intent is
        // parsed and routed to a new ShareCallback.
        if (mWBAPI != null) {
            mWBAPI.doResultIntent(data, new ShareCallback(this));
        }
    }

    /**
     * Turns SDK share results into calls on the stored callback, holding the singleton weakly so
     * each method does nothing once it is cleared.
     */
    private static class ShareCallback implements WbShareCallback {
        WeakReference<MTSocialWeibo> mtSocialWeiboWeakReference = null;
        public ShareCallback(MTSocialWeibo mtSocialWeibo){
            this.mtSocialWeiboWeakReference = new WeakReference<>(mtSocialWeibo);
        }

        @Override
        public void onComplete() {
            Log.d(WeiboConstant.LOG_TAG, "[" + Thread.currentThread().getName() + "]" +"weibo share succ");

            if (this.mtSocialWeiboWeakReference!=null && this.mtSocialWeiboWeakReference.get()!=null){
                if (this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback!=null){
                    this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback.onSuccess();
                }
            }
        }

        @Override
        public void onError(UiError error) {

            Log.d(WeiboConstant.LOG_TAG, "[" + Thread.currentThread().getName() + "]" +"weibo share failed, error = " + error.errorMessage);

            if (this.mtSocialWeiboWeakReference!=null && this.mtSocialWeiboWeakReference.get()!=null){
                if (this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback!=null){

                    // Defaults used when the SDK passes no error: code -1 and a null message. An
                    // empty message is also passed on as null.
                    int errCode = -1;
                    String errMsg = null;
                    if (error != null){
                        errCode = error.errorCode;
                        if (error.errorMessage!=null && error.errorMessage.length()>0){
                            errMsg = error.errorMessage;
                        }
                    }

                    this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback.onFailed(errCode, errMsg);
                }
            }
        }

        @Override
        public void onCancel() {
            Log.d(WeiboConstant.LOG_TAG, "[" + Thread.currentThread().getName() + "]" +"weibo share cancel");

            if (this.mtSocialWeiboWeakReference!=null && this.mtSocialWeiboWeakReference.get()!=null){
                if (this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback!=null){
                    // Cancellation is reported through onSuccess, the same as a completed share,
                    // so callers cannot tell the two apart.
                    this.mtSocialWeiboWeakReference.get().onMTSocialWeiboCallback.onSuccess();
                }
            }
        }
    }

    /**
     * 获取本地Bitmap
     */
    private void getLocalBitmap(final String localPath) {
        // Created on the calling thread, which is the UI thread in both callers, so messages from
        // the worker are handled on that thread's Looper.
        GetLocalBitmapHandler getLocalBitmapHandler = new GetLocalBitmapHandler(this);
                new Thread(new Runnable() {

                    private void sendMessage(boolean result) {
                        if (getLocalBitmapHandler == null) return;
                        Message msg = new Message();
                        msg.what = FLAG_GET_LOCAL_BITMAP;
                        msg.arg1 = (result ? 1 : 0);
                        getLocalBitmapHandler.sendMessage(msg);
                    }

                    public void run() {

                        // A thrown Exception becomes a failure message, and each normal path below
                        // posts its own message, so every path that returns or throws an Exception
                        // posts exactly one.
                        try {
                            getBitmapAndCreateThumbBit(localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(false);
                            return;
                        }
                    }

                    private void getBitmapAndCreateThumbBit(String localPath) throws Exception {

                        File file = new File(localPath);
                        if (!file.exists()) {
                            sendMessage(false);
                            return;
                        }

                        Log.d(WeiboConstant.LOG_TAG, "file.length() = " + file.length());

                        // Example: a 300 KB file (307,200 bytes) exceeds 262,144 and is
                        // recompressed, while a 200 KB file is decoded as it is, whatever its
                        // pixel size.
                        if (file.length() > MAX_SIZE_LARGE_BYTE) {
                            // The shared bitmap field is written here on the worker thread and
                            // read by sendToSocialActually after the success message arrives.
                            bitmap = compressByQuality(localPath, MAX_SIZE_LARGE_BYTE);
                        } else {
                            bitmap = BitmapFactory.decodeFile(localPath);
                        }

                        if (bitmap == null) {
                            sendMessage(false);
                            return;

                        }

                        sendMessage(true);
                    }
                }).start();
    }

    /**
     * 获取到bitmap后正式分享给微博
     */
    private void sendToSocialActually() {
        // Checks again on the UI thread because the Activity or SDK state may have changed while
        // the worker ran; if the Activity is gone, the share ends with no callback.
        if (wrAct==null || wrAct.get()==null || wrAct.get().isFinishing()){
            return;
        }

        if (mWBAPI == null || !isWeiboInitSucc) {
            Log.e(WeiboConstant.LOG_TAG, "Weibo share failed, CODE_WEIBO_API_ERROR");
            if (onMTSocialWeiboCallback!=null){
                onMTSocialWeiboCallback.onFailed(WeiboConstant.CODE_WEIBO_API_ERROR, WeiboConstant.MSG_WEIBO_API_ERROR);
            }
            return;
        }

        if (bitmap==null){
            Log.e(WeiboConstant.LOG_TAG, "Weibo share failed, bitmap == null"+", CODE_WEIBO_IMG_ERROR");
            if (onMTSocialWeiboCallback!=null){
                onMTSocialWeiboCallback.onFailed(WeiboConstant.CODE_WEIBO_IMG_ERROR,WeiboConstant.MSG_WEIBO_IMG_ERROR);
            }
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        ImageObject imageObject = null;
        imageObject = new ImageObject();
        // The whole bitmap, recompressed to at most 256 KB of JPEG when the file was larger, is
        // attached as image data; no text or other object is added.
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;

        Log.d(WeiboConstant.LOG_TAG, "Weibo shareMessage...(isWBAppIns = " + mWBAPI.isWBAppInstalled() + ")");
        // The result arrives later through the Activity's onActivityResult, which must call this
        // class's onActivityResult.
        mWBAPI.shareMessage(wrAct.get(), weiboMessage, true);
    }

    /**
     * Returns a bitmap whose JPEG encoding fits maxSize, or null when the file is missing, cannot
     * be decoded, or is still too large at quality 20.
     */
    private Bitmap compressByQuality(String filePath, long maxSize) {
        Bitmap preCompressByQualityBitmap;
        File srcFile = new File(filePath);
        if (!srcFile.exists()) {
            Log.e(WeiboConstant.LOG_TAG, "error: file not found");
            return null;
        }
        long fileLengthBytes = srcFile.length();
        Log.d(WeiboConstant.LOG_TAG, "compressByQuality srcFile.length() = " + srcFile.length());
        // 2621440 bytes is 2.5 × 1024 × 1024; larger files are first reduced in pixel size, then
        // in quality.
        if (fileLengthBytes > 2621440L) {// 如果大于2.5M，先缩小尺寸
            Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
            int srcWidth = srcBitmap.getWidth();
            int srcHeight = srcBitmap.getHeight();
            // Each pass scales both sides by 0.8, and the int compound assignment truncates. For
            // example, 4000×3000 becomes 3200×2400, 2560×1920, 2048×1536, 1638×1228 and 1310×982,
            // then stops at 1048×785 (822,680 pixels).
            while (srcWidth * srcHeight > 1104601) {
                srcWidth *= 0.8;
                srcHeight *= 0.8;
            }
            preCompressByQualityBitmap = Bitmap.createScaledBitmap(srcBitmap, srcWidth, srcHeight, true);
        } else {
            preCompressByQualityBitmap = BitmapFactory.decodeFile(filePath);
        }
        if (preCompressByQualityBitmap == null) {
            Log.d(WeiboConstant.LOG_TAG, "preCompressByQualityBitmap = null");
            return null;
        }
        Log.d(WeiboConstant.LOG_TAG, "compressByQuality preCompressByQualityBitmap.getWidth() = " + preCompressByQualityBitmap.getWidth() + " ; preCompressByQualityBitmap.getHeight() =" + preCompressByQualityBitmap.getHeight());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down by 5 from 100 while the output exceeds maxSize. The last attempt uses
        // quality 20, so there are at most 17 encodings.
        while (baos.toByteArray().length > maxSize && quality > 20) {
            baos.reset();
            preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG, quality -= 5, baos);
        }
        if (quality < 0) {
            Log.e(WeiboConstant.LOG_TAG, "quality < 0");
            return null;
        }
        byte[] b = baos.toByteArray();
        Log.d(WeiboConstant.LOG_TAG, "compressByQuality, bitmap bytes.length = " + b.length);
        // Even quality 20 may be too large; the share then fails with an image error.
        if (b.length > maxSize) {
            Log.e(WeiboConstant.LOG_TAG, "bitmap.length = " + b.length + " > maxByteSize = " + maxSize);
            return null;
        }
        // The image is decoded back from the JPEG bytes, so the shared bitmap carries the
        // compression loss.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Receives the worker's result and either continues the share or reports CODE_WEIBO_IMG_ERROR,
     * holding the singleton weakly.
     */
    private static final class GetLocalBitmapHandler extends Handler {
        WeakReference<MTSocialWeibo> mtSocialWeiboWeakReference = null;
        public GetLocalBitmapHandler(MTSocialWeibo mtSocialWeibo){
            this.mtSocialWeiboWeakReference = new WeakReference<>(mtSocialWeibo);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mtSocialWeiboWeakReference == null || mtSocialWeiboWeakReference.get() == null){
                return;
            }
            if (msg.what == FLAG_GET_LOCAL_BITMAP) {
                if (msg.arg1 == 1) {
                    // 获取到bitmap后正式分享给微博
                    mtSocialWeiboWeakReference.get().sendToSocialActually();
                } else {
                    Log.e(WeiboConstant.LOG_TAG, "wx share failed, bitmap == null, Weibo_IMG_ERROR");
                    if (mtSocialWeiboWeakReference.get().getOnMTSocialWeiboCallback()!=null){
                        mtSocialWeiboWeakReference.get().getOnMTSocialWeiboCallback().onFailed(WeiboConstant.CODE_WEIBO_IMG_ERROR, WeiboConstant.MSG_WEIBO_IMG_ERROR);
                    }
                }

            }
        }
    }

    /**
     * 获取appKey
     *
     * @param act
     * @return String
     */
    private String getWeiboAppKey(Context act) {
        String appKey = "";
        String res = getMetaDataStringValue(act, "mt_sdk_social_share_weibo_app_key");
        // Only a value containing "social_" is accepted, and every occurrence of it is removed.
        // For example, "social_12345" gives "12345", while a bare "12345" gives an empty key.
        if (res != null && !res.isEmpty() && res.contains("social_")) {
            Log.d(WeiboConstant.LOG_TAG, "metaData value = " + res);
            appKey = res.replace("social_", "");
        }
        return appKey;
    }

    /**
     * 获取XML数据
     *
     * @param act
     * @param key
     * @return String
     */
    private String getMetaDataStringValue(Context act, String key) {
        // Returns an empty string when the context is null, has an empty package name, or the
        // package lookup fails; returns null when there is no meta-data bundle or no string under
        // key.
        String res = "";
        try {
            if (act!=null && !act.getPackageName().isEmpty()) {
                ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
                Object o = appInfo.metaData != null ? appInfo.metaData.getString(key) : null;
                res = (String) o;
                Log.d(WeiboConstant.LOG_TAG, "metaData value = " + res);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    private boolean checkIsRepeatClick() {
        boolean flag;
        long cur = System.currentTimeMillis();
        // Only a gap strictly between 0 and 1000 ms counts as a repeat. For example, with lastMS
        // at 10,000, a call at 10,400 is ignored, while a call at 11,100 is accepted and moves
        // lastMS to 11,100; a zero or negative gap is accepted.
        if (cur - lastMS > 0 && cur - lastMS < LIMIT_TIME_MS) {
            flag = true;
        } else {
            flag = false;
            lastMS = cur;
        }
        return flag;
    }



}
