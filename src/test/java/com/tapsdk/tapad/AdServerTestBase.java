package com.tapsdk.tapad;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Does the caller's part, as an app would: hands in the application context once, and points the
 * "TapAdSDK" client at a MockWebServer that stands in for the ad server.
 */
public abstract class AdServerTestBase {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        if (SdkContext.appContext == null) {
            SdkContext.appContext = RuntimeEnvironment.getApplication();
        }
        server = new MockWebServer();
        server.start();
        TapAdClientFactory.getInstance().setBaseUrl("TapAdSDK", "http://" + server.getHostName() + ":" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected TapAdConfig config() {
        return new TapAdConfig("1000", "0123456789abcdef0123456789abcdefkey-of-the-cache-32-characters!!");
    }

    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** The JSON body of the next request the server received. */
    protected JSONObject sentBody(String path) throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        return new JSONObject(request.getBody().readUtf8());
    }
}
