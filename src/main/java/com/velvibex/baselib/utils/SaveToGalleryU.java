/*
 * Copies a local image file into the device's shared photo collection and reports the result
 * through OnSaveToGalleryCallback, either as onSuccess or as one of the negative CODE_ constants.
 * saveImgToGallery posts the work to the main thread, drops calls that come within a second of the
 * last accepted one, and then branches on the SDK level. From Q upward it inserts a MediaStore row
 * under DCIM and streams the file into it. Below Q it first asks for storage write permission,
 * then copies the file into a DCIM folder and asks the media scanner to index it. The permission
 * requester is a lazily created static, so the hosting activity must forward its permission and
 * activity results to the two static relay methods.
 */
package com.velvibex.baselib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * description: 图片保存到本地
 */
public class SaveToGalleryU {

    private final static String TAG = "SaveToGalleryU";
    /* 文件不存在 */
    public final static int CODE_FILE_NOT_FOUND = -91001;
    /* android 大于或者等于 29, 在 insert 的时候返回的 uri 是 null */
    public final static int CODE_SDK_EQUAL_ABOVE_29_RESULT_URI_IS_NULL = -91002;
    /* android 小于 29, 在 media scan 的时候返回的 uri 是 null */
    public final static int CODE_SDK_BELOW_29_RESULT_URI_IS_NULL = -91003;
    /* 当发生 IO 异常的时候 */
    public final static int CODE_IO_EXCEPTION = -91004;

    /**
     * The entry checks and the whole Q-and-above save run on this handler's main looper, and the
     * pre-Q scan result is re-posted onto it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This is created on the first pre-Q save and kept for later calls. Until then the two relay
     * methods below return without doing anything.
     */
    private static AndroidPermissionRequest permissionRequest;

