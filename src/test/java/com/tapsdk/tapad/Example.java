/*
 * Drives one pass through the SDK in order: it sets the context and server, loads the global
 * config, requests live ads, caches splash ads and loads them back, drops one cached id, and
 * round-trips a name through NameCipher, printing each result.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.adrequest.AdConfigManager;
import com.tapsdk.tapad.adrequest.AdLoader;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.cipher.NameCipher;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs jobs 1 to 6 against the ad server at -Dserver for the space -Dspace, inside
 * Robolectric as the Android host. -Dpause=N waits N seconds before loading the cached ads.
 * mvn -q test -Dtest=Example -Dserver=http://127.0.0.1:8080 -Dspace=7
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // This is set first because the providers and preference stores read
        // SdkContext.appContext.
        SdkContext.appContext = RuntimeEnvironment.getApplication();
        TapAdClientFactory.getInstance().setBaseUrl("TapAdSDK", System.getProperty("server"));
        // Per TapAdConfig, the text after index 32 is the cache key; here that text has 32
        // characters, a valid AES key length.
        TapAdConfig config = new TapAdConfig("1000", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // parseInt throws NumberFormatException when -Dspace is missing, because the property is
        // then null.
        AdRequest request = new AdRequest(Integer.parseInt(System.getProperty("space")));
        AdLoader loader = new AdLoader();

        // blockingFirst waits for the config, so step 1 prints the loaded URLs.
        AdConfigManager.getInstance().loadConfig(config).blockingFirst();
        System.out.println("1. vertical default image: " + AdConfigManager.getInstance().getVerticalDefaultImageUrl());
        System.out.println("1. horizontal default image: " + AdConfigManager.getInstance().getHorizontalDefaultImageUrl());

        System.out.println("2. live ads: " + trackIds(loader.requestAds(request, config, AdType.Banner).blockingFirst()));

        System.out.println("3. cached: " + loader.cacheAdResponse(request, config, AdType.SplashAd).blockingFirst()
                + ", track ids " + loader.getTrackIds(request, config, AdType.SplashAd));

        // Integer.getInteger falls back to 0, so without -Dpause there is no wait; -Dpause=5
        // sleeps for 5000 ms.
        Thread.sleep(1000L * Integer.getInteger("pause", 0));
        // blockingFirst rethrows the stream's error as a RuntimeException, e.g. the "no ad" error
        // when no cached ad is usable; the error is printed instead of ending the run.
        try {
            System.out.println("4. loaded cached ads: "
                    + trackIds(loader.loadCachedAds(request, config, AdType.SplashAd).blockingFirst()));
        } catch (RuntimeException e) {
            System.out.println("4. loaded cached ads: error " + e.getMessage());
        }

        List<String> ids = loader.getTrackIds(request, config, AdType.SplashAd);
        // Skipped when the cache is empty, so ids.get(0) cannot fail.
        if (!ids.isEmpty()) {
            loader.removeTrackId(ids.get(0), request, config, AdType.SplashAd);
            System.out.println("5. removed " + ids.get(0) + ", left " + loader.getTrackIds(request, config, AdType.SplashAd));
        }

        NameCipher cipher = new NameCipher("com.example.game", "0123456789abcdef", "ads", "Example");
        String encrypted = cipher.encryptName("SplashActivity");
        System.out.println("6. encrypted: " + encrypted + ", decrypted: " + cipher.decryptSimpleName(encrypted));
    }

    private static List<String> trackIds(List<AdInfo> ads) {
        List<String> ids = new ArrayList<>();
        for (AdInfo ad : ads) {
            ids.add(ad.trackId);
        }
        return ids;
    }
}
