package com.braradex.braradex.webtv.vod.network;

import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.framework.utilityframe.log.log;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit on Server.AppHost and hands out the middleware's ApiService.
 */
public class RetrofitHelper {

    private static final String TAG = "RetrofitHelper";

    public static Retrofit retrofitInstance;
    private static String retrofitHost;
    private static RetrofitHelper instance;

    public static synchronized RetrofitHelper get() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    private static synchronized Retrofit retrofit() {
        // Rebuilt when the server setting has changed since the last call.
        if (retrofitInstance == null || !Server.AppHost.equals(retrofitHost)) {
            retrofitHost = Server.AppHost;
            retrofitInstance = build(new OkHttpClient.Builder());
        }
        return retrofitInstance;
    }

    private static Retrofit build(OkHttpClient.Builder client) {
        return new Retrofit.Builder()
                .baseUrl(Server.AppHost + "/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public ApiService apiService() {
        return retrofit().create(ApiService.class);
    }

    /**
     * The service with its own read timeout in seconds; 0 waits without a limit.
     */
    public ApiService apiService(int readTimeoutSeconds) {
        return build(new OkHttpClient.Builder().readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)).create(ApiService.class);
    }

    /**
     * Asks the server whether this device is authorized; the answer is only logged. An empty auth
     * sends the stored one.
     */
    public void getAuthorization(String auth) {
        HashMap<String, String> params = auth.isEmpty() ? MakeWebRequests.httpRequestParameters() : httpRequestParameters(auth);
        apiService().authorization(params).enqueue(new Callback<ServerResponseObject<Object>>() {
            @Override
            public void onResponse(Call<ServerResponseObject<Object>> call, Response<ServerResponseObject<Object>> response) {
                log.i(TAG, "authorization: " + response.code());
            }

            @Override
            public void onFailure(Call<ServerResponseObject<Object>> call, Throwable t) {
                log.e(TAG, "authorization: " + t.getMessage());
            }
        });
    }

    /**
     * The text of the login QR code: the server's page where this device, known by its push
     * token, is logged in from another screen.
     */
    public String getQRCodeData(String fcmToken) {
        return Server.AppHost + "/apiv2/credentials/qr_login?token=" + fcmToken + "&boxid="
                + PrefsHelper.getInstance().getString(BraradexCacheKey.BOXID, "");
    }

    /**
     * The common request parameters with the given auth in place of the stored one.
     */
    public HashMap<String, String> httpRequestParameters(String auth) {
        HashMap<String, String> params = MakeWebRequests.httpRequestParameters();
        params.put("auth", auth);
        return params;
    }
}
