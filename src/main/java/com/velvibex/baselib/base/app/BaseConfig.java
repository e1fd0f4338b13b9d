/*
 * Gives the SDK one folder inside the app's private files directory, creating it on demand and
 * returning its absolute path with no trailing slash.
 */
package com.velvibex.baselib.base.app;

import android.content.Context;

import java.io.File;

/**
 * SDK 的基础配置
 */
public class BaseConfig {

    private static final String SDK_FILES_DIR = "mts_sdk";

    /**
     * SDK 的私有文件目录（不以 "/" 结尾），不存在时创建
     */
    public static String getSdkFiles(Context context) {
        File dir = new File(context.getFilesDir(), SDK_FILES_DIR);
        // The mkdirs result is ignored: it is false when the folder already exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
