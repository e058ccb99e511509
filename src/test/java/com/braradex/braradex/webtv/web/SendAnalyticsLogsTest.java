/*
 * Checks that three SendAnalyticsLogs calls each reach the middleware as one event record, in call
 * order, carrying the expected kind and fields.
 */
package com.braradex.braradex.webtv.web;

import static org.junit.Assert.assertEquals;

import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.global.Global;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendAnalyticsLogsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void eachEndpointRecordsItsEvent() throws Exception {
        Global.initializeGlobalVariables(); // as MainActivity does at the start
        SendAnalyticsLogs.logLogout("menu");
        // Waiting for each count before the next call keeps the list in call order, which the
        // index-based checks below rely on.
        TestServer.waitFor(() -> server.middleware.analytics().size() == 1);
        SendAnalyticsLogs.logChannelsLoadingTime(1000L, 1250L);
        TestServer.waitFor(() -> server.middleware.analytics().size() == 2);
        SendAnalyticsLogs.logScreenView("live tv", "News One", "Morning Show", "nativeplayer");
        TestServer.waitFor(() -> server.middleware.analytics().size() == 3);

        List<Map<String, String>> events = server.middleware.analytics();
        assertEquals("events", events.get(0).get("kind"));
        assertEquals("logout", events.get(0).get("event_action"));
        assertEquals("menu", events.get(0).get("event_label"));
        assertEquals("timing", events.get(1).get("kind"));
        assertEquals("channels list", events.get(1).get("event_label"));
        // The timing value is the difference of the two times: 1250 - 1000 = 250.
        assertEquals("250", events.get(1).get("event_value"));
        assertEquals("screen", events.get(2).get("kind"));
        assertEquals("News One", events.get(2).get("screen_name"));
        assertEquals("Morning Show", events.get(2).get("program_name"));
    }
}
