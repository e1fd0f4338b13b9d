/*
 * Reads one application meta-data entry from the manifest as a string. It returns an empty string
 * when the entry is absent, when the metadata bundle is missing, or when the lookup throws.
 */
package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Android 系统相关的工具类
 */
public class AndroidU {

    /**
     * 读取 application 节点下的 meta-data
     * @return 值的字符串形式，不存在或出错时返回 ""
     */
    public static String getMeta(Context context, String key) {
        try {
            // The GET_META_DATA flag is required; without it info.metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf keeps numeric or boolean meta values, which Bundle.getString would
            // turn into null.
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
