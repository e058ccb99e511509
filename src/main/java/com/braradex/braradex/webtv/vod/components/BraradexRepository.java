/*
 * Wraps the middleware calls of ApiService. Each call is enqueued and a new MutableLiveData is
 * returned at once. When the call finishes, answer() or failure() turns the result into a
 * ServerResponseObject and posts it, so callers observe the LiveData instead of blocking. create()
 * builds the single instance, is package-private for the view model, and getInstance() reads it.
 * The only mutable state is timezone, which getTimezoneFromServer fills. Most calls start from
 * MakeWebRequests.httpRequestParameters(). getCatchupStream is the synchronous exception, and
 * Android refuses network work on the main thread, so it must be called from another thread.
 */
package com.braradex.braradex.webtv.vod.components;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.MovieReaction;
import com.braradex.braradex.webtv.models.VodInformation;
import com.braradex.braradex.webtv.util.ErrorUtils;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.ApiService;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.MakeWebRequests;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

    /**
     * Set once by create() and never cleared afterwards.
     */
    private static BraradexRepository instance;

    /** The server's timezone offset; 100 until the server has answered. */
    private int timezone = 100;

    /** Null until a BraradexViewModel has created it. */
    public static BraradexRepository getInstance() {
        return instance;
    }

    static synchronized BraradexRepository create() {
        // create is synchronized, so two view models created at the same moment still share one
        // instance.
        if (instance == null) {
            instance = new BraradexRepository();
        }
        return instance;
    }

    public int getTimezone() {
        return timezone;
    }

    private ApiService api() {
        // Looked up from RetrofitHelper on every call rather than cached in this class.
        return RetrofitHelper.get().apiService();
    }

    @SuppressWarnings("unchecked")
    private static <T> ServerResponseObject<T> answer(Response<ServerResponseObject<T>> response) {
        // A 2xx answer with a body keeps that body. Any other answer uses the error body from
        // ErrorUtils.ErrorBody, cast to the expected type without a check.
        ServerResponseObject<T> body = response.isSuccessful() && response.body() != null
                ? response.body() : (ServerResponseObject<T>) ErrorUtils.ErrorBody(response);
        // The flag always follows the HTTP status, not the body. A 404, for example, gives
        // isSuccessful() false.
        body.setSuccessful(response.isSuccessful());
        return body;
    }

    private static <T> ServerResponseObject<T> failure(Throwable t) {
        // The trace is printed, and the caller gets the generic unexpected_error text as its only
        // explanation.
        t.printStackTrace();
        return new ServerResponseObject<>(Utils.getContext().getString(R.string.unexpected_error));
    }

    /** Runs the call in the background and posts its answer. */
    private static <T> LiveData<ServerResponseObject<T>> post(Call<ServerResponseObject<T>> call) {
        // Each request gets its own LiveData, so an observer sees only the answer to its own call.
        // postValue may be called from any thread and delivers the value on the main thread.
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
        // endpoint selects which login path of the server is called.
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

    public LiveData<ServerResponseObject<Object>> verifySmsCode(String username, String code) {
        return post(api().verifySmsCode(MakeWebRequests.httpRequestParameters(), username, code));
    }

    public LiveData<ServerResponseObject<Object>> setFirebaseId(HashMap<String, String> params) {
        return post(api().setFirebaseId(params));
    }

    public LiveData<ServerResponseObject<MenuObject>> getDeviceMenu() {
        return post(api().getDeviceMenu(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.database.objects.ChannelCategoryObject>> getChannelCategories() {
        return post(api().getChannelCategories(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.database.objects.TVChannelObject>> getChannels() {
        return post(api().getChannels(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.WeatherResponse>> getWeather() {
        return post(api().getWeather(MakeWebRequests.httpRequestParameters()));
    }

    /** response_object[0] = {player, activity_timeout, get_messages, pin, show_adult, auto_timezone, timezone}. */
    public LiveData<ServerResponseObject<Object>> getAccountSettings() {
        return post(api().getAccountSettings(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<Object>> setAccountSettings(HashMap<String, String> settings) {
        HashMap<String, String> params = MakeWebRequests.httpRequestParameters();
        // The caller's settings are added last, so a key in both maps takes the caller's value.
        params.putAll(settings);
        return post(api().setAccountSettings(params));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.HotelInfo>> getHotelInfo() {
        return post(api().getHotelInfo(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.HotelOrders>> getHotelOrders() {
        return post(api().getHotelOrders(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<Object>> guestCheckout() {
        return post(api().guestCheckout(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.ComboClass>> getPaymentComboList() {
        return post(api().getPaymentComboList(MakeWebRequests.httpRequestParameters()));
    }

    public LiveData<ServerResponseObject<Object>> signUp(String username, String password, String email) {
        return post(api().signUp(MakeWebRequests.httpRequestParameters(), username, password, email));
    }

    public LiveData<ServerResponseObject<Object>> resetPassword(String username) {
        HashMap<String, String> params = MakeWebRequests.httpRequestParameters();
        // The username travels in the parameter map, not as a separate argument.
        params.put("username", username);
        return post(api().resetPassword(params));
    }

    /** response_object items are {title, text}. */
    public LiveData<ServerResponseObject<Object>> getHelpText() {
        return post(api().getHelp(MakeWebRequests.httpRequestParameters()));
    }

    // ---- VOD

    /** response_object items are {id, name}. */
    public LiveData<ServerResponseObject<Object>> getVodCategories() {
        return post(api().getVodCategories(MakeWebRequests.httpRequestParameters()));
    }

    /** The cards of one category: the call Constants.ApplicationIds.CATEGORY_URL_PART names. */
    public LiveData<ServerResponseObject<Card>> getVodListByCategory(int categoryId) {
        return post(api().getVodListByCategory(categoryId, MakeWebRequests.httpRequestParameters()));
    }

    /** Every VOD card; the auth header is the URL-encoded parameter map. */
    public LiveData<ServerResponseObject<Card>> getVodList() {
        String auth;
        try {
            // HashMap.toString gives text like {a=1}, which URL encoding turns into %7Ba%3D1%7D.
            // The order of keys follows the map's iteration order.
            auth = URLEncoder.encode(MakeWebRequests.httpRequestParameters().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
        // The company id is sent as text.
        return post(api().getVodList(0, auth, String.valueOf(Global.COMPANY_ID)));
    }

    /** The episodes of a series; season 0 = every season. */
    public LiveData<ServerResponseObject<Card>> getVodEpisodes(int tvShowId, int seasonNumber) {
        return post(api().getVodEpisodes(MakeWebRequests.httpRequestParameters(), tvShowId, seasonNumber));
    }

    /** A film, series or episode Card with its vod_stream; a failed call gives no items. */
    public LiveData<VodInformation> getVodDetails(int vodId) {
        // Transformations.map wraps each posted answer in a VodInformation. It runs only while the
        // result is observed.
        return Transformations.map(post(api().getVodDetails(MakeWebRequests.httpRequestParameters(), vodId)),
                response -> new VodInformation(response.response_object));
    }

    /** POST to a stream's token_url; extra_data is the token to append to the stream url. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public LiveData<ServerResponseObject<Object>> getVodToken(String tokenUrl) {
        // The raw cast lets post() accept the call whatever answer type postVodToken declares.
        return post((Call) api().postVodToken(tokenUrl, MakeWebRequests.httpRequestParameters()));
    }

    /** reaction: Constants.ActionNames.THUMB_UP or THUMB_DOWN (the same again undoes it). */
    public LiveData<ServerResponseObject<MovieReaction>> setVodReaction(int vodId, String reaction) {
        return post(api().setVodReaction(MakeWebRequests.httpRequestParameters(), vodId, reaction));
    }

    /** The programme on now on the channel: response_object[0]. */
    public LiveData<ServerResponseObject<EpgObject>> getChannelInfo(int channelNumber) {
        return post(api().getChannelInfo(MakeWebRequests.httpRequestParameters(), channelNumber));
    }

    /** The channel's programmes on a day (0 = today). */
    public LiveData<ServerResponseObject<EpgObject>> getEpg(int channelNumber, int day) {
        return post(api().getEpg(MakeWebRequests.httpRequestParameters(), channelNumber, day));
    }

    /** The catch-up stream of params' channelNumber at timestart, asked for on the calling thread. */
    public ServerResponseObject<com.braradex.braradex.webtv.database.objects.CatchUpStreamObject> getCatchupStream(HashMap<String, String> params) {
        try {
            // execute() blocks until the server answers. Its result goes through the same answer()
            // as the asynchronous calls, and an IOException becomes a failure() answer.
            return answer(api().getCatchupStream(params).execute());
        } catch (java.io.IOException e) {
            return failure(e);
        }
    }

    /** Fills getTimezone() from the server's answer. */
    public LiveData<ServerResponseObject<Object>> getTimezoneFromServer() {
        MutableLiveData<ServerResponseObject<Object>> data = new MutableLiveData<>();
        // A callback of its own instead of post(), so the timezone is stored before observers see
        // the answer.
        api().getTimezone(MakeWebRequests.httpRequestParameters()).enqueue(new Callback<ServerResponseObject<Object>>() {
            @Override
            public void onResponse(Call<ServerResponseObject<Object>> call, Response<ServerResponseObject<Object>> response) {
                ServerResponseObject<Object> body = answer(response);
                if (body.isSuccessful()) {
                    try {
                        // extra_data is trimmed first, so " 2\n" gives 2. A non-numeric answer
                        // leaves the previous value in place.
                        timezone = Integer.parseInt(body.extra_data.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Posted in every case, including when parsing failed.
                data.postValue(body);
            }

            @Override
            public void onFailure(Call<ServerResponseObject<Object>> call, Throwable t) {
                // A network failure leaves timezone unchanged.
                data.postValue(failure(t));
            }
        });
        return data;
    }
}
