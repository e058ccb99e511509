/*
 * Hosts the login-side screens of the app in a single fragment container. Every screen swap
 * replaces that container. onCreate fills shared state in Global (screen size, OS and device
 * strings parsed from the system HTTP agent, firmware, HDMI state), sets window and orientation
 * mode, and keeps a high-performance Wi-Fi lock until onDestroy. It also picks the tab titles,
 * stores the device id and posts the Firebase token through the view model. LoginListener
 * callbacks switch screens, and the Back key leads to login from any other screen and closes the
 * task from login. Pause, stop and destroy each dismiss the login progress dialog if it is
 * showing.
 */
package com.braradex.braradex.webtv;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.utilityframe.log.log;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braradex.braradex.webtv.deviceApps.AppsFragment;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.login.HelpFragment;
import com.braradex.braradex.webtv.login.LoginFragment;
import com.braradex.braradex.webtv.login.SignUpFragment;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.models.LoginListener;
import com.braradex.braradex.webtv.network_test.presentation.NetworkTestFragment;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.MakeWebRequests;

import java.util.HashMap;

/**
 * Main Activity for WebTV  app.
 * <p>
 * This Activity add required fragment to itself.
 */
public class MainActivity extends FragmentActivity implements LoginListener {

    private BraradexViewModel braradexViewModel;
    private ProgressDialog progress_dialog_login;
    private WifiManager.WifiLock wifiLock;

    /**
     * Null until setupMainTabs runs in onCreate; afterwards holds the TV/mobile or box tab-title
     * array.
     */
    public static String[] CONTENT;

