/*
 * Robolectric tests that drive the app's network code against the TestServer rule's in-process
 * server, then check what the server recorded (path, status, caller, parameters) or the files the
 * app wrote. Most tests sign in through TestSteps first, and several run a blocking call on a
 * thread of their own and join it for up to ten seconds. Static flags in DashboardActivity and
 * Global carry over between tests, so reset clears force_remote after each one.
 */
package com.braradex.braradex.webtv.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import middleware.Request;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class MakeWebRequestsTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans every recorded request and keeps the last one for the path whose status is non-zero,
     * so a request still without an answer is skipped; with no match it returns null, and a caller
     * reading .status then throws NullPointerException.
     */
    private Request last(String path) {
        Request found = null;
        for (Request r : server.middleware.requests()) {
            if (r.path.equals(path) && r.status != 0) {
                found = r;
            }
        }
        return found;
    }

    @After
    public void reset() {
        DashboardActivity.force_remote = false;
    }

    @Test
    public void theDashboardDownloadsTheUpgradeApkAndStartsTheInstaller() throws Exception {
        DashboardActivity.force_remote = true;
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // A one-element array lets the lambda pass the intent back, since a lambda cannot assign a
        // local variable.
        Intent[] install = new Intent[1];
        TestServer.waitFor(() -> {
            // Each poll drains all activity starts recorded so far and keeps the last ACTION_VIEW
            // one; other starts, such as other screens, are passed over.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });

        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK stays in the app's own folder: the installer reads it through a granted content URI.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(ShadowToast.showedToast("Download complete."));
        // The APK is fetched again straight from the server and compared byte for byte with the
        // cached file named by the URI's last path segment, so a short or altered download fails.
        byte[] served;
        try (InputStream in = new URL(server.middleware.url() + "/files/upgrade.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(app.getCacheDir(), install[0].getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void theStoredCredentialsGoOutInClearOnlyToTheLogin() {
        TestSteps.signIn();
        Global.first_time_run = true;   // the app's next start, in a new process: its login asks for a new key
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSteps.started(DashboardActivity.class);
        // Counting four fcm_token calls gives the start-up requests time to go out before the
        // check below reads them.
        TestServer.waitFor(() -> TestSteps.calls(server, "/apiv2/customer/fcm_token").size() == 4);

        // Every request but the login must leave the password out of its auth parameter; the path
        // is the failure message.
        for (Request r : server.middleware.requests()) {
            if (!r.path.equals("/apiv2/credentials/login")) {
                assertFalse(r.path, r.param("auth").contains("password=demo123"));
            }
        }
    }

    @Test
    public void theVodListEtagIsKept() throws Exception {
        TestSteps.signIn();
        // getVod runs on its own thread; if join times out after ten seconds, the checks read
        // whatever the server has recorded by then.
        Thread request = new Thread(() -> MakeWebRequests.getVod(app, 0));
        request.start();
        request.join(10000);

        Request list = last("/apiv2/vod/list/0");
        assertEquals(200, list.status);
        assertEquals("demo", list.caller);
        // The etag must be a quoted 40-digit hex string; the stored value is the failure message,
        // so a mismatch shows it.
        assertTrue(Global.vodListEtag, Global.vodListEtag.matches("\"[0-9a-f]{40}\""));
    }

    @Test
    public void theOtherParameterMapAuthenticatesToo() throws Exception {
        TestSteps.signIn();
        // Calls the Retrofit service directly with WebHelper's parameter map, bypassing
        // MakeWebRequests, to show that map also gets the request attributed to "demo".
        Response<ServerResponseObject<TVChannelObject>> channels =
                RetrofitHelper.get().apiService().getChannels(WebHelper.httpRequestParameters()).execute();

        assertEquals(200, channels.code());
        assertEquals("demo", last("/apiv2/channels/list").caller);
    }

    @Test
    public void subtitleAndPermanentFilesLandInTheFilesFolder() throws Exception {
        // The URL's last segment, ch1.png, becomes the file name under getFilesDir.
        Thread fetch = new Thread(() -> MakeWebRequests.getPermanentFileSync(server.middleware.url() + "/images/ch1.png", true, app));
        fetch.start();
        fetch.join(10000);
        assertTrue(new File(app.getFilesDir(), "ch1.png").length() > 0);

        // This call does not block, so waitFor polls until film.srt, unpacked from the zip, has
        // content.
        MakeWebRequests.getSubtitleFileFromUrl(server.middleware.url() + "/subtitles/film.zip", app);
        TestServer.waitFor(() -> new File(app.getFilesDir(), "film.srt").length() > 0);
    }
}
