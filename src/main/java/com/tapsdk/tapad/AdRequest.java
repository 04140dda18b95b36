/*
 * Carries the ad space id that each ad load asks for.
 */
package com.tapsdk.tapad;

public class AdRequest {
    public final int spaceId;

    public AdRequest(int spaceId) {
        this.spaceId = spaceId;
    }
}
