package com.braradex.braradex.webtv.vod.network;

import com.braradex.braradex.webtv.database.objects.CatchUpStreamObject;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.SystemUpgradeObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.ComboClass;
import com.braradex.braradex.webtv.models.HotelInfo;
import com.braradex.braradex.webtv.models.HotelOrders;
import com.braradex.braradex.webtv.models.MovieReaction;
import com.braradex.braradex.webtv.models.WeatherResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The middleware's HTTP API (Retrofit, base URL Server.AppHost + "/"). Every POST is form-encoded:
 * params = MakeWebRequests.httpRequestParameters() (auth, company_id, appid, ...) plus the call's own
 * fields. Answers are ServerResponseObject {status_code, extra_data, error_description, response_object}.
 */
public interface ApiService {

    // ---- credentials

    /** endpoint "apiv2/credentials/login" (or "apiv2/credentials/login_account_kit"); 705/703 come as HTTP 200. */
    @FormUrlEncoded
    @POST
    Call<ServerResponseObject<LoginObject>> login(@Url String endpoint, @FieldMap HashMap<String, String> params);

    /** 200 when the auth belongs to a logged-in device. */
    @FormUrlEncoded
    @POST("apiv2/credentials/authorization")
    Call<ServerResponseObject<Object>> authorization(@FieldMap HashMap<String, String> params);

    /** status_code 300: response_object lists the companies {id, company_name, new_encryption_key}. */
    @FormUrlEncoded
    @POST("apiv2/credentials/login_multi_company")
    Call<ServerResponseObject<LoginObject>> loginMultiCompany(@FieldMap HashMap<String, String> params,
                                                              @Field("username") String username, @Field("password") String password);

