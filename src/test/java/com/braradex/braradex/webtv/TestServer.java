package com.braradex.braradex.webtv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.Server;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import middleware.MiddlewareServer;

/**
 * Starts the middleware stand-in in-process for a test and points the app at it through the
 * SERVER preference, as the device console does. Use it as a JUnit @Rule.
 */
public class TestServer extends ExternalResource {

    public MiddlewareServer middleware;

    @Override
    protected void before() throws Throwable {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 9; TEST Build/PI)");
        // A device has an ANDROID_ID (the app's box id); Robolectric starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0de0b00001");
        // Each test's app has its own folders, as each start of the app on a device is a new process
        // whose file provider reads its folders afresh.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        middleware = MiddlewareServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BraradexCacheKey.SERVER, middleware.url()).commit();
        Server.AppHost = middleware.url();
    }

    /** Lets the calls a test started finish, so that their answers do not reach the next test. */
    @Override
    protected void after() {
        int seen = -1;
        for (int i = 0; i < 40 && seen != middleware.requests().size(); i++) {
            seen = middleware.requests().size();
            for (int j = 0; j < 5; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(30);
            }
        }
        middleware.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds, letting the network threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached in 10 s");
    }
}
