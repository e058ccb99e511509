package com.braradex.braradex.webtv.vod.components;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.util.ErrorUtils;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.ApiService;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.MakeWebRequests;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's data source: calls the middleware through ApiService and posts the answers to
 * LiveData for BraradexViewModel. An answer is never null: a failed call posts a
 * ServerResponseObject whose isSuccessful() is false and whose extra_data says why.
 */
public class BraradexRepository {

    private static BraradexRepository instance;

    /** The server's timezone offset; 100 until the server has answered. */
    private int timezone = 100;

    /** Null until a BraradexViewModel has created it. */
    public static BraradexRepository getInstance() {
        return instance;
    }

    static synchronized BraradexRepository create() {
        if (instance == null) {
            instance = new BraradexRepository();
        }
        return instance;
    }

    public int getTimezone() {
        return timezone;
    }

    private ApiService api() {
        return RetrofitHelper.get().apiService();
    }

    @SuppressWarnings("unchecked")
    private static <T> ServerResponseObject<T> answer(Response<ServerResponseObject<T>> response) {
        ServerResponseObject<T> body = response.isSuccessful() && response.body() != null
                ? response.body() : (ServerResponseObject<T>) ErrorUtils.ErrorBody(response);
        body.setSuccessful(response.isSuccessful());
        return body;
    }

    private static <T> ServerResponseObject<T> failure(Throwable t) {
        t.printStackTrace();
        return new ServerResponseObject<>(Utils.getContext().getString(R.string.unexpected_error));
    }

    /** Runs the call in the background and posts its answer. */
    private static <T> LiveData<ServerResponseObject<T>> post(Call<ServerResponseObject<T>> call) {
        MutableLiveData<ServerResponseObject<T>> data = new MutableLiveData<>();
        call.enqueue(new Callback<ServerResponseObject<T>>() {
            @Override
            public void onResponse(Call<ServerResponseObject<T>> call, Response<ServerResponseObject<T>> response) {
                data.postValue(answer(response));
            }

            @Override
            public void onFailure(Call<ServerResponseObject<T>> call, Throwable t) {
                data.postValue(failure(t));
            }
        });
        return data;
    }

    public LiveData<ServerResponseObject<LoginObject>> login(String endpoint, HashMap<String, String> params) {
        return post(api().login(endpoint, params));
    }

    public LiveData<ServerResponseObject<LoginObject>> loginMultiCompany(String username, String password) {
        return post(api().loginMultiCompany(MakeWebRequests.httpRequestParameters(), username, password));
    }

    public LiveData<ServerResponseObject<LoginObject>> loginHotel(HashMap<String, String> params) {
        return post(api().loginHotel(params));
    }

    public LiveData<ServerResponseObject<Object>> logoutOtherDevices(HashMap<String, String> params) {
        return post(api().logoutOtherDevices(params));
    }

    public LiveData<ServerResponseObject<Object>> getSmsCode(String username) {
        return post(api().getSmsCode(MakeWebRequests.httpRequestParameters(), username));
    }

    public LiveData<ServerResponseObject<Object>> setFirebaseId(HashMap<String, String> params) {
        return post(api().setFirebaseId(params));
    }

    public LiveData<ServerResponseObject<MenuObject>> getDeviceMenu() {
        return post(api().getDeviceMenu(MakeWebRequests.httpRequestParameters()));
    }

    /** Fills getTimezone() from the server's answer. */
    public LiveData<ServerResponseObject<Object>> getTimezoneFromServer() {
        MutableLiveData<ServerResponseObject<Object>> data = new MutableLiveData<>();
        api().getTimezone(MakeWebRequests.httpRequestParameters()).enqueue(new Callback<ServerResponseObject<Object>>() {
            @Override
            public void onResponse(Call<ServerResponseObject<Object>> call, Response<ServerResponseObject<Object>> response) {
                ServerResponseObject<Object> body = answer(response);
                if (body.isSuccessful()) {
                    try {
                        timezone = Integer.parseInt(body.extra_data.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                data.postValue(body);
            }

            @Override
            public void onFailure(Call<ServerResponseObject<Object>> call, Throwable t) {
                data.postValue(failure(t));
            }
        });
        return data;
    }
}
