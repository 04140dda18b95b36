/*
 * Sends the media id and a list of track ids to the exposure-status endpoint and returns the
 * parsed result. The "TapAdSDK" client must have been set through TapAdClientFactory.setBaseUrl
 * first; otherwise getHttpClient returns null and the call throws NullPointerException.
 */
package com.tapsdk.tapad.adrequest;

import com.tapsdk.tapad.TapAdClientFactory;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.http.HttpResponse;
import com.tapsdk.tapad.internal.http.exception.HttpException;
import com.tapsdk.tapad.internal.http.json.JsonTypeToken;
import com.tapsdk.tapad.model.entities.AdExpoResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the exposure status of track ids: POST /tap_iem_ad/expo_status with
 * {"media_id", "track_ids"}, answered by {"data": {"expo_info_list": [{"track_id", "expo_status"}]}}.
 */
public class ExpoStatusClient {

    public AdExpoResult queryExpoStatus(TapAdConfig config, List<String> trackIds)
            throws IOException, JSONException, HttpException {
        JSONObject jBody = new JSONObject();
        // media_id goes out as the JSON string held in mAppId, e.g. "1000", not as a number.
        jBody.put("media_id", config.mAppId);
        jBody.put("track_ids", new JSONArray(trackIds));
        HttpResponse<AdExpoResult> response = TapAdClientFactory.getInstance().getHttpClient("TapAdSDK")
                .request(new JsonTypeToken<HttpResponse<AdExpoResult>>() {}, "/tap_iem_ad/expo_status",
                        new HashMap<String, String>(), new HashMap<String, String>(), jBody);
        // Null when the reply has no "data" member, because Gson leaves the field unset.
        return response.data;
    }
}
