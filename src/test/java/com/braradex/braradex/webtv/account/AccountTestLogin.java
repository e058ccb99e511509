package com.braradex.braradex.webtv.account;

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

/** For the account and payment tests: the device logged in as the login screen leaves it. */
public final class AccountTestLogin {

    private AccountTestLogin() {
    }

    /** endpoint "apiv2/credentials/login" (user) or "apiv2/credentials/login_hotel" (room, password = MAC). */
    @SuppressWarnings("unchecked")
    public static void logIn(String endpoint, String username, String password, int companyId) throws Exception {
        Utils.initUtil();
        PrefsHelper prefs = PrefsHelper.getInstance();
        String local = "account-test-local-key";
        prefs.setValue(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, local);
        prefs.setValue(BraradexCacheKey.BOXID, "account-test-box");
        prefs.setValue(BraradexCacheKey.USERNAME_ENCRYPTED, Encryption.Encrypt(username, local));
        prefs.setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(password, local));
        prefs.setCompanyId(companyId);
        Global.COMPANY_ID = companyId;
        ServerResponseObject<LoginObject>[] answer = new ServerResponseObject[1];
        new BraradexViewModel().loginObservable(endpoint, MakeWebRequests.httpRequestParameters())
                .observeForever(response -> answer[0] = response);
        TestServer.waitFor(() -> answer[0] != null);
        prefs.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(answer[0].response_object.get(0).encryption_key, local));
    }
}
