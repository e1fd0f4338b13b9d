// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// The auth page inflates the custom layout, sets rootView and calls onViewCreated; this stand-in shows no page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
