/*
 * Runs AdLoader against MockWebServer to check the live request body and the encrypted splash
 * cache in the "tapad_track_cache" preferences. It also checks the filtering of cached ads by
 * expiry and by server exposure status, and the removal of one cached track id. Each cache test
 * uses its own space id so that their entries stay apart. Helpers build two-ad replies and read
 * the raw store.
 */
package com.tapsdk.tapad.adrequest;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AdServerTestBase;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.cipher.ByteCodec;
import com.tapsdk.tapad.internal.utils.GUIDHelper;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends AdServerTestBase {
    /**
     * Expiry times are epoch seconds, so this is one hour ahead; e.g. at 5,000,000 ms it is 5000 +
     * 3600 = 8600.
     */
    private static final long FAR = System.currentTimeMillis() / 1000 + 3600;

    private final AdLoader loader = new AdLoader();

    /**
     * Two ads, "a" then "b", with the given expiry seconds, in the snake_case shape that
     * JsonParser maps onto AdInfoResult.
     */
    private static String ads(long expireA, long expireB) {
        return "{\"data\": {\"ad_info_list\": [{\"track_id\": \"a\", \"expire_time\": " + expireA + "},"
                + " {\"track_id\": \"b\", \"expire_time\": " + expireB + "}]}}";
    }

    /**
     * Keeps the list order so that assertions can check the order AdLoader emits.
     */
    private static List<String> trackIds(List<AdInfo> ads) {
        String[] ids = new String[ads.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ads.get(i).trackId;
        }
        return Arrays.asList(ids);
    }

    /**
     * The same file that SharedPrefsAdTrackCache writes, so the tests see the raw entries.
     */
    private SharedPreferences store() {
        return SdkContext.appContext.getSharedPreferences("tapad_track_cache", Context.MODE_PRIVATE);
    }

    private void cacheSplash(AdRequest request, String reply) throws Exception {
        reply(reply);
        loader.cacheAdResponse(request, config(), AdType.SplashAd).test().assertValue(true);
        // Consumes the api_v4 request so that the next sentBody call sees the request after it.
        sentBody("/tap_iem_ad/api_v4");
    }

    @Test
    public void requestAdsSendsTheDeviceDataAndEmitsTheAds() throws Exception {
        reply(ads(FAR, FAR));
        List<AdInfo> ads = loader.requestAds(new AdRequest(7), config(), AdType.Banner).blockingFirst();

        assertEquals(Arrays.asList("a", "b"), trackIds(ads));
        JSONObject body = sentBody("/tap_iem_ad/api_v4");
        // The value is an Integer 1000, not the string "1000" held in mAppId, so the id is sent as
        // a number.
        assertEquals(1000, body.getJSONObject("media").get("media_id"));
        JSONObject space = body.getJSONArray("ad_space").getJSONObject(0);
        assertEquals(7, space.getInt("space_id"));
        // Live requests carry no pre_load; cached ones send 1, as checked below.
        assertFalse(space.has("pre_load"));
        JSONObject device = body.getJSONObject("device");
        assertEquals(1, device.getInt("os_type"));
        assertEquals(GUIDHelper.INSTANCE.getUID(), device.getString("device_id"));
        // There is no user block because the default controller's provideCustomUser returns null.
        assertFalse(body.has("user"));
    }

    @Test
    public void requestAdsBodyBranches() throws Exception {
        TapAdConfig config = config();
        // A user with only realAge set; the other seven fields stay at -1.
        config.mCustomController = new TapAdCustomController() {
            @Override
            public CustomUser provideCustomUser() {
                CustomUser user = new CustomUser();
                user.realAge = 30;
                return user;
            }
        };
        Application app = (Application) SdkContext.appContext;
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(121.25);
        // The fix time in ms, expected later as coord_time.
        location.setTime(1234);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // A reply without data yields an empty list, not an error.
        reply("{}");
        assertTrue(loader.requestAds(new AdRequest(7), config, AdType.Banner).blockingFirst().isEmpty());
        JSONObject body = sentBody("/tap_iem_ad/api_v4");
        // Only real_age is sent, because the fields left at -1 are omitted.
        assertEquals("{\"real_age\":30}", body.getJSONObject("user").toString());
        // The GPS fix exists, but with neither location permission LocationProvider returns null.
        assertFalse("no location permission, no geo", body.has("geo"));

        // Fine location alone is enough for LocationProvider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            reply("{}");
            loader.requestAds(new AdRequest(7), config, AdType.Banner).blockingFirst();
            JSONObject geo = sentBody("/tap_iem_ad/api_v4").getJSONObject("geo");
            assertEquals(31.5, geo.getDouble("lat"), 0);
            assertEquals(121.25, geo.getDouble("lng"), 0);
            assertEquals(1234, geo.getLong("coord_time"));
        } finally {
            // Denies the permission again even when an assertion fails.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        try {
            // There is no blockingFirst here: the NumberFormatException from parsing "app" comes
            // from the call itself, before any subscription.
            loader.requestAds(new AdRequest(7), new TapAdConfig("app", config.mKey), AdType.Banner);
            fail("a non-numeric app id throws to the caller");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void cacheAdResponseStoresEncryptedMaterialAndTrackIds() throws Exception {
        reply(ads(FAR, FAR));
        loader.cacheAdResponse(new AdRequest(7), config(), AdType.SplashAd).test().assertValue(true);

        JSONObject space = sentBody("/tap_iem_ad/api_v4").getJSONArray("ad_space").getJSONObject(0);
        assertEquals(1, space.getInt("pre_load"));
        // The key joins media id 1000, space id 7, "splash" and "material". The value is the
        // Base64 of the cipher text, decoded here to check that no plain JSON remains.
        String material = new String(ByteCodec.getInstance().decode(store().getString("10007splashmaterial", "")), "UTF-8");
        assertFalse("encrypted, not plain JSON", material.isEmpty() || material.contains("track_id"));
        // The matching map entry holds the track ids as the text "[a, b]".
        assertEquals("[a, b]", store().getString("10007splashmap", null));
    }

    @Test
    public void loadCachedAdsKeepsOnlyUsableAdsInCachedOrder() throws Exception {
        AdRequest request = new AdRequest(8);
        cacheSplash(request, ads(FAR, FAR));
        // The statuses come back in reverse order, b 0 and a 1. Only status 1 is usable, so a
        // stays and b is dropped.
        reply("{\"data\": {\"expo_info_list\": [{\"track_id\": \"b\", \"expo_status\": 0},"
                + " {\"track_id\": \"a\", \"expo_status\": 1}]}}");

        List<AdInfo> ads = loader.loadCachedAds(request, config(), AdType.SplashAd).blockingFirst();

        assertEquals(Arrays.asList("a"), trackIds(ads));
        // Track ids are queried in cached order, and the result keeps that order.
        assertEquals("[\"a\",\"b\"]", sentBody("/tap_iem_ad/expo_status").getJSONArray("track_ids").toString());
    }

    @Test
    public void loadCachedAdsDropsTheSlotWhenNothingIsUsable() throws Exception {
        AdRequest expired = new AdRequest(9);
        // b expired 10 seconds ago while a is still valid, and no exposure reply is queued; the
        // test expects "no ad" and both entries removed.
        cacheSplash(expired, ads(FAR, System.currentTimeMillis() / 1000 - 10));
        loader.loadCachedAds(expired, config(), AdType.SplashAd).test().assertErrorMessage("no ad");
        assertFalse(store().contains("10009splashmaterial") || store().contains("10009splashmap"));

        AdRequest unusable = new AdRequest(10);
        cacheSplash(unusable, ads(FAR, FAR));
        // Only a is reported, with status 2, which is not 1. The slot is dropped, and the keys for
        // media 1000 and space 10 ("100010...") disappear.
        reply("{\"data\": {\"expo_info_list\": [{\"track_id\": \"a\", \"expo_status\": 2}]}}");
        loader.loadCachedAds(unusable, config(), AdType.SplashAd).test().assertErrorMessage("no ad");
        assertFalse(store().contains("100010splashmaterial") || store().contains("100010splashmap"));

        // A space that was never cached errors without emitting anything.
        loader.loadCachedAds(new AdRequest(11), config(), AdType.SplashAd).test().assertNoValues()
                .assertError(Exception.class);
    }

    @Test
    public void removeTrackIdRemovesOneCachedId() throws Exception {
        AdRequest request = new AdRequest(12);
        // When nothing is cached yet, the result is an empty list, not an error.
        assertTrue(loader.getTrackIds(request, config(), AdType.SplashAd).isEmpty());
        cacheSplash(request, ads(FAR, FAR));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")),
                new HashSet<>(loader.getTrackIds(request, config(), AdType.SplashAd)));

        loader.removeTrackId("a", request, config(), AdType.SplashAd);

        // Only "a" is removed; "b" stays cached.
        assertEquals(Arrays.asList("b"), loader.getTrackIds(request, config(), AdType.SplashAd));
    }
}
