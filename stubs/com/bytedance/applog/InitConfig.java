// Stand-in for ByteDance RangersAppLog's com.bytedance.applog.InitConfig (not served by any registry here).
// Keeps the app id, channel and log flag in public fields for tests and AppLog's print; the other settings are dropped.
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    public boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setImeiEnable(boolean imeiEnable) {
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
    }

    public void setMacEnable(boolean macEnable) {
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setEnablePlay(boolean enablePlay) {
    }
}
