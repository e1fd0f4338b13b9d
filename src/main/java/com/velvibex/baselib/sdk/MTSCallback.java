package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * SDK 回调给游戏的统一接口
 */
public interface MTSCallback {

    /**
     * @param type 事件类型
     * @param info 事件数据，key 的名字就是传给游戏的 json 字段名
     */
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> info);
}