    /**
     * description: 将图片保存到系统相册
     */
    public static void saveImgToGallery(Activity activity, File originalFile, OnSaveToGalleryCallback onSaveToGalleryCallback){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A call rejected as a repeat returns without invoking either callback method.
                if(checkIsRepeatClick()){
                    return;
                }
                // A null path and a missing file both end in CODE_FILE_NOT_FOUND before any
                // permission or storage work starts.
                if(originalFile == null || !originalFile.exists()){
                    onSaveToGalleryCallback.onFailed(CODE_FILE_NOT_FOUND);
                    return;
                }
                // The MIME type is worked out once. It is stored as the MIME_TYPE column from Q
                // upward and passed to the scanner as a hint below Q.
                String mimeType = FileU.getMimeType(originalFile);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    saveWhenIsOrAboveQ(mimeType, activity , originalFile, onSaveToGalleryCallback);
                }else{
                    saveWhenBelowQ(mimeType, activity , originalFile, onSaveToGalleryCallback);
                }
            }
        });
    }

    /**
     * Too frequent verification
     */
    private static long lastMS = 0;
    private static final int LIMIT_TIME_MS = 1000;
    private static boolean checkIsRepeatClick(){
        long nowMS = System.currentTimeMillis();
        // Only a positive gap below 1000 ms counts as a repeat, and a rejected call leaves lastMS
        // unchanged, so the window runs from the last accepted call. For example, if a call is
        // accepted at 5000, calls at 5600 and 5900 are rejected and one at 6001 is accepted. The
        // first call sees a gap measured from 0 and passes, and a zero or negative gap also
        // passes.
        if(nowMS - lastMS > 0 && nowMS - lastMS < LIMIT_TIME_MS){
            return true;
        }
        lastMS = nowMS;
        return false;
    }

    public interface OnSaveToGalleryCallback {
        void onSuccess();
        /**
         * errorCode is always one of the CODE_ constants declared in this class.
         */
        void onFailed(int errorCode);
    }

    /**
     * description: 请注意在调用 这个方法的 activity 中主动调一下
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults){
        // Results are forwarded only once a pre-Q save has created the requester; before that they
        // are ignored.
        if(permissionRequest == null){
            return;
        }
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(permissionRequest == null){
            return;
        }
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    /*——————————————————————————————————————————————————private————————————————————————————————————————————————************/
    /**
     * description: 保存为 Android 小于 Q 版本的代码
     */
    private static void saveWhenBelowQ(final String mimeType, final Activity activity, final File file, final OnSaveToGalleryCallback onSaveToGalleryCallback){
        // The dialog message is set once, when the requester is created, and every later request
        // reuses it.
        if(permissionRequest == null){
            permissionRequest = new AndroidPermissionRequest();
            permissionRequest.setDialogMsg("保存图片需要您授予必要的权限");
        }
        String[] permissionArr = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Full grant continues to the copy. Any denied permission is reported with
        // CODE_IO_EXCEPTION, the same code used for a failed copy.
        permissionRequest.requestNecessaryPermissionArr(activity, permissionArr, new AndroidPermissionRequest.OnPermissionResult(){
            @Override
            public void onTotalSuccess() {
                saveAfterPermissionOK(mimeType, activity, file, onSaveToGalleryCallback);
            }

            @Override
            public void onPartFailed(String[] successPermissionArr, String[] failedPermissionArr) {
                onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
            }
        });
    }

    /**
     * description: 当 android 小于 Q 版本的时候，手动申请到权限，就可以访问手机中的存储了
     */
    private static void saveAfterPermissionOK(String mimeType, Context context, File file, OnSaveToGalleryCallback onSaveToGalleryCallback){
        /**创建文件夹*/
        String path = getGalleryFolderPathBelowAndroidQ(context);
        // The folder path ends in a slash, so the millisecond prefix goes directly before the
        // name, for example folder + "1234_photo.jpg". This keeps repeated saves of the same file
        // from reusing one path.
        String sourceFilePath = path + System.currentTimeMillis() + "_" + file.getName();
        try {
            Log.d(TAG, "saveImgToGallery 低于 Android Q 版本, sourceFilePath = " + sourceFilePath);
            // The FileOutputStream constructor throws FileNotFoundException when the path cannot
            // be opened, which is handled below. A false return means the copy has already called
            // onFailed.
            if(!copyFileToGalleryFolder(file, new FileOutputStream(sourceFilePath), onSaveToGalleryCallback)){
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
            return;
        }
        // 使文件可以在系统相册展示
        MediaScannerConnection.scanFile(context, new String[]{sourceFilePath}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "saveImgToGallery onScanCompleted, path = " + path + " ; uri = " + uri);
                        // A null uri means the scanner did not register the copied file, even
                        // though the bytes were written.
                        if (uri == null) {
                            onSaveToGalleryCallback.onFailed(CODE_SDK_BELOW_29_RESULT_URI_IS_NULL);
                        } else {
                            onSaveToGalleryCallback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * description: 保存为 Android 大于或者等于 Q 版本的代码
     */
    private static void saveWhenIsOrAboveQ(String mimeType, Context context, File originalFile, OnSaveToGalleryCallback onSaveToGalleryCallback){
        // 先声明一个 ContentValues
        ContentValues values = new ContentValues();
        // 举例三个常用参数
        values.put(MediaStore.Images.Media.DISPLAY_NAME, originalFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // RELATIVE_PATH places the entry under DCIM in shared storage. The display name is the
        // original file name, with no timestamp prefix.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        ContentResolver contentResolver = context.getContentResolver();
        // The insert creates the media row before any bytes are written, and the file content is
        // filled in through this uri.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // 返回 uri 是 null， 说明插入失败
        if(uri == null){
            onSaveToGalleryCallback.onFailed(CODE_SDK_EQUAL_ABOVE_29_RESULT_URI_IS_NULL);
            return;
        }
        try {
            // openOutputStream may hand back null; copyFileToGalleryFolder treats that as a
            // failure and reports it itself.
            if(!copyFileToGalleryFolder(originalFile, contentResolver.openOutputStream(uri), onSaveToGalleryCallback)){
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
            return;
        }
        // Success is reported only after the copy returned true, that is, after both streams were
        // closed without an exception.
        onSaveToGalleryCallback.onSuccess();
    }

    /**
     * description: 拷贝文件到系统相册文件夹目录
     * @return 拷贝是否成功（失败时已回调 onFailed）
     */
    private static boolean copyFileToGalleryFolder(File originalFile, OutputStream fos, OnSaveToGalleryCallback onSaveToGalleryCallback){
        // The caller hands over ownership of fos, and this method closes it on every path. On a
        // false return it has already called onFailed, so the caller must only stop.
        FileInputStream fileInputStream = null;
        try {
            if(fos == null){
                onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
                return false;
            }
            fileInputStream = new FileInputStream(originalFile);
            // FileUtils.copy exists only from API 29, so older versions copy by hand with a 1 KB
            // buffer until read returns -1.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                byte[] buffer = new byte[1024];
                int num;
                while ((num = fileInputStream.read(buffer)) != -1){
                    fos.write(buffer, 0, num);
                }
            }else{
                FileUtils.copy(fileInputStream, fos);
            }
            // Closing inside the try means an IOException on close turns into a failure report.
            // The finally block closes both streams again, which also covers an exception raised
            // part-way through the copy.
            fileInputStream.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            onSaveToGalleryCallback.onFailed(CODE_IO_EXCEPTION);
            return false;
        }finally {
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * description: 获取系统相册文件夹路径，注意这个只是在 android 小于 10 的版本中使用
     */
    private static String getGalleryFolderPathBelowAndroidQ(Context context) {
        // From Q upward the path is empty; the only caller reaches this method below Q.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return "";
        }
        String path;
        // The six brands checked by name get DCIM/Camera/, and any other brand gets the DCIM/
        // root. Every path ends with a slash so a file name can be appended.
        if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if ("HUAWEI".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if ("HONOR".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if("OPPO".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if("vivo".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else if("samsung".equalsIgnoreCase(Build.BRAND)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else{
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        }
        File folder = new File(path);
        // The result of mkdirs is ignored because it is false when the folder already exists, and
        // the path is returned either way.
        if (folder.mkdirs()) { }
        return path;
    }
}
