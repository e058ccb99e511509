package com.braradex.braradex.webtv.vod.components;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;

import java.util.HashMap;

/**
 * The screens' access to the middleware; every call goes through BraradexRepository.
 */
public class BraradexViewModel extends ViewModel {

    private final BraradexRepository repository = BraradexRepository.create();

    public LiveData<ServerResponseObject<LoginObject>> loginObservable(String endpoint, HashMap<String, String> params) {
        return repository.login(endpoint, params);
    }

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

    public LiveData<ServerResponseObject<Object>> setFirebaseIdObservable(HashMap<String, String> params) {
        return repository.setFirebaseId(params);
    }

    public LiveData<ServerResponseObject<Object>> getTimezoneObservable() {
        return repository.getTimezoneFromServer();
    }

    public LiveData<ServerResponseObject<MenuObject>> getDeviceMenuObservable() {
        return repository.getDeviceMenu();
    }
}
