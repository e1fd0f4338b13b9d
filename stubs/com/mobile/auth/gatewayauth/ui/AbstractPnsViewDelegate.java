// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// The auth page inflates the custom layout, sets rootView and calls onViewCreated.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the auth page before onViewCreated. */
    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
