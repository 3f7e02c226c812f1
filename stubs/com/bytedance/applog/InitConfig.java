/*
 * Stand-in for ByteDance's attribution SDK (an ad service, not served here): the set-up that
 * AppLog.init receives, keeping what its setters are given.
 */
package com.bytedance.applog;

/**
 * Its settings are read only by toString here, while the SDK's InitConfig also gives them back
 * through getters such as getAid.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean logEnable;
    private boolean autoStart;
    private boolean autoTrackEnabled;
    private boolean deferredALink;
    private boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void enableDeferredALink() {
        this.deferredALink = true;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "InitConfig{appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig
                + ", logEnable=" + logEnable + ", autoStart=" + autoStart + ", autoTrackEnabled="
                + autoTrackEnabled + ", deferredALink=" + deferredALink + ", enablePlay=" + enablePlay + "}";
    }
}
