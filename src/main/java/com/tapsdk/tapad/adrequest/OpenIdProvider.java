package com.tapsdk.tapad.adrequest;

/**
 * The open id of the app's own sign-in, which the app hands in. Until then, none is sent.
 */
public class OpenIdProvider {
    private static final OpenIdProvider INSTANCE = new OpenIdProvider();
    private volatile String openId;

    public static OpenIdProvider getInstance() {
        return INSTANCE;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
