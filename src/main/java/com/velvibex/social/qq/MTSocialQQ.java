/*
 * Shares one local image to QQ friends or Qzone through the Tencent SDK, from a single
 * process-wide instance. sendImg guards against repeat calls, stores the callback and activity,
 * creates the SDK client once, and checks the app ID, the QQ install and the file, all on the UI
 * thread. Files over 256 KB are recompressed on a worker thread. The result goes to
 * SocialMainHandler on the main looper, which calls sendToSocialActually; smaller files go there
 * directly. The SDK reports back through iUiListener, which depends on the host forwarding
 * onActivityResult. Each outcome reaches the stored callback on the UI thread through
 * runOnUIThread.
 */
package com.velvibex.social.qq;

import static com.velvibex.social.qq.QQConstant.CODE_QQ_IMG_ERROR;
import static com.velvibex.social.qq.QQConstant.CODE_QQ_INIT_ERROR;
import static com.velvibex.social.qq.QQConstant.CODE_QQ_NOT_INSTALL_ERROR;
import static com.velvibex.social.qq.QQConstant.LOG_TAG;
import static com.velvibex.social.qq.QQConstant.MSG_QQ_IMG_COMPRESS_ERROR;
import static com.velvibex.social.qq.QQConstant.MSG_QQ_IMG_ERROR;
import static com.velvibex.social.qq.QQConstant.MSG_QQ_INIT_ERROR;
import static com.velvibex.social.qq.QQConstant.MSG_QQ_NOT_INSTALL_ERROR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MTSocialQQ {


    /**
     * Read by SocialMainHandler to report compression failures to whichever callback the latest
     * accepted sendImg stored.
     */
    public OnMTSocialQQCallback getOnMTSocialQQCallback() {
        return onMTSocialQQCallback;
    }

    /**
     * Every caller gets this same instance, so the callback, activity and SDK client fields are
     * shared by all of them.
     */
    public static MTSocialQQ getInstance() {
        return MTSocialQQ.SingleHolder.INSTANCE;
    }

    /**
     * Weak reference to the activity from the latest sendImg, assigned on the UI thread. The
     * share, file-save and callback steps all read it, and callbacks are dropped once it is
     * cleared or finishing.
     */
    private WeakReference<Activity> wrAct;
    /**
     * Overwritten by every sendImg that passes the repeat check, so an earlier share still in
     * flight reports to the newest callback.
     */
    private OnMTSocialQQCallback onMTSocialQQCallback;

    /**
     * Created on the first share that gets past the app ID check and reused afterwards, so later
     * calls with a different app ID keep the first client.
     */
    private Tencent mTencent;

    private SocialMainHandler socialMainHandler;

    /**
     * 262,144 bytes. Files above this are recompressed, and the same value is the size target
     * passed to compressByQuality.
     */
    private final static int MAX_SIZE_LARGE_BYTE = 256 * 1024;// 256 KB

    /**
     * Message.what used by the worker thread to hand its result to SocialMainHandler.
     */
    private final static int FLAG_GET_LOCAL_BITMAP = 2001;






    private MTSocialQQ() {
    }

    /**
     * Looks the app ID up in the manifest meta-data via getQQAppId; an empty result makes the
     * overload below report CODE_QQ_INIT_ERROR.
     */
    public void sendImg(QQShareType qqShareType,String imgInnerFilePath, Activity mainActivity, OnMTSocialQQCallback onMTSocialQQCallback) {
        String qqAppId = getQQAppId(mainActivity.getApplicationContext());//从meta-data获取qqAppId
        sendImg(qqShareType,imgInnerFilePath, mainActivity,qqAppId, onMTSocialQQCallback);

    }

    /**
     * qq分享
     *
     * @param imgInnerFilePath 应用内图片地址，非应用外地址
     * @param mainActivity     主activity
     */
    public void sendImg(QQShareType qqShareType,String imgInnerFilePath, Activity mainActivity,String qqAppId, OnMTSocialQQCallback onMTSocialQQCallback) {
        // Drops the call silently, with no callback, if an accepted call happened less than a
        // second ago.
        if (checkIsRepeatClick()) {
            return;
        }
        // Stored before switching threads so iUiListener and SocialMainHandler can reach it later.
        this.onMTSocialQQCallback = onMTSocialQQCallback;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wrAct = new WeakReference<>(mainActivity);
                if (qqAppId == null || qqAppId.isEmpty()) {
                    if (onMTSocialQQCallback != null) {
                        onMTSocialQQCallback.onFailed(CODE_QQ_INIT_ERROR, MSG_QQ_INIT_ERROR);
                    }
                    return;
                }


                if (mTencent == null) {
                    // The SDK is handed an authority made of the package name plus .fileprovider.
                    String fileProvideName = wrAct.get().getPackageName() + ".fileprovider";
                    mTencent = Tencent.createInstance(qqAppId, wrAct.get().getApplicationContext(), fileProvideName);// 内部sdk调用
                    Tencent.setIsPermissionGranted(true);// 内部sdk调用
                }
                // 判断是否安装qq
                if (!mTencent.isQQInstalled(wrAct.get())) {
                    Log.e(LOG_TAG, "qq share, error: CODE_QQ_NOT_INSTALL_ERROR -9203");
                    if (onMTSocialQQCallback != null) {
                        onMTSocialQQCallback.onFailed(CODE_QQ_NOT_INSTALL_ERROR, MSG_QQ_NOT_INSTALL_ERROR);
                    }
                    return;
                }
                // 原图
                File imgInnerFile = new File(imgInnerFilePath);
                if (!imgInnerFile.exists()) {
                    Log.e(LOG_TAG, "qq share, error: -9202");
                    if (onMTSocialQQCallback != null) {
                        onMTSocialQQCallback.onFailed(CODE_QQ_IMG_ERROR, MSG_QQ_IMG_ERROR);
                    }
                    return;
                }

                Log.d(LOG_TAG, "file.length() = " + imgInnerFile.length());
                // Example: a 300,000-byte file exceeds 262,144 and takes the worker-thread path,
                // while a 200,000-byte file is shared as it is.
                if (imgInnerFile.length() > MAX_SIZE_LARGE_BYTE) {
                    compressImgAndSaveToInnerStoreByWorkThread(imgInnerFilePath,qqShareType);
                } else {
                    sendToSocialActually(imgInnerFilePath,qqShareType);
                }
            }
        });
    }

    /**
     * Builds the SDK request for the chosen target and launches it; the result arrives later at
     * iUiListener. Any type other than QQ_ZONE goes to QQ friends. Reads wrAct and mTencent, so it
     * runs only after sendImg has set both.
     */
    private void sendToSocialActually(String smallImgInnerFilePath,QQShareType qqShareType){

        Bundle params = new Bundle();
        if (qqShareType == QQShareType.QQ_ZONE) {
            //分享到QQ空间
            Log.e(LOG_TAG, "share to QQZone innerImgPath = " + smallImgInnerFilePath);
            // Qzone takes the path inside a list under imageUrl, while the QQ branch below passes
            // a single imageLocalUrl string.
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl",
                    new ArrayList<String>(){{add(smallImgInnerFilePath);}});
            mTencent.publishToQzone(wrAct.get(), params, iUiListener);
        } else {
        //分享到QQ

        Log.e(LOG_TAG, "share to QQ innerImgPath = " + smallImgInnerFilePath);
        params.putInt("req_type", 5);//这里设置分享类型为纯图片分享
        params.putString("appName", wrAct.get().getApplicationInfo().name);//指定应用名称
        params.putString("imageLocalUrl", smallImgInnerFilePath);// 指定本地图片路径
        params.putInt("cflag", 2);
        mTencent.shareToQQ(wrAct.get(), params, iUiListener);
        }
    }
    /**
     * 图片分享结果回调
     */
    private final IUiListener iUiListener = new IUiListener() {
        // One listener serves both targets and is also passed to Tencent.onActivityResultData.
        // Completion maps to onSuccess.
        @Override
        public void onComplete(Object o) {
            Log.d(LOG_TAG, "qq share, onComplete");
            // Goes through runOnUIThread, so if the activity is gone or finishing the caller
            // receives no callback at all.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (onMTSocialQQCallback != null) {
                        onMTSocialQQCallback.onSuccess();
                    }
                }
            });
        }

        @Override
        public void onError(UiError uiError) {

            Log.e(LOG_TAG, "qq share, onError, uiError = " + (uiError != null ? uiError.toString() : "null"));
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (onMTSocialQQCallback != null) {
                        // Defaults: the code is -1 when uiError is null, and msg stays null when
                        // the SDK gives no message or an empty one.
                        int code = -1;
                        String msg = null;
                        if (uiError != null) {
                            code = uiError.errorCode;
                            if (uiError.errorMessage != null && uiError.errorMessage.length() > 0) {
                                msg = uiError.errorMessage;
                            }
                        }
                        onMTSocialQQCallback.onFailed(code, msg);
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            // Callers cannot tell a cancel from a completed share, since both end in onSuccess.
            Log.d(LOG_TAG, "qq share, onCancel");

            // 取消也按成功回调
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (onMTSocialQQCallback != null) {
                        onMTSocialQQCallback.onSuccess();
                    }
                }
            });


        }

        @Override
        public void onWarning(int i) {
            // Warnings only log. This one code logs a read-permission message, and nothing reaches
            // the callback.
            if (i == -19) {
                Log.e(LOG_TAG, "onWarning: 请授权手Q访问分享的文件的读取权限!");
            }
        }
    };

    /**
     * Must be called from the host activity's onActivityResult, otherwise the SDK never delivers
     * results to iUiListener. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10103//QQ分享的requestCode
                || requestCode == 10104) {//QQ空间分享的requestCode
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
    }


    /**
     * Skips the runnable when no activity was recorded, when it was collected, or when it is
     * finishing.
     */
    private void runOnUIThread(Runnable runnable) {
        if (wrAct == null || wrAct.get() == null || wrAct.get().isFinishing()) {
            return;
        }
        wrAct.get().runOnUiThread(runnable);
    }

    /**
     * Compresses and saves on a new thread, then posts the outcome to a new handler on the main
     * looper. That way the share, or the failure callback, runs on the main thread. Failed steps
     * and caught exceptions post a null object.
     */
    private void compressImgAndSaveToInnerStoreByWorkThread(String imgInnerFilePath,QQShareType qqShareType) {
        SocialMainHandler socialMainHandler = new SocialMainHandler(Looper.getMainLooper(), this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    compressImgAndSaveToInnerStore(imgInnerFilePath,qqShareType);
                } catch (Exception e) {
                    e.printStackTrace();
                    //bitmap = null
                    sendMessage(null);
                }
            }

            // Quality-compresses the image, writes it to internal storage and checks that the file
            // exists before posting its path with the share type. Each failed step posts null.
            private void compressImgAndSaveToInnerStore(String imgInnerFilePath,QQShareType qqShareType) throws Exception {
                Bitmap compressedBitmap = compressByQuality(imgInnerFilePath, MAX_SIZE_LARGE_BYTE);
                if (compressedBitmap == null) {
                    sendMessage(null);
                    return;
                }
                String compressedFilePath = saveCompressedImgToInnerStorage(compressedBitmap);
                if (compressedFilePath == null || compressedFilePath.isEmpty()) {
                    //bitmap = null
                    sendMessage(null);
                    return;
                }
                File file = new File(compressedFilePath);
                if (!file.exists()) {
                    //bitmap = null
                    sendMessage(null);
                    return;
                }
                Log.d(LOG_TAG, "pre sendMessage compressImgAndSaveToInnerStore " + " file.length() = " + file.length());
                sendMessage(new QQCompressedImgFileBean(compressedFilePath,qqShareType));
            }

            // A null bean tells the handler that compression failed.
            private void sendMessage(QQCompressedImgFileBean qqCompressedImgFileBean) {
                if (socialMainHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = FLAG_GET_LOCAL_BITMAP;
                msg.obj = qqCompressedImgFileBean;
                socialMainHandler.sendMessage(msg);
            }

            /**
             * @return 压缩文件地址
             */
            private String saveCompressedImgToInnerStorage(Bitmap compressedBitmap) {

                // Returns the new file's path, or null on IOException; the caller treats null and
                // empty alike as failure.
                String compressedFilePath = "";
                InputStream in = null;
                FileOutputStream out = null;
                // If the activity has been collected, wrAct.get() throws NullPointerException,
                // which this catch does not take. It reaches the catch in run, which posts
                // failure.
                try {
                    // 获取应用内部存储可用存储路径
                    String appFileVideoDir =
                            wrAct.get().getFilesDir() + "/social_file_dir/";

                    File fileDir = new File(appFileVideoDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The name carries the current millisecond time, so each run writes a new file
                    // under social_file_dir in the app's files directory.
                    compressedFilePath = appFileVideoDir +
                            "qq_share_file_" + System.currentTimeMillis() + ".jpeg";
                    Log.d(LOG_TAG, "compress start compressedFilePath = " + compressedFilePath);
                    File compressedFile = new File(compressedFilePath);
                    if (!compressedFile.exists()) {
                        compressedFile.delete();
                    }
                    // 创建一个字节数组输出流，用于保存压缩后的图片数据
                    ByteArrayOutputStream compressedBitmapBytesArrayOutputStream = new ByteArrayOutputStream();

                    // 将压缩后的Bitmap写入字节数组输出流中
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, compressedBitmapBytesArrayOutputStream);
                    // 将字节数组输出流转换为字节数组
                    byte[] compressedBitmapByteArray = compressedBitmapBytesArrayOutputStream.toByteArray();
                    // The bytes written come from a new JPEG encode at quality 80 of the bitmap
                    // from compressByQuality, so the file size can differ from the size that
                    // method checked.
                    Log.d(LOG_TAG, "compressedBitmapByteArray.length = " + compressedBitmapByteArray.length);

                    in = new ByteArrayInputStream(compressedBitmapByteArray);
                    out = new FileOutputStream(compressedFile);
                    byte[] buffer = new byte[1024];

                    int length;
                    // Copies in 1024-byte chunks; read returns -1 at the end of the array.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    Log.d(LOG_TAG, "compress end compressedFilePath = " + compressedFilePath);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Null signals failure to compressImgAndSaveToInnerStore.
                    compressedFilePath = null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return compressedFilePath;
            }
        }).start();
    }

    /**
     * Returns a bitmap whose JPEG encoding fits in maxByteSize. Returns null if the file is
     * missing, cannot be decoded, or still exceeds the limit at quality 20. Files over ten times
     * MAX_SIZE_LARGE_BYTE are scaled down first.
     */
    private Bitmap compressByQuality(
            String srcFilePath, long maxByteSize) {
        //压缩文件大小，保证小于maxByteSize
        Bitmap preCompressByQualityBitmap;
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            Log.e(LOG_TAG, "error: file not found");
            return null;
        }
        Log.d(LOG_TAG, "compressByQuality srcFile.length() = " + srcFile.length());

        // The threshold is 2,621,440 bytes, that is 10 × 262,144.
        if (srcFile.length() > MAX_SIZE_LARGE_BYTE * 10) {//10倍，先缩放尺寸
            preCompressByQualityBitmap = BitmapFactory.decodeFile(srcFilePath);
            int bitmapWidth = preCompressByQualityBitmap.getWidth();
            int bitmapHeight = preCompressByQualityBitmap.getHeight();

            // 等比例缩小，直到像素总数不超过上限
            while (bitmapWidth * bitmapHeight > 1104601) {
                bitmapWidth = (int) (bitmapWidth * 0.8);
                bitmapHeight = (int) (bitmapHeight * 0.8);
            }
            // 开始压缩
            preCompressByQualityBitmap =
                    Bitmap.createScaledBitmap(preCompressByQualityBitmap,
                            bitmapWidth, bitmapHeight,
                            true);
        } else {
            preCompressByQualityBitmap = BitmapFactory.decodeFile(srcFilePath);
        }
        if (preCompressByQualityBitmap == null) {
            Log.d(LOG_TAG, "preCompressByQualityBitmap = null");
            return null;
        } else {
            Log.d(LOG_TAG, "compressByQuality preCompressByQualityBitmap.getWidth() = " + preCompressByQualityBitmap.getWidth() +
                    " ; preCompressByQualityBitmap.getHeight() =" + preCompressByQualityBitmap.getHeight());
        }

        // 如果图片大于指定大小，循环压缩图片质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100 and steps down by 5. The last encode is at quality 20, because the
        // loop stops once quality is no longer above 20. Example: if only quality 85 and below
        // fit, encodes run at 100, 95, 90 and 85, then stop.
        preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        while (baos.toByteArray().length > maxByteSize &&
                quality > 20) {// 压缩后的大小仍然大于最大支持大小 并且 质量仍大于20
            baos.reset();
            preCompressByQualityBitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality -= 5, baos);
        }
        if (quality < 0) {//图片质量不够，压缩异常
            Log.e(LOG_TAG, "quality < 0");
            return null;
        }
        byte[] tempBytes = baos.toByteArray();
        Log.d(LOG_TAG, "compressByQuality, bitmap bytes.length = " + tempBytes.length);
        // Reached when even quality 20 stays above maxByteSize.
        if (tempBytes.length > maxByteSize) {//图片大小仍然大于最大支持大小，压缩异常
            Log.e(LOG_TAG, "bitmap.length = " + tempBytes.length + " > maxByteSize = " + maxByteSize);
            return null;
        }

        // Decodes the final bytes back into a bitmap, which the caller then encodes to disk again.
        return BitmapFactory.decodeByteArray(tempBytes, 0, tempBytes.length);
    }

    /**
     * Returns an empty string unless the meta-data value contains social_; otherwise it removes
     * every occurrence of that text, so social_12345 becomes 12345.
     */
    private String getQQAppId(Context context) {
        String metaDataStringValue = getMetaDataStringValue(context, "mt_sdk_social_share_qq_app_id");
        if (metaDataStringValue == null || metaDataStringValue.isEmpty() || !metaDataStringValue.contains("social_")) {
            return "";
        }
        Log.d(LOG_TAG, "metaData value = " + metaDataStringValue);

        return metaDataStringValue.replace("social_", "");
    }

    /**
     * Returns an empty string if context is null, its package name is empty, or the package lookup
     * fails. Returns null if the app has no meta-data bundle, and Bundle.getString also yields
     * null for an absent key.
     */
    private String getMetaDataStringValue(Context context, String key) {
        String value = "";
        try {
            if (context != null && !context.getPackageName().isEmpty()) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = applicationInfo.metaData != null ? applicationInfo.metaData.getString(key) : null;
                Log.d(LOG_TAG, "metaData value = " + value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Runs on the main looper. A non-null message object is shared to its target; a null one is
     * reported as CODE_QQ_IMG_ERROR with the compression message. It holds the singleton only
     * weakly and returns if that reference is empty.
     */
    private static final class SocialMainHandler extends Handler {

        WeakReference<MTSocialQQ> mtSocialQQWeakReference = null;

        public SocialMainHandler(Looper looper, MTSocialQQ qq) {
            super(looper);
            mtSocialQQWeakReference = new WeakReference<>(qq);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mtSocialQQWeakReference == null || mtSocialQQWeakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case FLAG_GET_LOCAL_BITMAP:
                    if (msg.obj != null) {
                        QQCompressedImgFileBean qqCompressedImgFileBean = (QQCompressedImgFileBean) msg.obj;
                        mtSocialQQWeakReference.get().sendToSocialActually(qqCompressedImgFileBean.getCompressedImgFilePath(),qqCompressedImgFileBean.getQQShareType());
                    } else {
                        Log.e(LOG_TAG, "qq share failed, bitmap == null or thumbBmp Exception, QQ_IMG_ERROR");
                        if (mtSocialQQWeakReference.get().getOnMTSocialQQCallback() != null) {
                            mtSocialQQWeakReference.get().getOnMTSocialQQCallback().onFailed(CODE_QQ_IMG_ERROR, MSG_QQ_IMG_COMPRESS_ERROR);
                        }
                    }


                    break;
            }
        }
    }



    /**
     * Class initialization runs once, so the instance is created on the first getInstance call and
     * the same object is returned from then on.
     */
    private static class SingleHolder {
        private static final MTSocialQQ INSTANCE = new MTSocialQQ();
    }

    /**
     * Time of the last accepted sendImg call, zero until the first one.
     */
    private long lastMS = 0;

    /**
     * Returns true, meaning ignore, only when the gap since the last accepted call is positive and
     * under LIMIT_TIME_MS. Example: after an accepted call at 5000 ms, a call at 5600 is ignored
     * and lastMS stays 5000, so a call at 6000 (a gap of 1000) is accepted. A non-positive gap is
     * also accepted.
     */
    private boolean checkIsRepeatClick() {
        long nowMS = System.currentTimeMillis();
        if ((nowMS - lastMS > 0) && (nowMS - lastMS < LIMIT_TIME_MS)) {
            return true;
        } else {
            lastMS = nowMS;
            return false;
        }
    }

    private final static int LIMIT_TIME_MS = 1000;

    /**
     * onSuccess also follows a cancel. onFailed receives a QQConstant code, the SDK's error code
     * or -1, and its message may be null.
     */
    public interface OnMTSocialQQCallback {
        void onSuccess();

        void onFailed(int errorCode, String errorMsg);
    }


}
