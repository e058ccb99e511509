/*
 * On a television layout, one Robolectric test clicks the network-test button on MainActivity's
 * login screen and waits for the "network test" analytics event. It then checks the status,
 * latency and download-speed texts, the event's label, and that the download endpoint was
 * requested.
 */
package com.braradex.braradex.webtv.network_test.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class NetworkTestFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void theNetworkTestShowsLatencyAndSpeedAndReportsThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test runs from the login screen, without signing in.
        activity.findViewById(R.id.login_network_test).performClick();
        TestServer.waitFor(() -> server.middleware.analytics().stream().anyMatch(e -> "network test".equals(e.get("event_action"))));

        assertEquals(activity.getString(R.string.network_test_done), ((TextView) activity.findViewById(R.id.network_test_status)).getText().toString());
        // Latency must read as a whole number of milliseconds, e.g. "Latency: 42 ms".
        assertTrue(((TextView) activity.findViewById(R.id.network_test_latency)).getText().toString().matches("Latency: \\d+ ms"));
        assertTrue(((TextView) activity.findViewById(R.id.network_test_download)).getText().toString().startsWith("Download speed: "));
        Map<String, String> event = server.middleware.analytics().stream()
                .filter(e -> "network test".equals(e.get("event_action"))).findFirst().get();
        // The label holds two whole numbers separated by one space.
        assertTrue(event.get("event_label").matches("\\d+ \\d+"));
        assertTrue(server.middleware.requests().stream().anyMatch(r -> r.path.equals("/apiv2/network/download")));
    }
}
