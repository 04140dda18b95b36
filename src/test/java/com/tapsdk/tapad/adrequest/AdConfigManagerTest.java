/*
 * Checks AdConfigManager against MockWebServer. A 500 reply reaches the subscriber as
 * HttpException and leaves the image URLs empty. A good reply is fetched once and then served from
 * memory.
 */
package com.tapsdk.tapad.adrequest;

import com.tapsdk.tapad.AdServerTestBase;
import com.tapsdk.tapad.internal.http.exception.HttpException;

import okhttp3.mockwebserver.MockResponse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AdConfigManager is process-wide, so the failing load runs before the one that succeeds.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdConfigManagerTest extends AdServerTestBase {

    @Test
    public void a_failingStatusReachesTheSubscriber() {
        server.enqueue(new MockResponse().setResponseCode(500));
        // errors().get(0) is the first error delivered, the HttpException that HttpClient throws
        // for a non-2xx status.
        Throwable error = AdConfigManager.getInstance().loadConfig(config()).test().errors().get(0);
        assertTrue(error instanceof HttpException);
        assertEquals("", AdConfigManager.getInstance().getVerticalDefaultImageUrl());

        // The failed load must not hold up the next one for the 2 s wait.
        server.enqueue(new MockResponse().setResponseCode(500));
        long start = System.currentTimeMillis();
        AdConfigManager.getInstance().loadConfig(config()).test().assertError(HttpException.class);
        // A time under 1500 ms shows that the second load failed at once rather than after a 2 s
        // wait.
        assertTrue(System.currentTimeMillis() - start < 1500);
        // Both loads reached the server, so a failed load is not kept and reused.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void b_loadsOnceAndReadsTheDefaultImages() throws Exception {
        AdConfigManager manager = AdConfigManager.getInstance();
        assertEquals("", manager.getHorizontalDefaultImageUrl());
        // The snake_case names map onto AdConfiguration's fields through JsonParser.
        reply("{\"data\": {\"default_images\": {\"vertical_default_image_info\": {\"image_url\": \"V\"},"
                + " \"horizontal_default_image_info\": {\"image_url\": \"H\"}}}}");

        manager.loadConfig(config()).test().assertValueCount(1).assertComplete();
        assertEquals("1000", sentBody("/sdk-config/global_config").getString("media_id"));
        assertEquals("V", manager.getVerticalDefaultImageUrl());
        assertEquals("H", manager.getHorizontalDefaultImageUrl());

        // After a successful load, fetchConfig returns the config already held; the request count
        // still at 1 shows that it sent nothing.
        assertEquals(manager.getConfig(), manager.fetchConfig(config()));
        assertEquals(1, server.getRequestCount());
    }
}
