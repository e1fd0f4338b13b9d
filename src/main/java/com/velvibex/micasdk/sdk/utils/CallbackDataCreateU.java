/*
 * Builds the string-keyed maps handed back through SDK callbacks, one static factory per kind of
 * result, each returning a new ArrayMap keyed by MTSCallbackField; emptyData supplies a map with
 * no entries for callbacks that carry nothing.
 */
package com.velvibex.micasdk.sdk.utils;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.micasdk.repository.bean.User;

/**
 * Summary：创建回调参数
 */
public class CallbackDataCreateU {

    /**
     * The user must not be null, since its getters are called directly; open id falls back to "0"
     * and token to an empty string when null, while account is stored as returned, so it may be
     * null.
     */
    public static ArrayMap<MTSCallbackField, String> userData(User user) {
        ArrayMap<MTSCallbackField, String> param = new ArrayMap<>();
        param.put(MTSCallbackField.OPEN_ID, user.getOpenId() == null ? "0" : user.getOpenId());
        param.put(MTSCallbackField.ACCESS_TOKEN, user.getToken() == null ? "" : user.getToken());
        // Numeric and flag fields go through String.valueOf, so each is always present as text.
        param.put(MTSCallbackField.AGE, String.valueOf(user.getAge()));
        param.put(MTSCallbackField.IS_ACTIVATION, String.valueOf(user.getIsActivation()));
        param.put(MTSCallbackField.IS_ADULT, String.valueOf(user.getIsAdult()));
        param.put(MTSCallbackField.IS_GUEST, String.valueOf(user.getIsGuest()));
        param.put(MTSCallbackField.IS_REAL, String.valueOf(user.getIsReal()));
        param.put(MTSCallbackField.UNFREEZE_TIME, String.valueOf(user.getUnfreezeTime()));
        param.put(MTSCallbackField.ACCOUNT, user.getAccount());
        return param;
    }

    public static ArrayMap<MTSCallbackField, String> tokenData(String token) {
        ArrayMap<MTSCallbackField, String> param = new ArrayMap<>();
        // A null token is stored as an empty string, matching userData's token handling.
        param.put(MTSCallbackField.ACCESS_TOKEN, token == null ? "" : token);
        return param;
    }

    public static ArrayMap<MTSCallbackField, String> initData(String uuid, String mac){
        ArrayMap<MTSCallbackField, String> param = new ArrayMap<>();
        // Unlike the other factories, uuid and mac are stored unchanged, with no null
        // substitution.
        param.put(MTSCallbackField.UUID, uuid);
        param.put(MTSCallbackField.MAC, mac);
        return param;
    }

    public static ArrayMap<MTSCallbackField, String> emptyData() {
        return new ArrayMap<>();
    }

    public static ArrayMap<MTSCallbackField, String> payOrderIdData(String platOrderId) {
        ArrayMap<MTSCallbackField, String> param = new ArrayMap<>();
        // A null platform order id becomes an empty string.
        param.put(MTSCallbackField.PLAT_ORDER_ID, platOrderId == null ? "" : platOrderId);
        return param;
    }
}
