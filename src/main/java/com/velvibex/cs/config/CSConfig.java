/*
 * Holds customer service constants: the picture cache folder, content length limits, upload path
 * prefixes for user and staff pictures, and a settable robot icon URL.
 */
package com.velvibex.cs.config;

import android.content.Context;

import com.velvibex.baselib.base.app.BaseConfig;

public class CSConfig {

    private static final String CS_PICS_FOLDER = "/cs_pics";

    public static final int MAX_ISSUES_CONTENT_LENGTH = 999;
    public static final int MAX_MSG_CONTENT_LENGTH = 999;

    /**
     * The result is whatever BaseConfig.getSdkFiles returns for this context with "/cs_pics"
     * appended.
     */
    public static String getCsPicsFolder(Context context) {
        return BaseConfig.getSdkFiles(context) + CS_PICS_FOLDER;
    }


    /**
     * 用户上传图片的路径前缀
     */
    public static final String PIC_USER_METHOD = "css/sdk/";
    /**
     * 管理端图片的路径前缀
     */
    public static final String PIC_STAFF_METHOD = "css/backend/";

    /**
     * 机器人头像
     */
    public static String ROBOT_ICON_URL;
}
