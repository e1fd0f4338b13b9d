// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.PreLoginResultListener
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String msg);
}
