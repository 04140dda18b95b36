package com.tapsdk.tapad;

/**
 * Lets the app decide what device and user data the SDK may send. Override what is needed.
 */
public class TapAdCustomController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return "";
    }

    public String getDevOaid() {
        return "";
    }

    public CustomUser provideCustomUser() {
        return null;
    }
}
