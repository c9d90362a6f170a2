/*
 * Stand-in for the Hotline (Freshdesk) chat SDK's HotlineConfig, written from the app's callers:
 * the app id and key Hotline is initialised with. The stand-in reaches no chat service.
 */
package com.freshdesk.hotline;

public final class HotlineConfig {

    private final String appId;
    private final String appKey;

    public HotlineConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }
}
