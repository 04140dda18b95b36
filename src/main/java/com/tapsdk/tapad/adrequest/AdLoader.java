/*
 * Requests ads from the "/tap_iem_ad/api_v4" endpoint and keeps a stored copy of one reply per app
 * id, space and ad type for later display. fetchAdResponse and requestAds build the same request
 * body from media, app, network, device, optional user, one ad space and optional geo data.
 * requestAds maps the parsed reply straight to an ad list, while cacheAdResponse stores the raw
 * reply encrypted under a material key and its track ids under a map key. loadCachedAds later
 * decrypts that reply, discards both entries once any ad has expired, asks expoStatusClient which
 * track ids have status 1 and emits only those ads. removeTrackId and getTrackIds edit and read
 * the stored ids.
 */
package com.tapsdk.tapad.adrequest;

import android.util.Pair;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdClientFactory;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.cache.AdTrackCache;
import com.tapsdk.tapad.internal.cache.SharedPrefsAdTrackCache;
import com.tapsdk.tapad.internal.cipher.impl.AesCipher;
import com.tapsdk.tapad.internal.http.HttpClient;
import com.tapsdk.tapad.internal.http.HttpResponse;
import com.tapsdk.tapad.internal.http.json.JsonParser;
import com.tapsdk.tapad.internal.http.json.JsonTypeToken;
import com.tapsdk.tapad.internal.utils.DeviceInfoUtils;
import com.tapsdk.tapad.internal.utils.GUIDHelper;
import com.tapsdk.tapad.internal.utils.NetworkUtils;
import com.tapsdk.tapad.model.entities.AdExpoInfo;
import com.tapsdk.tapad.model.entities.AdExpoResult;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AdInfoResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    /**
     * Queried in loadCachedAds to learn which cached track ids may still be shown.
     */
    private final ExpoStatusClient expoStatusClient = new ExpoStatusClient();
    /**
     * Static, so every AdLoader reads and writes one cache; it is created from
     * SdkContext.appContext when the class is first initialized.
     */
    private static final AdTrackCache cache = new SharedPrefsAdTrackCache(SdkContext.appContext);
    private static final int CACHE_EXPIRE_MS = 5 * 60 * 1000;

    /**
     * Joins app id, space id, a type label and "map"; any type other than Banner or RewardedAd
     * gets the "splash" label. For example, app id "1001", space 7 and Banner give
     * "10017bannermap".
     */
    private String buildMapKey(String appId, int spaceId, AdType adType) {
        String preKey = appId + spaceId;
        switch (adType) {
            case Banner:
                preKey += "banner";
                break;
            case RewardedAd:
                preKey += "reward";
                break;
            default:
                preKey += "splash";
        }
        preKey += "map";
        return preKey;
    }

    private void clearMapCache(AdRequest adRequest, TapAdConfig config, AdType adType) {
        String key  = buildMapKey(config.mAppId, adRequest.spaceId, adType);
        cache.remove(key);
    }

    /**
     * Stores the ids in Arrays.toString form, so ids a and b become "[a, b]" and an empty list
     * becomes "[]", which loadTrackIds reads back as no ids.
     */
    private void saveTrackIds(List<String> ids, AdRequest adRequest, TapAdConfig config, AdType adType) {
        String key  = buildMapKey(config.mAppId, adRequest.spaceId, adType);
        clearMapCache(adRequest, config, adType);
        cache.put(key, Arrays.toString(ids.toArray()));
    }

    /**
     * Uses the same scheme as buildMapKey with a "material" suffix, so the encrypted reply and its
     * track ids sit under separate keys for one space and type. App id "1001", space 7 and
     * RewardedAd give "10017rewardmaterial".
     */
    private String buildMaterialKey(String appId, int spaceId, AdType adType) {
        String preKey = appId + spaceId;
        switch (adType) {
            case Banner:
                preKey += "banner";
                break;
            case RewardedAd:
                preKey += "reward";
                break;
            default:
                preKey += "splash";
        }
        preKey += "material";
        return preKey;
    }

    private void clearMaterialCache(AdRequest adRequest, TapAdConfig config, AdType adType) {
        String key  = buildMaterialKey(config.mAppId, adRequest.spaceId, adType);
        cache.remove(key);
    }

    /**
     * Reverses saveTrackIds by stripping the brackets and splitting on ", ". A stored value of two
     * characters or fewer, such as "[]", yields no ids. The HashSet drops duplicates and loses
     * order, so "[b, a, b]" yields b and a in no fixed order.
     */
    private String[] loadTrackIds(AdRequest adRequest, TapAdConfig config, AdType adType) {
        String key = buildMapKey(config.mAppId, adRequest.spaceId, adType);
        String strIds = cache.get(key);
        if (strIds.length() > 2) {
            String[] arr = strIds.substring(1, strIds.length() - 1).split(", ");
            Set<String> idsSet = new HashSet<>(Arrays.asList(arr));
            return idsSet.toArray(new String[0]);
        }
        return new String[]{};
    }

    /**
     * Builds the request body and posts it only when subscribed, then emits the raw reply string.
     * Each subscription gathers device data again and sends fresh random ids.
     */
    private Observable<String> fetchAdResponse(final AdRequest request, final TapAdConfig config, final AdType adType) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                HttpClient client = TapAdClientFactory.getInstance().getHttpClient("TapAdSDK");
                HashMap<String, String> headers = new HashMap<>();
                HashMap<String, String> params = new HashMap<>();
                JSONObject jBody = new JSONObject();
                try {
                    jBody.put("api_version", config.mVersion);
                    // Media
                    JSONObject jMedia = new JSONObject();
                    // A non-numeric app id makes parseInt throw. That exception is not a
                    // JSONException, so it leaves subscribe and reaches subscribers as onError.
                    jMedia.put("media_id", Integer.parseInt(config.mAppId));
                    // A random UUID is drawn on each build; req_uuid below gets a separate one.
                    jBody.put("request_id", UUID.randomUUID());
                    // App
                    JSONObject jApp = new JSONObject();
                    jApp.put("package_name", DeviceInfoUtils.getPackageName(SdkContext.appContext));
                    jApp.put("app_version", DeviceInfoUtils.getAppVersion(SdkContext.appContext));
                    if (config.gameChannel != null && config.gameChannel.length() > 0) {
                        jApp.put("channel", config.gameChannel);
                    }
                    jMedia.put("App", jApp);
                    jBody.put("media", jMedia);
                    // Network
                    JSONObject jNetwork = new JSONObject();
                    // Stays 0 when the reported connect type is not a parseable integer or the
                    // lookup throws.
                    int connectType = 0;
                    try {
                        connectType = Integer.parseInt(NetworkUtils.getConnectType(SdkContext.appContext));
                    } catch (Exception ignored) {
                    }
                    jNetwork.put("connect_type", connectType);
                    jNetwork.put("carrier", DeviceInfoUtils.getCarrier(SdkContext.appContext));
                    jBody.put("network", jNetwork);
                    // Device
                    JSONObject jDevice = new JSONObject();
                    jDevice.put("os_type", 1);
                    jDevice.put("os_version", DeviceInfoUtils.getOsVersion());
                    jDevice.put("model", DeviceInfoUtils.getModel());
                    jDevice.put("brand", DeviceInfoUtils.getBrand());
                    int[] screenSize = DeviceInfoUtils.getScreenSize(SdkContext.appContext);
                    jDevice.put("screen_width", screenSize[0]);
                    jDevice.put("screen_height", screenSize[1]);

                    // The IMEI read from the device is sent only when the host allows phone-state
                    // access. Otherwise a host-supplied IMEI is sent if it is non-empty, and the
                    // field is left out when it is empty.
                    if (config.mCustomController.isCanUsePhoneState()) {
                        String imei = DeviceInfoUtils.getImei(SdkContext.appContext);
                        jDevice.put("imei", imei);
                    } else {
                        String imei = config.mCustomController.getDevImei();
                        if (imei != null && imei.length() > 0) {
                            jDevice.put("imei", imei);
                        }
                    }
                    jDevice.put("android_id", DeviceInfoUtils.getAndroidId(SdkContext.appContext, config));
                    jDevice.put("oaid", config.mCustomController.getDevOaid());
                    jDevice.put("device_id", GUIDHelper.INSTANCE.getUID());
                    jDevice.put("taptap_id", "");
                    jDevice.put("language", DeviceInfoUtils.getLanguage());
                    // Set to 2 when the device is judged a tablet and 1 otherwise.
                    jDevice.put("device_type", DeviceInfoUtils.isTablet(SdkContext.appContext) ? 2 : 1);
                    jDevice.put("country", DeviceInfoUtils.getCountry());
                    jDevice.put("device_name", DeviceInfoUtils.getDeviceName());
                    jDevice.put("physical_memory_byte", DeviceInfoUtils.getPhysicalMemoryBytes());
                    jDevice.put("harddisk_size_byte", DeviceInfoUtils.getDiskSizeBytes());
                    jDevice.put("system_update_time", 0);
                    jDevice.put("system_boot_time", 0);
                    String openId = OpenIdProvider.getInstance().getOpenId();
                    if (openId != null && openId.length() > 0) {
                        jDevice.put("tap_open_id", openId);
                    }
                    // The package list travels as one string in Arrays.toString form, such as
                    // "[p1, p2]", and is left out when the list is empty.
                    String[] installedPackages = InstalledAppsProvider.getInstance().getInstalledPackages();
                    if (installedPackages.length > 0) {
                        jDevice.put("installed_package", Arrays.toString(installedPackages));
                    }

                    jBody.put("device", jDevice);
                    // User
                    CustomUser customUser = config.mCustomController.provideCustomUser();
                    if (customUser != null) {
                        JSONObject jUser = new JSONObject();
                        // -1 marks a value the host did not set, and such fields are left out. The
                        // user object is still sent, possibly empty, whenever a CustomUser is
                        // provided.
                        if (customUser.realAge != -1) {
                            jUser.put("real_age", customUser.realAge);
                        }
                        if (customUser.realSex != -1) {
                            jUser.put("real_sex", customUser.realSex);
                        }
                        if (customUser.avatarSex != -1) {
                            jUser.put("avatar_sex", customUser.avatarSex);
                        }
                        if (customUser.avatarLevel != -1) {
                            jUser.put("avatar_level", customUser.avatarLevel);
                        }
                        if (customUser.newUserStatus != -1) {
                            jUser.put("is_new_user", customUser.newUserStatus);
                        }
                        if (customUser.payedUserStatus != -1) {
                            jUser.put("is_payed_user", customUser.payedUserStatus);
                        }
                        if (customUser.beginMissionFinished != -1) {
                            jUser.put("is_begin_mission_finished", customUser.beginMissionFinished);
                        }
                        if (customUser.avatarPayedToolCnt != -1) {
                            jUser.put("avatar_payed_tool_cnt", customUser.avatarPayedToolCnt);
                        }
                        jBody.put("user", jUser);
                    }
                    // AdSpace
                    JSONObject jAdSpace = new JSONObject();
                    jAdSpace.put("space_id", request.spaceId);

                    // Always sent as an empty array.
                    JSONArray jOffSets = new JSONArray();
                    jAdSpace.put("offsets", jOffSets);
                    // Only this caching path marks a splash request with pre_load; requestAds
                    // never sends it.
                    if (adType.equals(AdType.SplashAd)) {
                        jAdSpace.put("pre_load", 1);
                    }

                    JSONArray jAdSpaceArray = new JSONArray();
                    jAdSpaceArray.put(jAdSpace);

                    jBody.put("ad_space", jAdSpaceArray);
                    // Geo
                    JSONObject jGeo = new JSONObject();
                    Pair<TapAdLocation, Long> locationAndTime = LocationProvider.getInstance().getLocationAndTime();
                    // Geo data is added only when a location is available; coord_time comes from
                    // the time paired with it.
                    if (locationAndTime != null && locationAndTime.first != null) {
                        jGeo.put("lat", locationAndTime.first.latitude);
                        jGeo.put("lng", locationAndTime.first.longitude);
                        jGeo.put("location_accuracy", locationAndTime.first.accuracy);
                        jGeo.put("coord_time", locationAndTime.second);
                        jBody.put("geo", jGeo);
                    }
                    jBody.put("support_https", 0);
                    jBody.put("ad_model", 0);
                    // 请求uuid
                    jBody.put("req_uuid", UUID.randomUUID().toString());
                } catch (JSONException e) {
                    // A JSON error is only logged, and the request is still sent with the fields
                    // added before the failure.
                    e.printStackTrace();
                }

                try {
                    // Network or HTTP failures end the stream with onError instead of a value.
                    emitter.onNext(client.requestString("/tap_iem_ad/api_v4", headers, params, jBody));
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }

            }
        });

    }

    /**
     * 移除缓存在本地的追踪id
     */
    public void removeTrackId(String trackId, AdRequest adRequest, TapAdConfig config, AdType adType) {
        // Nothing is written when no ids are stored. Removing an id that is not stored rewrites
        // the same set, and removing the last id stores "[]".
        String[] arr = loadTrackIds(adRequest, config, adType);
        if (arr.length > 0) {
            Set<String> set = new HashSet<>(Arrays.asList(arr));
            set.remove(trackId);
            saveTrackIds(new ArrayList<>(set), adRequest, config, adType);
        }
    }

    /**
     * 获取缓存在本地的拉取到的广告的追踪id
     */
    public List<String> getTrackIds(AdRequest adRequest, TapAdConfig config, AdType adType) {
        // Returns a new modifiable list on each call. Its order follows the HashSet in
        // loadTrackIds, not the order the server sent.
        return new ArrayList<>(Arrays.asList(loadTrackIds(adRequest, config, adType)));
    }

    public Observable<Boolean> cacheAdResponse(final AdRequest request,
                                               final TapAdConfig config, final AdType adType) {
        // Subscribing sends a fresh request. The map stores the reply for loadCachedAds and emits
        // true once the reply arrives and is handled.
        return fetchAdResponse(request, config, adType)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        // An empty reply stores nothing and leaves earlier material and ids in
                        // place.
                        if (s.length() > 0) {
                            // The material is encrypted with mKey from its 33rd character on, and
                            // substring throws if mKey is shorter than 32 characters. It is
                            // written before parsing, so a reply that then fails to parse still
                            // replaces the stored material while the stored ids stay as they were.
                            cache.put(buildMaterialKey(config.mAppId, request.spaceId, adType),
                                    AesCipher.encrypt(s, config.mKey.substring(32)));
                            HttpResponse<AdInfoResult> response = JsonParser.parse(s,
                                    new JsonTypeToken<HttpResponse<AdInfoResult>>() {
                                    });
                            // When data is null, the new material is kept but the previous track
                            // ids are not replaced.
                            if (response.data != null) {
                                List<AdInfo> adInfos = response.data.adInfoList;
                                List<String> trackIds = new ArrayList<>();
                                // Data without an ad list leaves no ids, as the new material has
                                // no ads.
                                if (adInfos != null) {
                                    for (AdInfo info : adInfos) {
                                        trackIds.add(info.trackId);
                                    }
                                }
                                // 保存展示id
                                saveTrackIds(trackIds, request, config, adType);
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Unlike in fetchAdResponse, the body is built when this method is called, not on
     * subscription. Every subscription to the returned Observable therefore sends the same body
     * with the same random ids, and a non-numeric app id throws here before any Observable is
     * returned. Nothing is cached.
     */
    public Observable<List<AdInfo>> requestAds(AdRequest adRequest, TapAdConfig config, AdType adType) {
        HttpClient client = TapAdClientFactory.getInstance().getHttpClient("TapAdSDK");
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("api_version", config.mVersion);
            // Media
            JSONObject jMedia = new JSONObject();
            jMedia.put("media_id", Integer.parseInt(config.mAppId));
            jBody.put("request_id", UUID.randomUUID());
            // App
            JSONObject jApp = new JSONObject();
            jApp.put("package_name", DeviceInfoUtils.getPackageName(SdkContext.appContext));
            jApp.put("app_version", DeviceInfoUtils.getAppVersion(SdkContext.appContext));
            if (config.gameChannel != null && config.gameChannel.length() > 0) {
                jApp.put("channel", config.gameChannel);
            }
            jMedia.put("App", jApp);
            jBody.put("media", jMedia);
            // Network
            JSONObject jNetwork = new JSONObject();
            int connectType = 0;
            try {
                connectType = Integer.parseInt(NetworkUtils.getConnectType(SdkContext.appContext));
            } catch (Exception ignored) {
            }
            jNetwork.put("connect_type", connectType);
            jNetwork.put("carrier", DeviceInfoUtils.getCarrier(SdkContext.appContext));
            jBody.put("network", jNetwork);
            // Device
            JSONObject jDevice = new JSONObject();
            jDevice.put("os_type", 1);
            jDevice.put("os_version", DeviceInfoUtils.getOsVersion());
            jDevice.put("model", DeviceInfoUtils.getModel());
            jDevice.put("brand", DeviceInfoUtils.getBrand());
            int[] screenSize = DeviceInfoUtils.getScreenSize(SdkContext.appContext);
            jDevice.put("screen_width", screenSize[0]);
            jDevice.put("screen_height", screenSize[1]);

            if (config.mCustomController.isCanUsePhoneState()) {
                String imei = DeviceInfoUtils.getImei(SdkContext.appContext);
                jDevice.put("imei", imei);
            } else {
                String imei = config.mCustomController.getDevImei();
                if (imei != null && imei.length() > 0) {
                    jDevice.put("imei", imei);
                }
            }
            jDevice.put("android_id", DeviceInfoUtils.getAndroidId(SdkContext.appContext, config));
            jDevice.put("oaid", config.mCustomController.getDevOaid());
            jDevice.put("device_id", GUIDHelper.INSTANCE.getUID());
            jDevice.put("taptap_id", "");
            jDevice.put("language", DeviceInfoUtils.getLanguage());
            jDevice.put("device_type", DeviceInfoUtils.isTablet(SdkContext.appContext) ? 2 : 1);
            jDevice.put("country", DeviceInfoUtils.getCountry());
            jDevice.put("device_name", DeviceInfoUtils.getDeviceName());
            jDevice.put("physical_memory_byte", DeviceInfoUtils.getPhysicalMemoryBytes());
            jDevice.put("harddisk_size_byte", DeviceInfoUtils.getDiskSizeBytes());
            jDevice.put("system_update_time", 0);
            jDevice.put("system_boot_time", 0);
            String openId = OpenIdProvider.getInstance().getOpenId();
            if (openId != null && openId.length() > 0) {
                jDevice.put("tap_open_id", openId);
            }
            String[] installedPackages = InstalledAppsProvider.getInstance().getInstalledPackages();
            if (installedPackages.length > 0) {
                jDevice.put("installed_package", Arrays.toString(installedPackages));
            }

            jBody.put("device", jDevice);
            // User
            CustomUser customUser = config.mCustomController.provideCustomUser();
            if (customUser != null) {
                JSONObject jUser = new JSONObject();
                if (customUser.realAge != -1) {
                    jUser.put("real_age", customUser.realAge);
                }
                if (customUser.realSex != -1) {
                    jUser.put("real_sex", customUser.realSex);
                }
                if (customUser.avatarSex != -1) {
                    jUser.put("avatar_sex", customUser.avatarSex);
                }
                if (customUser.avatarLevel != -1) {
                    jUser.put("avatar_level", customUser.avatarLevel);
                }
                if (customUser.newUserStatus != -1) {
                    jUser.put("is_new_user", customUser.newUserStatus);
                }
                if (customUser.payedUserStatus != -1) {
                    jUser.put("is_payed_user", customUser.payedUserStatus);
                }
                if (customUser.beginMissionFinished != -1) {
                    jUser.put("is_begin_mission_finished", customUser.beginMissionFinished);
                }
                if (customUser.avatarPayedToolCnt != -1) {
                    jUser.put("avatar_payed_tool_cnt", customUser.avatarPayedToolCnt);
                }
                jBody.put("user", jUser);
            }
            // AdSpace
            JSONObject jAdSpace = new JSONObject();
            jAdSpace.put("space_id", adRequest.spaceId);
            JSONArray jOffSets = new JSONArray();
            jAdSpace.put("offsets", jOffSets);
            JSONArray jAdSpaceArray = new JSONArray();
            jAdSpaceArray.put(jAdSpace);
            jBody.put("ad_space", jAdSpaceArray);
            // Geo
            JSONObject jGeo = new JSONObject();
            Pair<TapAdLocation, Long> locationAndTime = LocationProvider.getInstance().getLocationAndTime();
            if (locationAndTime != null && locationAndTime.first != null) {
                jGeo.put("lat", locationAndTime.first.latitude);
                jGeo.put("lng", locationAndTime.first.longitude);
                jGeo.put("location_accuracy", locationAndTime.first.accuracy);
                jGeo.put("coord_time", locationAndTime.second);
                jBody.put("geo", jGeo);
            }
            jBody.put("support_https", 0);
            jBody.put("ad_model", 0);
            // 请求uuid
            jBody.put("req_uuid", UUID.randomUUID().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply without data or without an ad list becomes an empty list, so subscribers see no
        // ads as a normal empty result rather than an error.
        return client.requestObservable(new JsonTypeToken<HttpResponse<AdInfoResult>>() {
        }, "/tap_iem_ad/api_v4", headers, params, jBody).map(new Function<HttpResponse<AdInfoResult>, List<AdInfo>>() {
            @Override
            public List<AdInfo> apply(HttpResponse<AdInfoResult> response) {
                if (response != null && response.data != null
                        && response.data.adInfoList != null) {
                    return response.data.adInfoList;
                }
                return new ArrayList<>();
            }
        });
    }

    /**
     * 加载被缓存在本地的广告
     */
    public Observable<List<AdInfo>> loadCachedAds(final AdRequest adRequest, final TapAdConfig config, final AdType adType) {

        // Reads only what cacheAdResponse stored under the material key for the same app id, space
        // and type.
        return Observable.create(new ObservableOnSubscribe<List<AdInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AdInfo>> emitter) throws Exception {
                boolean hasCache = false;
                // Decryption and parse exceptions become onError through Observable.create.
                HttpResponse<AdInfoResult> cachedResponse = JsonParser.parse(AesCipher.decrypt(
                        cache.get(buildMaterialKey(config.mAppId, adRequest.spaceId, adType)),
                        config.mKey.substring(32)),
                        new JsonTypeToken<HttpResponse<AdInfoResult>>() {
                        });
                // A stored reply without data counts as no cache and ends with a "no ad" error.
                if (cachedResponse.data != null) {
                    emitter.onNext(cachedResponse.data.adInfoList);
                    hasCache = true;
                }
                if (hasCache) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new RuntimeException("no ad"));
                }
            }
        }).map(new Function<List<AdInfo>, List<AdInfo>>() {
            @Override
            public List<AdInfo> apply(List<AdInfo> adList) throws Exception {
                // Collects every cached ad's track id so that one status query covers the whole
                // list.
                List<String> trackIds = new ArrayList<>();
                for (int i = 0; i < adList.size(); i++) {
                    AdInfo ad = adList.get(i);
                    // expireTime is compared in epoch seconds. With the clock at 1000 s, an ad
                    // with expireTime 900 gives 100 > 0 and is expired, while expireTime 1000
                    // gives 0 and is kept.
                    if (System.currentTimeMillis() / 1000 - ad.expireTime > 0) {
                        // 广告过期
                        clearMaterialCache(adRequest, config, adType);
                        clearMapCache(adRequest, config, adType);
                        throw new RuntimeException("no ad");
                    }
                    trackIds.add(ad.trackId);
                }
                // Called synchronously inside the map, on whatever thread the map executes.
                AdExpoResult result = expoStatusClient.queryExpoStatus(config, trackIds);
                Set<String> effectiveTrackIds = new HashSet<>();
                if (result != null && result.expoInfoList.size() > 0) {
                    for (int i = 0; i < result.expoInfoList.size(); i++) {
                        AdExpoInfo expoInfo = result.expoInfoList.get(i);
                        // 可以使用
                        if (expoInfo.expoStatus == 1) {
                            effectiveTrackIds.add(expoInfo.trackId);
                        }
                    }
                }
                // A null result, an empty status list or no usable ids clears both entries, so the
                // next load finds no cache.
                if (effectiveTrackIds.size() == 0) {
                    clearMaterialCache(adRequest, config, adType);
                    clearMapCache(adRequest, config, adType);
                    throw new RuntimeException("no ad");
                }
                // Keeps the cached order and returns only ads whose track ids were reported
                // usable. Ids reported for ads not in the list are ignored.
                List<AdInfo> effectiveAds = new ArrayList<>();
                for (int i = 0; i < adList.size(); i++) {
                    AdInfo ad = adList.get(i);
                    if (effectiveTrackIds.contains(ad.trackId)) {
                        effectiveAds.add(ad);
                    }
                }
                // Reached when the usable ids match none of the cached ads. Unlike the case above,
                // the cache is kept.
                if (effectiveAds.size() == 0) {
                    throw new RuntimeException("no ad");
                }
                return effectiveAds;
            }
        });
    }

}