    /** auth username = room number, password = MAC address. */
    @FormUrlEncoded
    @POST("apiv2/credentials/login_hotel")
    Call<ServerResponseObject<LoginObject>> loginHotel(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/credentials/logout_other_devices")
    Call<ServerResponseObject<Object>> logoutOtherDevices(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/credentials/sms_code")
    Call<ServerResponseObject<Object>> getSmsCode(@FieldMap HashMap<String, String> params, @Field("username") String username);

    @FormUrlEncoded
    @POST("apiv2/credentials/verify_sms")
    Call<ServerResponseObject<Object>> verifySmsCode(@FieldMap HashMap<String, String> params,
                                                     @Field("username") String username, @Field("code") String code);

    @FormUrlEncoded
    @POST("apiv2/credentials/signup")
    Call<ServerResponseObject<Object>> signUp(@FieldMap HashMap<String, String> params, @Field("username") String username,
                                              @Field("password") String password, @Field("email") String email);

    /** field: username or email. */
    @FormUrlEncoded
    @POST("apiv2/credentials/reset_password")
    Call<ServerResponseObject<Object>> resetPassword(@FieldMap HashMap<String, String> params);

    // ---- customer

    /** params carry "google_app_id" (the FCM token). */
    @FormUrlEncoded
    @POST("apiv2/customer/fcm_token")
    Call<ServerResponseObject<Object>> setFirebaseId(@FieldMap HashMap<String, String> params);

    /** response_object[0].timezone (int hours), also as extra_data. */
    @FormUrlEncoded
    @POST("apiv2/customer/timezone")
    Call<ServerResponseObject<Object>> getTimezone(@FieldMap HashMap<String, String> params);

    /** {player, get_messages, pin, show_adult, auto_timezone, timezone}. */
    @FormUrlEncoded
    @POST("apiv2/customer/settings")
    Call<ServerResponseObject<Object>> getAccountSettings(@FieldMap HashMap<String, String> params);

    /** params carry pin, show_adult, player, get_messages, password, auto_timezone, timezone ("" = keep). */
    @FormUrlEncoded
    @POST("apiv2/customer/save_settings")
    Call<ServerResponseObject<Object>> setAccountSettings(@FieldMap HashMap<String, String> params);

    // ---- device

    @FormUrlEncoded
    @POST("apiv2/device/menu")
    Call<ServerResponseObject<MenuObject>> getDeviceMenu(@FieldMap HashMap<String, String> params);

    /** response_object[0].location = the APK URL. */
    @GET("apiv2/device/upgrade")
    Call<ServerResponseObject<SystemUpgradeObject>> getUpgrade();

    // ---- live TV, EPG, catch-up

    @FormUrlEncoded
    @POST("apiv2/channels/categories")
    Call<ServerResponseObject<ChannelCategoryObject>> getChannelCategories(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/channels/list")
    Call<ServerResponseObject<TVChannelObject>> getChannels(@FieldMap HashMap<String, String> params);

    /** The programme on now: response_object[0].description. */
    @FormUrlEncoded
    @POST("apiv2/channels/channel_info")
    Call<ServerResponseObject<EpgObject>> getChannelInfo(@FieldMap HashMap<String, String> params, @Field("channelNumber") int channelNumber);

    /** channelNumber 0 = every channel; day 0 = today, -1 = yesterday, 1 = tomorrow. */
    @FormUrlEncoded
    @POST("apiv2/channels/epg")
    Call<ServerResponseObject<EpgObject>> getEpg(@FieldMap HashMap<String, String> params,
                                                 @Field("channelNumber") int channelNumber, @Field("day") int day);

    /** params carry channelNumber and timestart (epoch seconds). */
    @FormUrlEncoded
    @POST("apiv2/channels/catchup_stream")
    Call<ServerResponseObject<CatchUpStreamObject>> getCatchupStream(@FieldMap HashMap<String, String> params);

    /** POST to the channel's token_url; extra_data is the token to append to stream_url; HTTP 429 = reuse the last one. */
    @FormUrlEncoded
    @POST
    Call<ServerResponseObject> postLiveTvToken(@Url String url, @FieldMap HashMap<String, String> params);

    // ---- VOD

    @FormUrlEncoded
    @POST("apiv2/vod/categories")
    Call<ServerResponseObject<Object>> getVodCategories(@FieldMap HashMap<String, String> params);

    /** n = VOD category (0 = all). auth header: URL-encoded httpRequestParameters().toString(); answer has an "etag" header. */
    @GET("apiv2/vod/list/{n}")
    Call<ServerResponseObject<Card>> getVodList(@Path("n") int n, @Header("auth") String auth, @Header("company_id") String companyId);

    @FormUrlEncoded
    @POST("apiv3/vod/vod_list")
    Call<ServerResponseObject<Card>> getVodListByCategory(@Query("category_id") int categoryId, @FieldMap HashMap<String, String> params);

    /** A film, series or episode card with vod_stream. */
    @FormUrlEncoded
    @POST("apiv2/vod/details")
    Call<ServerResponseObject<Card>> getVodDetails(@FieldMap HashMap<String, String> params, @Field("vod_id") int vodId);

    /** season_number 0 = every season. */
    @FormUrlEncoded
    @POST("apiv2/vod/episodes")
    Call<ServerResponseObject<Card>> getVodEpisodes(@FieldMap HashMap<String, String> params,
                                                    @Field("tv_show_id") int tvShowId, @Field("season_number") int seasonNumber);

    /** POST to vod_stream.token_url; extra_data is the token to append to vod_stream.url. */
    @FormUrlEncoded
    @POST
    Call<ServerResponseObject> postVodToken(@Url String url, @FieldMap HashMap<String, String> params);

    /** reaction: "thumbup", "thumbdown", "none", or "" to read the counts {vod_id, thumbs_up, thumbs_down, user_reaction}. */
    @FormUrlEncoded
    @POST("apiv2/vod/reactions")
    Call<ServerResponseObject<MovieReaction>> setVodReaction(@FieldMap HashMap<String, String> params,
                                                             @Field("vod_id") int vodId, @Field("reaction") String reaction);

    // ---- payments, hotel, weather

    @FormUrlEncoded
    @POST("apiv2/payments/combos")
    Call<ServerResponseObject<ComboClass>> getPaymentComboList(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/hotel/info")
    Call<ServerResponseObject<HotelInfo>> getHotelInfo(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/hotel/orders")
    Call<ServerResponseObject<HotelOrders>> getHotelOrders(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/hotel/checkout")
    Call<ServerResponseObject<Object>> guestCheckout(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/weather/forecast")
    Call<ServerResponseObject<WeatherResponse>> getWeather(@FieldMap HashMap<String, String> params);

    // ---- network test, help

    /** extra_data = the server time in ms. */
    @GET("apiv2/network/ping")
    Call<ServerResponseObject<Object>> ping();

    @Streaming
    @GET("apiv2/network/download")
    Call<ResponseBody> download(@Query("size") int bytes);

    @FormUrlEncoded
    @POST("apiv2/help/text")
    Call<ServerResponseObject<Object>> getHelp(@FieldMap HashMap<String, String> params);

    // ---- analytics (SendAnalyticsLogs); the answer is not read

    @FormUrlEncoded
    @POST("apiv2/analytics/screen")
    Call<Object> eventsScreen(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/analytics/timing")
    Call<Object> eventsTiming(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("apiv2/analytics/events")
    Call<Object> eventsEvents(@FieldMap HashMap<String, String> params);
}
