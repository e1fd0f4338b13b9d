/*
 * Application subclass that, after each superclass call, hands the base context and then the
 * created application to the SDK singleton at the matching startup stage.
 */
package com.Pelnera.SnqxExilium;

import android.content.Context;

import com.ace.gshell.AceApplication;
import com.velvibex.micasdk.sdk.MicaSDK;

public class ExiliumApplication extends AceApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MicaSDK.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MicaSDK.getInstance().appOnCreate(this);
    }
}
