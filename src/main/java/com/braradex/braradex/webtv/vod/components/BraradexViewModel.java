/*
 * Gives each screen one place to reach the server: every public method passes its arguments
 * unchanged to the single repository instance and hands back what the repository returns, with no
 * caching, mapping or state of its own. Screens observe the returned LiveData, so results arrive
 * on their own lifecycle; getCatchupStreamData is the exception and returns the answer directly.
 * Because ViewModelProviders keeps a ViewModel across configuration changes, the repository field
 * lives as long as the screen's ViewModel does.
 */
package com.braradex.braradex.webtv.vod.components;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.MovieReaction;
import com.braradex.braradex.webtv.models.VodInformation;

import java.util.HashMap;

/**
 * The screens' access to the middleware; every call goes through BraradexRepository.
 */
public class BraradexViewModel extends ViewModel {

    /**
     * Built once per ViewModel by the factory method and shared by every call below; the ViewModel
     * holds nothing else.
     */
    private final BraradexRepository repository = BraradexRepository.create();

    /**
     * The caller chooses the endpoint string, and it goes to the repository together with the
     * already-built params, both unchanged.
     */
    public LiveData<ServerResponseObject<LoginObject>> loginObservable(String endpoint, HashMap<String, String> params) {
        return repository.login(endpoint, params);
    }

    /**
     * Only the username and password are passed; any other request fields are left to the
     * repository.
     */
    public LiveData<ServerResponseObject<LoginObject>> loginMultiCompany(String username, String password) {
        return repository.loginMultiCompany(username, password);
    }

    public LiveData<ServerResponseObject<LoginObject>> loginHotel(HashMap<String, String> params) {
        return repository.loginHotel(params);
    }

    public LiveData<ServerResponseObject<Object>> logoutOtherDevicesObservable(HashMap<String, String> params) {
        return repository.logoutOtherDevices(params);
    }

    public LiveData<ServerResponseObject<Object>> getSmsCodeObservable(String username) {
        return repository.getSmsCode(username);
    }

    public LiveData<ServerResponseObject<Object>> verifySmsCodeObservable(String username, String code) {
        return repository.verifySmsCode(username, code);
    }

    public LiveData<ServerResponseObject<Object>> setFirebaseIdObservable(HashMap<String, String> params) {
        return repository.setFirebaseId(params);
    }

    public LiveData<ServerResponseObject<Object>> getTimezoneObservable() {
        return repository.getTimezoneFromServer();
    }

    public LiveData<ServerResponseObject<MenuObject>> getDeviceMenuObservable() {
        return repository.getDeviceMenu();
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.database.objects.ChannelCategoryObject>> getChannelCategoriesObservable() {
        return repository.getChannelCategories();
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.database.objects.TVChannelObject>> getChannelsObservable() {
        return repository.getChannels();
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.WeatherResponse>> getWeatherObservable() {
        return repository.getWeather();
    }

    public LiveData<ServerResponseObject<Object>> signUpObservable(String username, String password, String email) {
        return repository.signUp(username, password, email);
    }

    public LiveData<ServerResponseObject<Object>> resetPasswordObservable(String username) {
        return repository.resetPassword(username);
    }

    public LiveData<ServerResponseObject<Object>> getHelpTextObservable() {
        return repository.getHelpText();
    }

    // ---- VOD

    public LiveData<ServerResponseObject<Object>> getVodCategoriesObservable() {
        return repository.getVodCategories();
    }

    /**
     * categoryId is forwarded as an int with no check; the matching entries come back as Card
     * items in response_object.
     */
    public LiveData<ServerResponseObject<Card>> getVodListByCategoryObservable(int categoryId) {
        return repository.getVodListByCategory(categoryId);
    }

    public LiveData<ServerResponseObject<Card>> getVodListObservable() {
        return repository.getVodList();
    }

    /**
     * Both ids are forwarded unchanged; VodDetailsActivity passes the show's card id and one
     * season's number here, one request per season page.
     */
    public LiveData<ServerResponseObject<Card>> getVodEpisodesObservable(int tvShowId, int seasonNumber) {
        return repository.getVodEpisodes(tvShowId, seasonNumber);
    }

    /**
     * Unlike the other calls, this LiveData carries a VodInformation with no ServerResponseObject
     * wrapper, so the observer gets no status or extra_data to test for failure.
     */
    public LiveData<VodInformation> getVodTvShowEpisodeDetail(int vodId) {
        return repository.getVodDetails(vodId);
    }

    /**
     * Forwards tokenUrl to the repository's getVodToken and returns its LiveData.
     */
    public LiveData<ServerResponseObject<Object>> setMovieTokenUrlObservable(String tokenUrl) {
        return repository.getVodToken(tokenUrl);
    }

    /**
     * reaction is passed as a string; VodDetailsActivity sends Constants.ActionNames.THUMB_UP or
     * THUMB_DOWN and reads the first MovieReaction of the answer.
     */
    public LiveData<ServerResponseObject<MovieReaction>> setVodReactionObservable(int vodId, String reaction) {
        return repository.setVodReaction(vodId, reaction);
    }

    public LiveData<ServerResponseObject<EpgObject>> getChannelInfoObservable(int channelNumber) {
        return repository.getChannelInfo(channelNumber);
    }

    public LiveData<ServerResponseObject<EpgObject>> getEpgObservable(int channelNumber, int day) {
        return repository.getEpg(channelNumber, day);
    }

    public LiveData<ServerResponseObject<Object>> getAccountSettingsObservable() {
        return repository.getAccountSettings();
    }

    /**
     * The settings map is handed over as given; its keys and values are whatever the caller put
     * in.
     */
    public LiveData<ServerResponseObject<Object>> setAccountSettingsObservable(HashMap<String, String> settings) {
        return repository.setAccountSettings(settings);
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.HotelInfo>> getHotelInfoObservable() {
        return repository.getHotelInfo();
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.HotelOrders>> getHotelOrdersObservable() {
        return repository.getHotelOrders();
    }

    public LiveData<ServerResponseObject<Object>> setGuestCheckoutObservable() {
        return repository.guestCheckout();
    }

    public LiveData<ServerResponseObject<com.braradex.braradex.webtv.models.ComboClass>> getPaymentComboList() {
        return repository.getPaymentComboList();
    }

    /** Synchronous: blocks until the server answers. */
    public ServerResponseObject<com.braradex.braradex.webtv.database.objects.CatchUpStreamObject> getCatchupStreamData(HashMap<String, String> params) {
        // Because it blocks until the server answers, calling it on the main thread would freeze
        // the UI; call it from a worker thread.
        return repository.getCatchupStream(params);
    }
}
