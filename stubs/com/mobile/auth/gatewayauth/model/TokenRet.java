// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.model.TokenRet
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// Parses the JSON result string the SDK hands to its listeners: {"code":..,"msg":..,"token":..}.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
            return ret;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a TokenRet json: " + json, e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
