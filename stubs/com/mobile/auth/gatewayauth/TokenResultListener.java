// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.TokenResultListener
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
