/*
 * The ad formats; each AdLoader call takes one of them.
 */
package com.tapsdk.tapad.internal;

public enum AdType {
    Banner, RewardedAd, SplashAd
}