    /**
     * Matched in onActivityResult to recognize the device-admin prompt result.
     */
    private final int DEVICE_ADMIN_REQUEST_CODE = 47;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Counts consecutive 0 presses for the HOSPITALITY client; reset by most other keys in
     * onKeyDown.
     */
    private int mSettingsCounter = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        try {
            // A failure is only printed, and startup continues with whatever Global already holds.
            Global.initializeGlobalVariables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Portrait devices are locked to portrait; others are locked to landscape only when
        // rotation is disabled, and otherwise left free to rotate.
        if (Utils.isScreenPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(!Utils.isScreenRotationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		Utils.initUtil();

        setContentView(R.layout.activity_main);

        // A recreated activity (rotation, restored process) gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            LoginFragment fragment = LoginFragment.newInstance(this);
            getSupportFragmentManager().beginTransaction().add(R.id.main_activity_container, fragment).addToBackStack(null).commit();
        }

        // Set land mode also for first launch of app
        if (Utils.isClient(Client.WINTV)) {
            // Runs after the choice above, so WINTV ends up in landscape even on a portrait
            // device.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Full high-performance mode keeps the Wi-Fi radio from dropping to a power-saving
            // state while streaming.
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "StreamTV WIFI");
            // Not reference-counted, so one release frees the lock however often it was acquired.
            // Released in onDestroy.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        disableWIFISleep();

        DisplayMetrics dm = new DisplayMetrics();
        // Pixel size in the current orientation; for example 1920 by 1080 stores screensize
        // "1920x1080".
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Global.screenWidth = width;
        Global.screenHeight = height;
        Global.screensize = width + "x" + height;

        String userAgent = System.getProperty("http.agent");
        // For an agent "Dalvik/2.1.0 (Linux; U; Android 9; Model X Build/ABC)" this gives "Linux;
        // U; Android 9" and the next line "Model X Build/ABC"; an agent without ";" or ")" makes
        // substring throw.
        Global.operating_system = userAgent.substring(userAgent.indexOf("(") + 1, userAgent.lastIndexOf(";"));
        Global.devicebrand = userAgent.substring(userAgent.lastIndexOf(";") + 2, userAgent.indexOf(")"));
        Global.firmware_version = Build.DISPLAY;
        Global.hdmi = Utils.isHDMIPluggedIn();

        // Marks this activity as the one in front; onResume sets it again each time the activity
        // returns.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());

        // The AdMob action count restarts at 0 each time this activity is created.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, 0);

        // A stored server replaces the host only when it is non-empty; otherwise Server.AppHost
        // keeps its default.
        if (PrefsHelper.getInstance().isSet(BraradexCacheKey.SERVER) && !PrefsHelper.getInstance().getString(BraradexCacheKey.SERVER, "").equals("")) {
            Server.AppHost = PrefsHelper.getInstance().getString(BraradexCacheKey.SERVER, "");
        }

        setupMainTabs();

        // Set boxId to device id
        PrefsHelper.getInstance().setValue(BraradexCacheKey.BOXID, Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Send current firebase token
        sendFirebaseToken();

        if(Utils.isClient(Client.PES)) {
            askDeviceAdminPermission();
        }

        // finish() does not stop the work above, which has already run; the activity closes after
        // onCreate returns.
        if(!Utils.isAppValid()) {
            finish();
        }
    }

    private void askDeviceAdminPermission() {
        // Opens the system prompt to enable the DeviceAdmin receiver, and the answer comes back in
        // onActivityResult under request code 47.
        ComponentName deviceAdmin = new ComponentName(this, DeviceAdmin.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Explanation");
        startActivityForResult(intent, DEVICE_ADMIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached fragment receives every result, whatever its request code, before the
        // device-admin check.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == DEVICE_ADMIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("DeviceAdminSample", "Administration enabled!");
            } else {
                Log.i("DeviceAdminSample", "Administration enable FAILED!");
            }
            // The device-admin result is only logged and is not passed on to super.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        final View contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        // Added only for YESNET on mobile; onPause removes the same listener object under the same
        // condition, so adds and removes stay paired.
        if(Utils.isMobile() && Utils.isClient(Client.YESNET)) contentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);

        log.i("MainActivity onResume ");
        // Hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // When activity in foreground set running activity name
        PrefsHelper.getInstance().setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears every notification this app has posted whenever the activity comes to the
            // foreground.
            manager.cancelAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final View contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        if(Utils.isMobile() && Utils.isClient(Client.YESNET))
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);

        // Nulling after dismiss keeps onStop and onDestroy from dismissing the same dialog again.
        if (progress_dialog_login != null && progress_dialog_login.isShowing()) {
            progress_dialog_login.dismiss();
            progress_dialog_login = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progress_dialog_login != null && progress_dialog_login.isShowing()) {
            progress_dialog_login.dismiss();
            progress_dialog_login = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiLock != null) {
            // The lock is not reference-counted, so this single release frees it.
            wifiLock.release();
        }
        if (progress_dialog_login != null && progress_dialog_login.isShowing()) {
            progress_dialog_login.dismiss();
            progress_dialog_login = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
        log.i(TAG, currentFragment + "  onKeyDown: " + event + "--"+keyCode);

        // Back from any other screen loads a new LoginFragment instead of popping the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(currentFragment instanceof LoginFragment)) {
            onLoginSelected();  // Always navigate back to login, except it is LoginFragment

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && Utils.isBox() && Utils.isClient(Client.TIBO)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes this activity together with those below it in the same task.
            finishAffinity();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_0 && Utils.isClient(Client.HOSPITALITY)) {
            // Only the tenth 0 in a row opens system Settings; presses one to nine fall through to
            // super, and any other non-Back key restarts the count.
            if (++mSettingsCounter == 10) {
                mSettingsCounter = 0;
                startActivity(new Intent(Settings.ACTION_SETTINGS ));
                return true;
            }
        } else {
            mSettingsCounter = 0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginSelected() {
        // Each listener callback replaces the container contents and adds the change to the back
        // stack; login and sign-up receive this activity as their listener.
        LoginFragment fragment = LoginFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onNetworkTestSelected() {
        NetworkTestFragment fragment = new NetworkTestFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onSignUpSelected() {
        SignUpFragment fragment = SignUpFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onHelpSelected() {
        HelpFragment fragment = new HelpFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onAllAppsSelected() {
        AppsFragment fragment = new AppsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, fragment).addToBackStack(null).commit();
    }

    private void disableWIFISleep() {
        try {
            // Writing system settings can fail without the needed permission; the exception is
            // only printed so onCreate carries on.
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.WIFI_SLEEP_POLICY,
                    android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = () -> {
        final Rect r = new Rect();
        // Obtain the current window frame and store it in the rectangle
        final View contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        contentView.getWindowVisibleDisplayFrame(r);
        contentView.getRootView().getHeight();
    };

    private void setupMainTabs() {
        // YESNET uses the TV tab set even on set-top boxes; the box tab set is used only when none
        // of the three checks match.
        if (Utils.isMobile() || Utils.isSmartTv() || Utils.isClient(Client.YESNET)) {
            CONTENT = getResources().getStringArray(R.array.main_tabs_tv);
        } else {
            CONTENT = getResources().getStringArray(R.array.main_tabs_box);
        }
    }

    private void sendFirebaseToken() {
        // Starts from the common request parameters; the token is added once the asynchronous
        // lookup finishes.
        final HashMap myMap = MakeWebRequests.httpRequestParameters();

        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    myMap.put("google_app_id", instanceIdResult.getToken());
                    log.i(TAG, "sendFirebaseToken: " + instanceIdResult.getToken());
                    // When the device is offline the token is not sent, and this method does not
                    // retry it.
                    if (Utils.isOnline()) {
                        braradexViewModel.setFirebaseIdObservable(myMap);
                    }
                }).addOnFailureListener(e -> log.e(TAG, "sendFirebaseToken: ERROR" + e.getMessage()));
    }
}
