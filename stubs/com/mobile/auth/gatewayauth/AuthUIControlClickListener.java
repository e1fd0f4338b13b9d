// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.AuthUIControlClickListener
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
