package com.braradex.braradex.webtv.vod;

import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.MakeWebRequests;

/** For the VOD tests: the app started (as MainActivity starts it) and logged in as demo, as the login screen leaves it. */
public final class VodTestLogin {

    private VodTestLogin() {
    }

    @SuppressWarnings("unchecked")
    public static void logIn() throws Exception {
        Global.initializeGlobalVariables();
        Utils.initUtil();
        PrefsHelper prefs = PrefsHelper.getInstance();
        String local = "vod-test-local-key";
        prefs.setValue(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, local);
        prefs.setValue(BraradexCacheKey.BOXID, "vod-test-box");
        prefs.setValue(BraradexCacheKey.USERNAME_ENCRYPTED, Encryption.Encrypt("demo", local));
        prefs.setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt("demo123", local));
        ServerResponseObject<LoginObject>[] answer = new ServerResponseObject[1];
        new BraradexViewModel().loginObservable("apiv2/credentials/login", MakeWebRequests.httpRequestParameters())
                .observeForever(response -> answer[0] = response);
        TestServer.waitFor(() -> answer[0] != null);
        prefs.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(answer[0].response_object.get(0).encryption_key, local));
    }
}
