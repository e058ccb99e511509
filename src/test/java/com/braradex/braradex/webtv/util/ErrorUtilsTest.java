/*
 * Uses the Retrofit ApiService without signing in, so the server refuses the channel list with
 * HTTP 401. The test checks that ErrorUtils pulls the server's message and status code out of such
 * a response, and falls back to the unexpected_error string when the response is null.
 */
package com.braradex.braradex.webtv.util;

import static org.junit.Assert.assertEquals;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.vod.network.ApiService;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.MakeWebRequests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void anErrorBodyGivesTheServersTextAndCodeAndNoResponseTheDefaultText() throws Exception {
        // Without a login the channel list is refused with HTTP 401; each error body is read once.
        ApiService api = RetrofitHelper.get().apiService();
        assertEquals("The auth field is missing",
                ErrorUtils.ErrorMessage(api.getChannels(MakeWebRequests.httpRequestParameters()).execute()));
        // A fresh request is made because the first response's error body has already been read.
        assertEquals(401, ErrorUtils.ErrorStatusCode(api.getChannels(MakeWebRequests.httpRequestParameters()).execute()));

        // A null response stands for a call that got no answer at all.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unexpected_error), ErrorUtils.ErrorMessage(null));
    }
}
