/*
 * Fetches the global SDK configuration for an app id from the "/sdk-config/global_config" endpoint
 * and keeps the first successful result in memory on the process-wide singleton. fetchConfig
 * returns the stored configuration when there is one. Otherwise callers coordinate through a
 * one-shot latch, so a caller that arrives during a load waits briefly for it before sending its
 * own request. loadConfig wraps fetchConfig in an Observable. The image URL getters read the
 * stored configuration and return an empty string until a load has stored one.
 */
package com.tapsdk.tapad.adrequest;

import com.tapsdk.tapad.TapAdClientFactory;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.http.HttpClient;
import com.tapsdk.tapad.internal.http.HttpResponse;
import com.tapsdk.tapad.internal.http.exception.HttpException;
import com.tapsdk.tapad.internal.http.json.JsonTypeToken;
import com.tapsdk.tapad.model.entities.AdConfiguration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * Latch of the most recent load. It opens when that load ends, whether or not a configuration
     * was stored, and each caller that goes on to send a request replaces it.
     */
    private volatile CountDownLatch loadLatch;
    /**
     * Stays null until a response carries data; volatile so readers on other threads see the value
     * the loading thread wrote. No shown code clears it.
     */
    private volatile AdConfiguration config = null;
    /**
     * Upper bound on how long a caller waits for a load already in flight before it requests the
     * configuration itself.
     */
    private static final long LOAD_WAIT_MS = 2000;

    public AdConfiguration getConfig() {
        return config;
    }

    public String getVerticalDefaultImageUrl() {
        if (config != null) {
            return config.defaultImages.verticalDefaultImageInfo.imageUrl;
        }
        return "";
    }

    public String getHorizontalDefaultImageUrl() {
        if (config != null) {
            return config.defaultImages.horizontalDefaultImageInfo.imageUrl;
        }
        return "";
    }

    public Observable<AdConfiguration> loadConfig(final TapAdConfig adConfig) {
        return Observable.create(new ObservableOnSubscribe<AdConfiguration>() {
            @Override
            public void subscribe(ObservableEmitter<AdConfiguration> emitter) throws Exception {
                // fetchConfig runs on the subscribing thread, and any exception it throws reaches
                // the subscriber as onError.
                emitter.onNext(fetchConfig(adConfig));
                emitter.onComplete();
            }
        });
    }

    public AdConfiguration fetchConfig(TapAdConfig adConfig) throws IOException, JSONException, HttpException {
        CountDownLatch latch;
        synchronized (AdConfigManager.class) {
            if (config != null) {
                return config;
            }
            if (loadLatch != null) {
                try {
                    // After a failed load the latch is open and config still null, so this caller
                    // sends its own request.
                    if (loadLatch.await(LOAD_WAIT_MS, TimeUnit.MILLISECONDS) && config != null) {
                        return config;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interruption as an IOException
                    // subtype, which the method already declares.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            // The latch is created under the lock and counted down outside it, even when the
            // request fails.
            latch = loadLatch = new CountDownLatch(1);
        }

        try {
            HttpClient client = TapAdClientFactory.getInstance().getHttpClient("TapAdSDK");
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            JSONObject jBody = new JSONObject();
            jBody.put("media_id", adConfig.mAppId);
            HttpResponse<AdConfiguration> result = client.request(new JsonTypeToken<HttpResponse<AdConfiguration>>() {}, "/sdk-config/global_config", headers, params, jBody);
            // A null response or null data leaves config as it was, so the method can return null
            // and the next call tries again.
            if (result != null && result.data != null) {
                config = result.data;
            }
        } finally {
            latch.countDown();
        }
        return config;
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    static class SingletonHolder {
        public static AdConfigManager INSTANCE = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdConfigManager() {
    }
}
