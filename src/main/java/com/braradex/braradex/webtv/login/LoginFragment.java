/*
 * Drives the login screen: it inflates a mobile or TV layout, tunes it per client, pre-fills
 * credentials from preferences and then signs the user in. Control runs from onCreateView through
 * customViewViala and initView to initVariables, which may start an automatic login. Each login,
 * from a button, receiver, dialog or auto-login, goes through userAuthentication, which settles
 * the server and credentials. It then goes through tryLogin and either loginMultiCompany or login,
 * ending in processSuccessfulLogin, which stores encrypted credentials and keys, resets caches and
 * opens the main screen. Shared state includes the static username field, mUsername/mPassword,
 * Global.first_time_run and Global.COMPANY_ID, which later steps read back.
 */
package com.braradex.braradex.webtv.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braradex.braradex.webtv.BraradexApplication;
import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.MainActivity2SmartTv;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.activities.ResetPasswordActivity;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogK;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModel;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModelFactory;
import com.braradex.braradex.webtv.customdialog.DialogData;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.MenuObjectLayer;
import com.braradex.braradex.webtv.database.objects.ServerObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.linkvue.MainMenuLinkvue;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.models.Company;
import com.braradex.braradex.webtv.models.LoginListener;
import com.braradex.braradex.webtv.util.AlertDialogFocusedButton;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.Constants;
import com.braradex.braradex.webtv.util.NetworkUtility;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.TimezoneUtil;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.views.MultiCompanyDialog;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Also a click listener, though onClick here reacts only to the help icon id.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    public static final int PHONE_LOGIN_REQUEST_CODE = 33;
    /**
     * Request code for the SMS verification screen opened by getSmsCode; onActivityResult shows a
     * problem toast when that screen returns result code 0, Activity.RESULT_CANCELED.
     */
    private static final int SMS_SIGN_UP_REQUEST_CODE = 1;
    /**
     * Static and public, so other classes can reach the current username field; onCreateView
     * rebinds it to the newly inflated view each time.
     */
    public static EditText username;
    /**
     * Acquired in onCreateView with reference counting turned off, so repeated acquire calls still
     * amount to one hold that a single release would drop.
     */
    private static WifiManager.WifiLock wifi_lock;
    private static PowerManager.WakeLock lock_static;
    /**
     * When set, onCreateView clears icons and refetches the device menu, and
     * processSuccessfulLogin starts the main screen in a fresh task and then resets this flag to
     * false.
     */
    public static boolean from_GCM = false;
    /**
     * Set true when the view is built, and false on successful login or when the back key is
     * handled in dispatchKeyEvent.
     */
    public static boolean is_visible = false;
    private EditText password;
    private LinearLayout app_version_name_linear;
    private EditText server_address;
    private DisplayMetrics dm;
    private Configuration conf;
    private String language_code;
    private View view;
    private Context mContext;
    private Button loginButton;
    private BraradexViewModel braradexViewModel;
    private ServerResponseObject<MenuObject> menu_list;
    private Button button_guest;
    private TextView application_model, version_txt;
    private ImageView login_background_image;
    private MainActivity mainActivity;
    private Resources res;
    private RelativeLayout guest_layout;
    /**
     * Both typefaces load from assets when the fragment object is constructed, through the
     * application context from Utils, so no attached activity is needed.
     */
    private Typeface avenirMedium = Typeface.createFromAsset(Utils.getContext().getAssets(),
            "fonts/Avenir-Medium.ttf");
    private Typeface poppinsRegular = Typeface.createFromAsset(Utils.getContext().getAssets(),
            "fonts/Poppins-Regular.ttf");
    private ProgressDialog loginProgressDialog;
    private ProgressDialog logoutProgressDialog;
    private TextView resetPassword;
    private TextView appVersion;
    private String mUsername;
    private String mPassword;
    private String URLregex = "^(https?|ftp|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    private String customDialogTitle;
    /**
     * Set by the guest button; while true, userAuthentication sends the fixed guest/guest pair
     * instead of the typed fields.
     */
    private boolean isGuestUser = false;
    private DialogFragment fragment;
    /**
     * True from the moment showNoInternetDialog starts its timer until onFinish runs or
     * networkChangeReceiver cancels it; userAuthentication checks it before cancelling the old
     * timer.
     */
    private boolean isCountDownRunning = false;
    /**
     * When true, userAuthentication reads credentials from the fields' tags instead of their text,
     * and login() calls the account-kit endpoint.
     */
    private boolean isLoginWithSms = false;
    private Dialog noInternetDialog;
    /**
     * Gates tryLogin for BRARADEX: false sends the attempt through loginMultiCompany, and true,
     * set once a company is chosen, goes straight to login. The login button resets it to false.
     */
    private boolean isMultiCompanySelected = false;
    private String TAG = "LoginFragment";
    private CountDownTimer countDownTimer;
    /**
     * Tracks whether networkChangeReceiver is registered, so it is registered at most once and
     * unregistered only when it is registered.
     */
    private boolean networkReceiverRegistered = false;
    private String SHOW_CUSTOM_DIALOG_TAG = "show_custom_dialog_tag";
    private AlertDialogFocusedButton logout_other_devices;
    /**
     * Receives navigation requests (sign up, help, all apps, network test); set by newInstance, or
     * by onAttach from the host activity when it is null.
     */
    private LoginListener loginListener;

    /**
     * The listener is kept in a field and not in the arguments Bundle, so a fragment the system
     * re-creates has none until onAttach supplies the activity.
     */
    public static LoginFragment newInstance(LoginListener listener) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setLoginListener(listener);
        return loginFragment;
    }

    /**
     * Resolves an implicit service intent to an explicit one. It returns null unless exactly one
     * service matches, so zero matches or two matches both give null. Otherwise it copies the
     * intent and sets the single match's package and class as its component.
     */
    public static Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent,
                                                               Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
        if ((resolveInfoList == null) || (resolveInfoList.size() != 1)) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so its observables outlive configuration
        // changes along with the fragment.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Mobile uses login_frag; TV and box use the YESNET layout for that client and the generic
        // TV layout otherwise. Later findViewById calls in initMobileView, initTvView and
        // initYesnetView rely on ids present in the layout picked here.
        if (Utils.isMobile())
            view = inflater.inflate(R.layout.login_frag, container, false);
        else
            view = inflater.inflate(Utils.isClient(Client.YESNET) ? R.layout.login_tv_fragment_yesnet :
                    R.layout.login_tv_fragment, container, false);

        ImageView bannerImageview;
        bannerImageview = view.findViewById(R.id.logo);

        username = view.findViewById(R.id.username_txt);
        password = view.findViewById(R.id.pwd_txt);
        server_address = view.findViewById(R.id.server_address);
        loginButton = view.findViewById(R.id.button_ok);
        login_background_image = view.findViewById(R.id.login_background_image);
        version_txt = view.findViewById(R.id.version_txt);
        application_model = view.findViewById(R.id.application_model);
        app_version_name_linear = view.findViewById(R.id.app_version_name_linear);

        // For TIBO on non-mobile devices the version label reads "MAC: <mac>    <versionName>"
        // followed by a device tag such as " -B-" on a box or " -S-" on a smart TV.
        if (Utils.isClient(Client.TIBO) && !Utils.isMobile()) {
            appVersion = view.findViewById(R.id.app_version);
            appVersion.setTextColor(Color.parseColor("#ffffff"));
            String mac_address = "MAC: " + Utils.getMacAddress();
            mac_address = mac_address + "    " + Global.package_info.versionName;
            if (Utils.isBox())
                mac_address += " -B-";
            else if (Utils.isMobile())
                mac_address += " -M-";
            else
                mac_address += " -S-";
            appVersion.setText(mac_address);
            appVersion.setVisibility(View.VISIBLE);
        }

        // A stored LOGO_URL equal to the "-" default means no custom logo, so the bundled banner
        // is shown. Otherwise Glide loads the URL with disk and memory caching off, so a new image
        // at the same URL is fetched, and the banner serves as error image. The catch handles
        // exceptions thrown while the request is set up.
        if (Utils.isClient(Client.YESNET)) {
            if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-"), "-"))
                bannerImageview.setImageResource(R.drawable.yesnet_banner);
            else {
                try {
                    String logoUrl = PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-");
                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.yesnet_banner)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    Glide.with(requireContext()).load(logoUrl).apply(requestOptions).into(bannerImageview);
                } catch (Exception e) {
                    bannerImageview.setImageResource(R.drawable.yesnet_banner);
                }
            }
        } else if (Utils.isClient(Client.TIBO) && Utils.isMobile()) {
            bannerImageview.setVisibility(View.INVISIBLE);
        } else if (Utils.isClient(Client.LINEATV) && Utils.isMobile()) {
            login_background_image.setAlpha(0.6f);
        } else {
            // Same logo rule as for YESNET, with the generic logo as fallback for clients not
            // matched above.
            if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-"), "-"))
                bannerImageview.setImageResource(R.drawable.logo_menu_mago);
            else {
                try {
                    String logoUrl = PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-");
                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.logo_menu_mago)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    Glide.with(requireContext()).load(logoUrl).apply(requestOptions).into(bannerImageview);
                } catch (Exception e) {
                    bannerImageview.setImageResource(R.drawable.logo_menu_mago);
                }
            }
        }

        is_visible = true;

        // The server field is shown only for BRARADEX. Its visibility later decides whether
        // userAuthentication and the preference writes use the typed text or Server.AppHost.
        if (!Utils.isClient(Client.BRARADEX))
            server_address.setVisibility(View.GONE);

        // On the keyboard's Done action the keyboard is hidden and focus moves to the login
        // button, so a remote or Enter key can press it next; other actions are left unhandled.
        server_address.setOnEditorActionListener((v, action, event) -> {
            boolean handled = false;
            if (action == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager in = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                loginButton.requestFocus();
                handled = true;
            }
            return handled;
        });

        button_guest = view.findViewById(R.id.button_guest);
        guest_layout = view.findViewById(R.id.guest_layout);

        // LINKVUE logs in by username alone: the password field is hidden, and userAuthentication
        // copies the username into mPassword.
        if (Utils.isClient(Client.LINKVUE)) {
            guest_layout.setVisibility(View.VISIBLE);
            password.setVisibility(View.GONE);
        }

        resetPassword = view.findViewById(R.id.reset_password);
        if (Utils.isClient(Client.YESNET)) {
            username.setTypeface(poppinsRegular);
            password.setTypeface(poppinsRegular);
            loginButton.setTypeface(poppinsRegular);
            resetPassword.setTypeface(poppinsRegular);
        } else {
            username.setTypeface(avenirMedium);
            password.setTypeface(avenirMedium);
            loginButton.setTypeface(avenirMedium);
        }

        // Failures here, such as a missing Wi-Fi service, are only printed so the rest of the
        // screen still builds.
        try {
            WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifi_lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Braradex WIFI");
            wifi_lock.setReferenceCounted(false);
            wifi_lock.acquire();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Appends the device tag for the app id; an id outside these three cases leaves the label
        // unchanged.
        switch (Utils.AppID) {
            case Constants.AppId._1_BOX:
                application_model.setText(" -B-");
                break;
            case Constants.AppId._2_MOBILE:
                application_model.setText(" -M-");
                break;
            case Constants.AppId._3_SMART_TV:
                application_model.setText(" -S-");
                break;
        }

        // Writing the system Wi-Fi sleep policy can throw when the app may not change system
        // settings, so disableWIFISleep catches and prints the exception.
        disableWIFISleep();

        // The device menu is fetched only after the async icon clear reports back through its
        // callback, so freshly fetched icons are not wiped by the clear.
        if (from_GCM) {
            ClearIconsAsyncTask clear_icons_async_task = new ClearIconsAsyncTask(result -> getDeviceMenu());
            clear_icons_async_task.execute();
        }

        // A saved TIBOUSERNAME takes priority over the encrypted username. A decrypted name of
        // "guest" is not shown, so a guest session does not pre-fill the field, and a decrypt
        // failure leaves it empty.
        try {
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.TIBOUSERNAME))
                username.setText(PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOUSERNAME, "-"));
            else if (PrefsHelper.getInstance().isSet(BraradexCacheKey.USERNAME_ENCRYPTED) &&
                    PrefsHelper.getInstance().isSet(BraradexCacheKey.LOCAL_ENCRYPTION_KEY)) {
                String encryptedUsername = PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED, "");
                String localEncryptionKey = PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "");
                String username_string = Encryption.Decrypt(encryptedUsername, localEncryptionKey);
                if (!utility.stringCompareIgnoreCase(username_string, "guest"))
                    username.setText(username_string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored password is pre-filled only while PASSWORD_CHANGED is absent; login success
        // paths delete that key.
        if (!PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_CHANGED)) {
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED) &&
                    PrefsHelper.getInstance().isSet(BraradexCacheKey.LOCAL_ENCRYPTION_KEY)) {
                try {
                    password.setText(Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The server field starts empty on every view creation, so userAuthentication falls back
        // to a stored or default server unless the user types one.
        server_address.setText("");

        // Login requires a valid username and a non-blank password. Hotel clients use loginHotel;
        // others reset to company 1 and clear isMultiCompanySelected, so BRARADEX asks the server
        // for the company list again.
        loginButton.setOnClickListener(view -> {
            if (validUsername(username.getText().toString().trim()) && !(password.getText().toString().trim().isEmpty())) {
                if (Utils.isClient(Client.HOSPITALITY)) {
                    loginHotel();
                } else {
                    Global.COMPANY_ID = 1;
                    PrefsHelper.getInstance().setCompanyId(Global.COMPANY_ID);
                    isMultiCompanySelected = false;
                    userAuthentication();
                }

                // On TIBO boxes the timezone request is fired alongside the login call; nothing
                // here waits for or reads its result.
                if (Utils.isClient(Client.TIBO) && Utils.isBox()) {
                    braradexViewModel.getTimezoneObservable();
                }
            } else {
                Utils.ToastMessage(getString(R.string.requireuserpass));
            }

        });

        // Guest login skips field validation, since userAuthentication substitutes the guest pair.
        button_guest.setOnClickListener(view -> {
            isGuestUser = true;
            userAuthentication();
        });

        // NPLAY sends users to the system settings screen; other clients open
        // ResetPasswordActivity as a new task.
        resetPassword.setOnClickListener(view -> {
            Intent intent;
            if (Utils.isClient(Client.NPLAY))
                intent = new Intent(Settings.ACTION_SETTINGS);
            else {
                intent = new Intent();
                intent.setClass(getActivity(), ResetPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        });

        version_txt.setText(String.format("%s%s", getString(R.string.version), Global.getPackageInfo().versionName));

        // customViewViala may start a login for VIALA before initView runs; initView then calls
        // initVariables, which can start its own automatic login.
        customViewViala();
        initView();
        return view;
    }

    /**
     * Builds the offline dialog, which shows only the progress area at first. A 30000 ms timer
     * ticking every 1000 ms logs about 30 ticks, then reveals the buttons and retries login if the
     * device is online, or shows the failure text. The returned dialog is kept in noInternetDialog
     * so userAuthentication and networkChangeReceiver can dismiss it.
     */
    public Dialog showNoInternetDialog() {
        final Dialog progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.no_internet_dialog);

        ConstraintLayout noInternetProgressLayout = progressDialog.findViewById(R.id.noInternetProgressLayout);
        noInternetProgressLayout.setVisibility(View.VISIBLE);

        LinearLayout noInternetButtonsLayout = progressDialog.findViewById(R.id.noInternetButtonsLayout);
        noInternetButtonsLayout.setVisibility(View.INVISIBLE);

        TextView dialogTitle = progressDialog.findViewById(R.id.dialogTitle);

        Button retryButton = progressDialog.findViewById(R.id.dialogRetryButton);
        retryButton.setText(R.string.retry);
        // Retry dismisses the dialog and reruns the full userAuthentication, so the server and
        // credentials are re-read from the fields.
        retryButton.setOnClickListener(v -> {
            progressDialog.dismiss();
            userAuthentication();
        });
        retryButton.requestFocus();

        Button okButton = progressDialog.findViewById(R.id.dialogPositiveButton);
        okButton.setText(R.string.check_settings);
        // Opens Wi-Fi settings with request code 123; onActivityResult then logs in if online or
        // shows this dialog again.
        okButton.setOnClickListener(v -> {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 123);
            progressDialog.dismiss();
        });
        // The last requestFocus wins, so "check settings" and not Retry holds focus; it is asked
        // again after show so the focus sticks once the window exists.
        okButton.requestFocus();

        Button cancelButton = progressDialog.findViewById(R.id.dialogNegativeButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> progressDialog.dismiss());


        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "Ticking: " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                dialogTitle.setText(R.string.retrying);
                dialogTitle.setVisibility(View.VISIBLE);
                noInternetProgressLayout.setVisibility(View.INVISIBLE);
                noInternetButtonsLayout.setVisibility(View.VISIBLE);
                isCountDownRunning = false;

                if (Utils.isOnline()) {
                    progressDialog.dismiss();
                    userAuthentication();
                } else
                    dialogTitle.setText(R.string.network_connection_failed);

            }
        };
        countDownTimer.start();

        isCountDownRunning = true;
        progressDialog.show();

        okButton.requestFocus();
        return progressDialog;
    }

    /**
     * The credentials receiver is registered as not exported, so only broadcasts from within this
     * app with the "credentials_filter" action reach it; onStop unregisters it, keeping the two
     * calls paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null)
            ContextCompat.registerReceiver(getActivity(), credentialsReceiver, new IntentFilter("credentials_filter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Open progress dialogs are dismissed so they do not outlive the paused screen; a field is
     * nulled only when its dialog was showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loginProgressDialog != null) {
            if (loginProgressDialog.isShowing()) {
                loginProgressDialog.dismiss();
                loginProgressDialog = null;
            }
        }

        if (logoutProgressDialog != null) {
            if (logoutProgressDialog.isShowing()) {
                logoutProgressDialog.dismiss();
                logoutProgressDialog = null;
            }
        }

        logout_other_devices = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Credentials left by SignUpFragment are copied in once, and then the static values are
        // blanked and the flag cleared so a later resume does not apply them again.
        if (SignUpFragment.signup_success) {
            if ((SignUpFragment.signup_username != null) && (SignUpFragment.signup_pass != null)) {
                SignUpFragment.signup_success = false;
                username.setText(SignUpFragment.signup_username);
                password.setText(SignUpFragment.signup_pass);
                SignUpFragment.signup_username = "";
                SignUpFragment.signup_pass = "";
            }
        }

        // A pending remote login starts at once; getLoginParameters reads the remote credentials
        // and deletes them when it builds fresh parameters.
        if (PrefsHelper.getInstance().isSet(BraradexCacheKey.REMOTE_LOGIN_USER)) {
            userAuthentication();
        }
    }

    /**
     * Mirrors onPause for the dialogs and also unregisters credentialsReceiver, matching the
     * registration in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (loginProgressDialog != null) {
            if (loginProgressDialog.isShowing()) {
                loginProgressDialog.dismiss();
                loginProgressDialog = null;
            }
        }

        if (logoutProgressDialog != null) {
            if (logoutProgressDialog.isShowing()) {
                logoutProgressDialog.dismiss();
                logoutProgressDialog = null;
            }
        }

        logout_other_devices = null;

        if (getActivity() != null)
            getActivity().unregisterReceiver(credentialsReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retries log in through this screen's view: they end with it.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // networkChangeReceiver unregisters itself after a reconnect, so the flag prevents
        // unregistering it a second time here.
        if (networkReceiverRegistered) {
            getActivity().unregisterReceiver(networkChangeReceiver);
            networkReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loginProgressDialog != null) {
            if (loginProgressDialog.isShowing()) {
                loginProgressDialog.dismiss();
                loginProgressDialog = null;
            }
        }

        if (logoutProgressDialog != null) {
            if (logoutProgressDialog.isShowing()) {
                logoutProgressDialog.dismiss();
                logoutProgressDialog = null;
            }
        }

        logout_other_devices = null;
    }

    /**
     * The cast requires the host to be MainActivity; any other host throws a ClassCastException
     * here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mainActivity = (MainActivity) context;
        // A login screen that the fragment manager brings back (rotation) had no newInstance.
        if (loginListener == null)
            loginListener = mainActivity;
    }

    /**
     * The background is reloaded for the new orientation after a configuration change, since
     * portrait and landscape use different images.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // currently checking the current orientation
        int currentOrientation = getResources().getConfiguration().orientation;
        // checking if orientation has changed to update the content of the menu
        if (newConfig.orientation != currentOrientation) {
            currentOrientation = newConfig.orientation;
            getResources().getConfiguration().orientation = currentOrientation;
        }
        setMenuBackgroundImage(getOrientation());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_help_icon) {
            loginListener.onHelpSelected();
        }
    }

    /**
     * Code 123 comes back from the Wi-Fi settings screen opened by the offline dialog; the network
     * state is checked again instead of trusting the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_SIGN_UP_REQUEST_CODE) {
            if (resultCode == 0)
                Toast.makeText(getContext(), getString(R.string.problem_occurred), Toast.LENGTH_LONG).show();
        } else if (requestCode == 123) {
            if (Utils.isOnline()) {
                userAuthentication();
            } else {
                noInternetDialog = showNoInternetDialog();
            }
        }
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Loads the orientation's background URL through the application-scoped Glide manager, with
     * full disk caching and the orientation's default image on error.
     */
    private void setMenuBackgroundImage(int orientation) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(Utils.getDefaultBackgroundImage(orientation));
        Glide.with(BraradexApplication.get()).setDefaultRequestOptions(requestOptions).
                load(Utils.getBackgroundImageUrl(orientation)).
                into(login_background_image);
    }

    /**
     * Listens for connectivity broadcasts and acts on the first one where NetworkUtility reports a
     * non-zero status. It cancels the countdown, closes the offline dialog, retries tryLogin with
     * freshly built parameters from the mUsername/mPassword kept by userAuthentication, and
     * unregisters itself so it fires once.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && (NetworkUtility.getConnectivityStatusString(context) != 0)) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (isCountDownRunning)
                    isCountDownRunning = false;
                noInternetDialog.dismiss();
                tryLogin(getLoginParameters(), mUsername, mPassword);
                getActivity().unregisterReceiver(networkChangeReceiver);
                networkReceiverRegistered = false;
            }
        }
    };

    /**
     * Writes the local encryption key preference, then tries an automatic login when stored
     * encrypted credentials or a saved TIBO username exist. It skips the attempt when
     * PASSWORD_CHANGED is set or the stored name is "guest". If decryption throws, the name stays
     * empty, which is not "guest", so the attempt still proceeds.
     */
    private void initVariables() {
        String username_unencrypted = "";

        PrefsHelper.getInstance().setValue(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "LOCAL_ENCRYPTION_KEY_PLACEHOLDER");

        if ((PrefsHelper.getInstance().isSet(BraradexCacheKey.USERNAME_ENCRYPTED) &&
                PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) ||
                PrefsHelper.getInstance().isSet(BraradexCacheKey.TIBOUSERNAME)) {

            try {
                username_unencrypted = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""),
                        PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }


            /* IF WE HAVE STORED CREDENTIALS TRY TO AUTOMATICALLY LOGIN */
            if (!PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_CHANGED) && (!(utility.stringCompareIgnoreCase(username_unencrypted, "guest")))) {
                // The box id is stored before the automatic login starts.
                PrefsHelper.getInstance().setValue(BraradexCacheKey.BOXID, Utils.getBoxId());

                if (Utils.isClient(Client.HOSPITALITY)) {
                    loginHotel();
                } else {
                    userAuthentication();
                }
            }
        }
    }

    /**
     * Moves focus into the username field so the keyboard or remote input starts there.
     */
    private void showKeyboard() {
        username.requestFocus();
        username.setFocusableInTouchMode(true);
    }

    private void disableWIFISleep() {
        try {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settles the server and credentials, then logs in. The server is the typed address when the
     * field is visible and otherwise Server.AppHost. Credentials come from the guest pair, the
     * view tags for SMS login, or the fields, with LINKVUE reusing the username as password.
     * Offline handling follows.
     */
    private void userAuthentication() {
        String server_set = "";

        if (server_address.getVisibility() == View.VISIBLE)
            server_set = server_address.getText().toString();
        else
            server_set = Server.AppHost;


        if (isGuestUser) {
            mUsername = "guest";
            mPassword = "guest";
        } else if (isLoginWithSms) {
            mUsername = username.getTag().toString();
            mPassword = password.getTag().toString();
        } else {
            mUsername = username.getText().toString().trim();
            mPassword = password.getText().toString();
        }

        if (Utils.isClient(Client.LINKVUE))
            mPassword = mUsername;

        if ((!(utility.stringCompareIgnoreCase(server_set, ""))) && (utility.MatchCase(server_set, URLregex)) || PrefsHelper.getInstance().isSet(BraradexCacheKey.SERVER) && !(utility.stringCompareIgnoreCase(server_set, PrefsHelper.getInstance().getString(BraradexCacheKey.SERVER, "")))) {
            // A real server change sets first_time_run, so getLoginParameters rebuilds the
            // parameters and processSuccessfulLogin wipes cached tables. The stored password and
            // the per-server encryption key are dropped as well.
            if (!(Server.AppHost.equals(server_set)) || (PrefsHelper.getInstance().isSet(BraradexCacheKey.SERVER) && !(utility.stringCompareIgnoreCase(server_set, PrefsHelper.getInstance().getString(BraradexCacheKey.SERVER, ""))))) {
                log.i("@@ u ndryshua server address");
                Global.first_time_run = true;

                if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                    PrefsHelper.getInstance().deleteKey(BraradexCacheKey.PASSWORD_ENCRYPTED);
                }

                if (PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                    PrefsHelper.getInstance().deleteKey(BraradexCacheKey.ENCRYPTION_KEY);
                }

                // An empty server here means the stored server differed from empty, so the app
                // returns to Server.currentServer and stores it.
                if ((utility.stringCompareIgnoreCase(server_set, ""))) {
                    Server.AppHost = Server.currentServer;
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, Server.currentServer);
                } else {
                    Server.AppHost = server_set;
                    Server.Log_Server = server_set;
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, server_set);
                }
            }
        } else {
            // With no valid new server and nothing stored, an empty entry falls back to the
            // current default server.
            if (utility.stringCompareIgnoreCase(server_set, "")) {
                Server.AppHost = Server.currentServer;
                PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, Server.AppHost);
            }
        }

        if (Utils.isOnline()) {
            tryLogin(getLoginParameters(), mUsername, mPassword);
        } else {
            // Any running countdown and open offline dialog are cleared first, so a repeated
            // attempt never stacks two timers or two dialogs.
            if (isCountDownRunning)
                countDownTimer.cancel();

            if (noInternetDialog != null && noInternetDialog.isShowing())
                noInternetDialog.dismiss();

            // Only TIBO boxes get the offline dialog and the reconnect receiver; other clients
            // return here without starting a login.
            if (Utils.isClient(Client.TIBO) && Utils.isBox()) {
                noInternetDialog = null;
                noInternetDialog = showNoInternetDialog();
                if (getActivity() != null && !networkReceiverRegistered) {
                    getActivity().registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    networkReceiverRegistered = true;
                }
            }
        }
    }

    /**
     * Returns the full parameter set when this is a first run, no encryption key is stored, or the
     * typed user differs from the stored one; otherwise it returns getAuthParameters. It first
     * decrypts the stored username with the local key; on failure the previous name stays empty
     * and counts as a different user.
     */
    private HashMap<String, String> getLoginParameters() {

        String prev_username_str = "";
        HashMap<String, String> params = null;

        if (PrefsHelper.getInstance().isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
            try {
                prev_username_str = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Global.first_time_run || !(PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) || !(utility.stringCompareIgnoreCase(mUsername, prev_username_str))) {

            // The saved credentials stand in only for their own user name, not for another one typed.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.TIBOUSERNAME) &&
                    utility.stringCompareIgnoreCase(mUsername, PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOUSERNAME, "-"))) {
                mUsername = PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOUSERNAME, "-");
                mPassword = PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOPASSWORD, "-");
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.TIBOUSERNAME);
            }

            // Remote-login credentials are read after the saved TIBO ones, so they win when both
            // exist, and they are deleted so each remote login is used once.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.REMOTE_LOGIN_USER)) {
                mUsername = PrefsHelper.getInstance().getString(BraradexCacheKey.REMOTE_LOGIN_USER, "");
                mPassword = PrefsHelper.getInstance().getString(BraradexCacheKey.REMOTE_LOGIN_PASS, "");
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.REMOTE_LOGIN_USER);
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.REMOTE_LOGIN_PASS);
            }

            // The old encryption key is discarded because the server issues a new one on this
            // login, and login() stores it.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.ENCRYPTION_KEY);
            }

            // Setting first_time_run makes processSuccessfulLogin reset the cached tables and
            // etags after this login.
            Global.first_time_run = true;
            String username = mUsername;
            String password = mPassword;
            long timestamp = System.currentTimeMillis();
            String timeZoneOffset = TimezoneUtil.getCurrentTimezoneOffset();
            String boxid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String v_name = Global.getPackageInfo().versionName;
            // Fields are joined as key=value pairs separated by semicolons, for example
            // "username=a;password=b;boxid=<android
            // id>;appid=<AppID>;timestamp=<ms>;mac_address=<mac>".
            String auth_string = "username=" + username + ";password=" + password + ";boxid=" + boxid + ";appid=" + Utils.AppID + ";timestamp=" + timestamp + ";mac_address=" + Utils.getMacAddress();

            // Smart TVs, YUVTV and TUTVNOW take the language from LocaleHelper and others from the
            // device default; getISO3Language gives three letters, such as "eng" for English.
            Locale current = Utils.isSmartTv() || Utils.isClient(Client.YUVTV) || Utils.isClient(Client.TUTVNOW) ? LocaleHelper.getLocale() : java.util.Locale.getDefault();
            String language_code = current.getISO3Language();

            params = new HashMap<>();
            params.put(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID));
            params.put("auth", auth_string);
            params.put("macaddress", Utils.getMacAddress());
            params.put("appid", Utils.AppID);
            params.put("appversion", v_name);
            // The SDK level is sent as a number string here, while getAuthParameters uses
            // Utils.getAndroidVersion for the same key.
            params.put("api_version", Build.VERSION.SDK_INT + "");
            params.put("language", language_code);
            params.put("ntype", Utils.getNetType());
            params.put("os", Global.operating_system);
            params.put("screensize", Global.screensize);
            params.put("devicebrand", Global.devicebrand);
            params.put("firmwareversion", Global.firmware_version);
            params.put("hdmi", String.valueOf(Utils.isHDMIPluggedIn()));
            params.put("device_timezone", timeZoneOffset);
            params.put("app_name", Global.applicationName);
            return params;

        } else {
            params = getAuthParameters(mUsername, mPassword);
        }

        return params;
    }

    /**
     * BRARADEX first asks which companies the credentials belong to. Status 300 carries the
     * company list: a single company is picked at once, while several open MultiCompanyDialog.
     * Either way userAuthentication runs again with isMultiCompanySelected set, so new parameters
     * carry the chosen COMPANY_ID and tryLogin goes straight to login. Any other success status
     * calls login with the original parameters.
     */
    private void loginMultiCompany(HashMap<String, String> loginParametes, String username, String password) {
        braradexViewModel.loginMultiCompany(username, password).observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                if (response.isSuccessful()) {
                    PrefsHelper.getInstance().deleteKey(BraradexCacheKey.PASSWORD_CHANGED);
                    if (response.status_code == 300) {
                        ArrayList<Company> companies = new ArrayList<>();
                        companies.clear();
                        for (LoginObject loginObject : response.response_object) {
                            companies.add(new Company(loginObject.id,
                                    loginObject.company_name,
                                    loginObject.new_encryption_key));
                        }
                        if (companies.size() == 1) {
                            Global.COMPANY_ID = companies.get(0).getId();
                            isMultiCompanySelected = true;
                            userAuthentication();
                        } else {
                            MultiCompanyDialog companyDialog = new MultiCompanyDialog();
                            companyDialog.setCompanies(companies, (view, position) -> {
                                Global.COMPANY_ID = companies.get(position).getId();
                                PrefsHelper.getInstance().setCompanyId(Global.COMPANY_ID);
                                // The chosen company's own encryption key is stored so the rerun
                                // login matches that company.
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.ENCRYPTION_KEY, companies.get(position).getNewEncryptionKey());
                                isMultiCompanySelected = true;
                                userAuthentication();
                            });
                            companyDialog.show(getFragmentManager(), "MultiCompanyDialog");
                        }
                    } else {
                        login(loginParametes, username, password);
                    }
                } else
                    Utils.ToastMessage(response.extra_data);
            }
        });
    }

    /**
     * The push token is sent on every attempt, apart from and whatever the result of the login.
     */
    private void tryLogin(HashMap<String, String> loginParametes, String username, String password) {
        sendFirebaseToken();
        if (Utils.isClient(Client.BRARADEX) && !isMultiCompanySelected)
            loginMultiCompany(loginParametes, username, password);
        else
            login(loginParametes, username, password);
    }

    /**
     * The request parameters are built at once, but the token is added and sent only in the
     * success callback; if fetching the instance id fails, nothing is sent.
     */
    private void sendFirebaseToken() {
        HashMap<String, String> params = MakeWebRequests.httpRequestParameters();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    params.put("google_app_id", instanceIdResult.getToken());
                    braradexViewModel.setFirebaseIdObservable(params);
                });
    }

    /**
     * Completes a login. On a first run it recreates the server, menu and layer tables and resets
     * every etag. It then saves the encrypted username and password under the local key, the
     * server and box id, drops DATAVERSION, updates the encryption key, and routes to the screen
     * for the client and device type.
     */
    private void processSuccessfulLogin(String username, String password, String encryptionKey) {
        if (Global.first_time_run) {
            Global.getDatabaseManager().deleteEntity(ServerObject.class.getSimpleName());
            Global.getDatabaseManager().deleteEntity(MenuObject.class.getSimpleName());
            Global.getDatabaseManager().deleteEntity(MenuObjectLayer.class.getSimpleName());

            Global.getDatabaseManager().addTable(new ServerObject());
            Global.getDatabaseManager().addTable(new MenuObject());
            Global.getDatabaseManager().addTable(new MenuObjectLayer());

            // An etag of "0" matches no server version, so the next request for each list
            // downloads it in full instead of trusting cached data.
            Global.vodListEtag = "0";
            Global.vodCategoriesEtag = "0";
            Global.vodSubtitlesEtag = "0";
            Global.vodMostwatchedEtag = "0";
            Global.vodMostratedEtag = "0";
            Global.vodSuggestionsEtag = "0";
            Global.categoryFilmsEtag = "0";
            Global.channelsListEtag = "0";
            Global.channelsGenreEtag = "0";
            Global.channelsFavoritesEtag = "0";
            Global.mainMenuEtag = "0";
            Global.settingsEtagAtMenu = "0";
            Global.settingsEtagAtLivetv = "0";
            Global.settingsEtagAtVod = "0";
            Global.upgradeEtag = "0";
        }

        try {
            PrefsHelper.getInstance().setValue(BraradexCacheKey.USERNAME_ENCRYPTED, Encryption.Encrypt(username, PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
            PrefsHelper.getInstance().setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(password, PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server saved is the typed one only while the field is visible; otherwise it is the
        // active Server.AppHost.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, server_address.getVisibility() == View.VISIBLE ? server_address.getText().toString().trim() : Server.AppHost);
        PrefsHelper.getInstance().deleteKey(BraradexCacheKey.DATAVERSION);

        PrefsHelper.getInstance().setValue(BraradexCacheKey.BOXID, Settings.Secure.getString(BraradexApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID));

        // The stored key is decrypted and compared case-insensitively with the one from the
        // server, and it is rewritten only when they differ; a decrypt failure is printed and the
        // key is left unchanged.
        if (PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
            String storedEncryptionKey = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTION_KEY, "");
            String localEncryptionKey = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "");
            String old_encryption_key = null;
            try {
                old_encryption_key = Encryption.Decrypt(storedEncryptionKey, localEncryptionKey);
                if (!old_encryption_key.equalsIgnoreCase(encryptionKey))
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(encryptionKey, PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                PrefsHelper.getInstance().setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(encryptionKey, PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Global.first_time_run)
            Global.first_time_run = false;

        // These flags tell the next screen to load its data from the server rather than local
        // storage; the back key in dispatchKeyEvent sets them the other way.
        if (Utils.isSmartTv() && !Utils.isClient(Client.YUVTV)) {
            MainActivity2SmartTv.force_remote = true;
            MainActivity2SmartTv.force_local = false;
        } else {
            DashboardActivity.force_remote = true;
            DashboardActivity.force_local = false;
        }
        is_visible = false;

        if (getActivity() != null)
            getActivity().finish();

        // After a push-triggered login the main screen is started in a cleared task, and the flag
        // is reset so the next login behaves normally.
        if (from_GCM) {
            Intent i = new Intent();

            if (Utils.isSmartTv() && !Utils.isClient(Client.YUVTV))
                i.setClass(getActivity(), MainActivity2SmartTv.class);
            else
                i.setClass(getActivity(), DashboardActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            from_GCM = false;
        }

        // Clients and device types map to activities in order. For example, YESNET on a box opens
        // MainActivity2SmartTv, and YUVTV on a smart TV that is neither box nor mobile matches no
        // branch. That case shows the invalid-installation toast and returns before starting
        // anything.
        Intent i = new Intent();

        if (Utils.isClient(Client.LINKVUE) || Utils.isClient(Client.PES)) {
            i.setClass(getActivity(), MainMenuLinkvue.class);
        } else if ((Utils.isSmartTv() || Utils.isBox()) && (Utils.isClient(Client.YESNET) || Utils.isClient(Client.TIBO))) {
            i.setClass(getActivity(), MainActivity2SmartTv.class);
        } else if (Utils.isSmartTv() && !Utils.isClient(Client.YUVTV)) {
            i.setClass(getActivity(), MainActivity2SmartTv.class);
        } else if (Utils.isBox() || Utils.isMobile()) {
            i.setClass(getActivity(), DashboardActivity.class);
        } else {
            Utils.ToastMessage(getString(R.string.invalid_installation));
            return;
        }

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        getActivity().finish();
    }

    /**
     * Not a Fragment override, so it runs only when the host forwards key events. Back sets
     * local-data flags and clears is_visible, and it is consumed by returning true. Down while the
     * login button has focus moves focus to reset password; every key except back is then passed
     * to the host's dispatchKeyEvent and its result returned.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (Utils.isSmartTv() && !Utils.isClient(Client.YUVTV)) {
                MainActivity2SmartTv.force_remote = false;
                MainActivity2SmartTv.force_local = true;
            } else {
                DashboardActivity.force_remote = false;
                DashboardActivity.force_local = true;
            }
            is_visible = false;
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (loginButton.isFocused())
                resetPassword.requestFocus();
        }
        return super.getActivity().dispatchKeyEvent(event);
    }

    /**
     * Fills both fields from the broadcast's "username" and "password" extras and starts a login;
     * a missing extra empties the matching field.
     */
    private BroadcastReceiver credentialsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            username.setText(intent.getStringExtra("username"));
            password.setText(intent.getStringExtra("password"));
            userAuthentication();
        }
    };

    /**
     * VIALA logs in by device MAC: it shows the MAC hint, hides the password, puts the MAC in the
     * username, keeps the soft keyboard hidden and starts a login at once.
     */
    private void customViewViala() {
        if (!Utils.isClient(Client.VIALA)) return;

        TextView macAddressHint = view.findViewById(R.id.macaddress_hint);
        macAddressHint.setVisibility(View.VISIBLE);
        password.setVisibility(View.GONE);
        username.setText(Utils.getMacAddress());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        loginButton.requestFocus();
        userAuthentication();
    }

    /**
     * Order matters: the background and focus are set and initVariables may start an automatic
     * login before the device-specific views get their listeners.
     */
    private void initView() {
        if (Utils.isClient(Client.YESNET))
            app_version_name_linear.setVisibility(View.GONE);
        setMenuBackgroundImage(getOrientation());
        showKeyboard();
        initVariables();
        if (Utils.isBox() || Utils.isSmartTv()) {
            if (Utils.isClient(Client.YESNET))
                initYesnetView();
            else
                initTvView();
        } else
            initMobileView();
    }

    /**
     * Mobile layouts only wire the sign-up link to the listener.
     */
    private void initMobileView() {
        final TextView signupTextView = view.findViewById(R.id.signup_text_view);

        signupTextView.setOnClickListener(view -> {
            loginListener.onSignUpSelected();
        });
    }

    /**
     * YESNET TV layout: icon clicks go to the listener, and each label turns blue-purple while its
     * icon has focus and white otherwise, so the remote's position stays visible.
     */
    private void initYesnetView() {
        final ImageView signupImageView = view.findViewById(R.id.signupImageView);
        final ImageView helpIconImageView = view.findViewById(R.id.login_help_icon);
        final ImageView loginIconImageView = view.findViewById(R.id.loginImageView);

        final TextView signupLabel = view.findViewById(R.id.signupLabel);
        final TextView loginLabel = view.findViewById(R.id.loginLabel);
        final TextView helpLabel = view.findViewById(R.id.helpLabel);

        signupImageView.setOnClickListener(view -> loginListener.onSignUpSelected());
        helpIconImageView.setOnClickListener(view -> loginListener.onHelpSelected());

        signupImageView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                signupLabel.setTextColor(getResources().getColor(R.color.blue_purple));
            else {
                signupLabel.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            }
        });

        loginIconImageView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                loginLabel.setTextColor(getResources().getColor(R.color.blue_purple));
            else {
                loginLabel.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            }
        });

        helpIconImageView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                helpLabel.setTextColor(getResources().getColor(R.color.blue_purple));
            else {
                helpLabel.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            }
        });
    }

    /**
     * Generic TV and box layout: sign-up goes to the listener. NPLAY hides sign-up and reset
     * password, PES hides apps and network test and uses the MAC as a fixed password, and GOTV
     * hides sign-up and reset password. Devices that are not boxes also lose the all-apps shortcut
     * and, except on NPLAY, the network test.
     */
    private void initTvView() {
        final TextView allAppsTextView = view.findViewById(R.id.all_apps_textview);
        final TextView networkTextView = view.findViewById(R.id.login_network_textview);
        final TextView helpTextView = view.findViewById(R.id.login_help_textview);

        final ImageView allAppsIcon = view.findViewById(R.id.login_all_apps);
        final ImageView networkTestIcon = view.findViewById(R.id.login_network_test);
        final ImageView helpIcon = view.findViewById(R.id.login_help_icon);
        final TextView signupTextView = view.findViewById(R.id.signup_text_view);

        signupTextView.setOnClickListener(view -> loginListener.onSignUpSelected());

        if (Utils.isClient(Client.NPLAY)) {
            view.findViewById(R.id.signup_text_view).setVisibility(View.GONE);
            // Making the hidden link unfocusable keeps D-pad navigation from landing on it.
            view.findViewById(R.id.signup_text_view).setFocusable(false);
            resetPassword.setVisibility(View.GONE);
        } else if (Utils.isClient(Client.PES)) {
            allAppsIcon.setVisibility(View.GONE);

            networkTextView.setVisibility(View.GONE);
            networkTestIcon.setVisibility(View.GONE);
            networkTextView.setVisibility(View.GONE);

            // With the icons before it gone, the help icon's start margin is zeroed so it sits at
            // the row's start.
            ConstraintLayout.LayoutParams helpIconParams = (ConstraintLayout.LayoutParams) helpIcon.getLayoutParams();
            helpIconParams.setMarginStart(0);
            helpIcon.setLayoutParams(helpIconParams);

            // The password field holds the MAC as plain visible text and cannot be edited.
            password.setText(Utils.getMacAddress());
            password.setInputType(InputType.TYPE_CLASS_TEXT);
            password.setEnabled(false);

            signupTextView.setVisibility(View.GONE);
        }
        //NO GOTV SIGN UP
        else if (Utils.isClient(Client.GOTV)) {
            signupTextView.setVisibility(View.GONE);
            resetPassword.setVisibility(View.GONE);
        }


        if (!Utils.isBox()) {
            if (!Utils.isClient(Client.NPLAY)) {
                networkTestIcon.setVisibility(View.GONE);
                networkTextView.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams helpIconParams = (ConstraintLayout.LayoutParams) helpIcon.getLayoutParams();
                helpIconParams.setMarginStart(0);
                helpIcon.setLayoutParams(helpIconParams);
            } else {
                // On NPLAY the network icon stays and becomes the first visible icon, so its start
                // margin is zeroed instead.
                ConstraintLayout.LayoutParams helpIconParams = (ConstraintLayout.LayoutParams) networkTestIcon.getLayoutParams();
                helpIconParams.setMarginStart(0);
                networkTestIcon.setLayoutParams(helpIconParams);
            }

            allAppsTextView.setVisibility(View.GONE);
            allAppsIcon.setVisibility(View.GONE);
        }

        // Hotel view changes come before the QR code, so the hotel layout is in place before the
        // QR area is shown or hidden.
        if (Utils.isClient(Client.HOSPITALITY))
            customizeHotelLoginView();
        showQrCode();

        // Each icon swaps to its selected drawable while focused, as the remote's focus marker.
        allAppsIcon.setOnFocusChangeListener((v, hasFocus) -> allAppsIcon.setImageDrawable(getResources().getDrawable(hasFocus ? R.drawable.icon_apps_selected : R.drawable.icon_apps)));
        networkTestIcon.setOnFocusChangeListener((v, hasFocus) -> networkTestIcon.setImageDrawable(getResources().getDrawable(hasFocus ? R.drawable.icon_network_selected : R.drawable.icon_net_test)));
        helpIcon.setOnFocusChangeListener((v, hasFocus) -> helpIcon.setImageDrawable(getResources().getDrawable(hasFocus ? R.drawable.icon_info_selected : R.drawable.icon_info)));
        allAppsIcon.setOnClickListener(view -> {
            loginListener.onAllAppsSelected();
        });
        helpIcon.setOnClickListener(view -> {
            loginListener.onHelpSelected();
        });
        // NPLAY uses this icon to open system settings; other clients get the app's own network
        // test through the listener.
        networkTestIcon.setOnClickListener(view -> {
            if (Utils.isClient(Client.NPLAY))
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            else
                loginListener.onNetworkTestSelected();
        });
    }

    /**
     * When QR login is available, the push token becomes QR data through RetrofitHelper and is
     * drawn as a square of four fifths of the screen height, for example 864 px on a 1080 px
     * screen. The listener is bound to the activity, so Android removes it when the activity
     * stops.
     */
    private void showQrCode() {
        final LinearLayout qrCodeLinear = view.findViewById(R.id.qr_code_linear);
        final ImageView qrCodeImageView = view.findViewById(R.id.qr_code_image);

        if (Utils.isLoginWithQrCodeAvailable()) {
            qrCodeLinear.setVisibility(View.VISIBLE);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(requireActivity(), instanceIdResult -> {
                        String data = RetrofitHelper.get().getQRCodeData(instanceIdResult.getToken());
                        QRGEncoder encoder = new QRGEncoder(data, null, "TEXT_TYPE", Global.screenHeight * 4 / 5);

                        encoder.setColorBlack(Color.BLACK);
                        encoder.setColorWhite(Color.WHITE);
                        try {
                            Bitmap bitmap = encoder.getBitmap();
                            qrCodeImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            qrCodeLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Hotel login sends the room number and field password through getAuthParameters. On success
     * it stores the server, the encrypted key and the company id from the first response object,
     * then calls processSuccessfulLogin. On failure it toasts and logs the error with a blank
     * password.
     */
    private void loginHotel() {
        final String username = this.username.getText().toString().trim();
        String password = this.password.getText().toString().trim();

        // Observed with the fragment as owner, unlike login(), which uses the view's lifecycle
        // owner.
        braradexViewModel.loginHotel(getAuthParameters(username, password)).observe(this, response -> {
            if (response != null) {
                if (response.isSuccessful()) {
                    PrefsHelper.getInstance().deleteKey(BraradexCacheKey.PASSWORD_CHANGED);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, Server.AppHost);
                    try {
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(response.response_object.get(0).encryption_key, PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Global.COMPANY_ID = response.response_object.get(0).company_id;
                    PrefsHelper.getInstance().setCompanyId(Global.COMPANY_ID);
                    processSuccessfulLogin(username, password, response.response_object.get(0).encryption_key);
                } else {
                    Utils.ToastMessage(response.extra_data);
                    // the password is not sent to the error log
                    SendAnalyticsLogs.logLoginErrors(username, "", response.error_description, response.status_code);
                }
            }
        });
    }

    /**
     * When the device MAC differs from the value Utils.getPassword returns, the stored password
     * and encryption key are dropped and the user is told the MAC changed. The form then asks for
     * a room number, uses the MAC as a fixed password and hides reset, shortcut and sign-up
     * controls.
     */
    private void customizeHotelLoginView() {
        if (!Utils.getMacAddress().equals(Utils.getPassword())) {
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.PASSWORD_ENCRYPTED);
            }

            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                PrefsHelper.getInstance().deleteKey(BraradexCacheKey.ENCRYPTION_KEY);
            }

            Toast.makeText(getContext(), getResources().getString(R.string.mac_address_is_changed), Toast.LENGTH_LONG).show();
        }
        username.setHint("Room Number");
        password.setText(Utils.getMacAddress());
        password.setInputType(InputType.TYPE_CLASS_TEXT);
        password.setEnabled(false);
        resetPassword.setVisibility(View.GONE);

        view.findViewById(R.id.shortcut_linear).setVisibility(View.GONE);
        view.findViewById(R.id.signup_text_view).setVisibility(View.GONE);
    }

    /**
     * Asks the user to check automatic time and opens date settings with request code 0, which
     * onActivityResult does not act on. Cancel closes the dialog and any showing login progress
     * dialog.
     */
    private void sendToSettingsDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.CustomAlertDialogStyle))
                .setTitle(R.string.settings)
                .setMessage(R.string.check_auto_time)
                .setPositiveButton(R.string.ok1, (dialog, id) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0))
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    dialog.cancel();
                    if (loginProgressDialog != null) {
                        if (loginProgressDialog.isShowing()) {
                            loginProgressDialog.dismiss();
                            loginProgressDialog = null;
                        }
                    }
                }).show();
    }

    /**
     * Every emission, success or not, opens AuthSmsActivity for this username; its result returns
     * through onActivityResult under SMS_SIGN_UP_REQUEST_CODE.
     */
    private void getSmsCode(String username) {
        braradexViewModel.getSmsCodeObservable(username).observe(this, response -> {
            Intent smsIntent = new Intent(getContext(), AuthSmsActivity.class);
            smsIntent.putExtra("username", username);
            startActivityForResult(smsIntent, SMS_SIGN_UP_REQUEST_CODE);
        });
    }

    /**
     * Shows a cancelable progress dialog, then posts to the SMS or normal endpoint. Status 200
     * with data stores the new key, drops the saved TIBO username and completes the login. Above
     * 300 with a message, 705 offers to log out other devices, 703 on YESNET asks for an SMS code,
     * and others toast and log the error. Other results only close the dialog.
     */
    private void login(HashMap<String, String> loginParametes, String username, String password) {
        loginProgressDialog = new ProgressDialog(mContext);
        loginProgressDialog.setMessage(getString(R.string.verifying));
        loginProgressDialog.setIndeterminate(true);
        loginProgressDialog.setCancelable(true);
        if (loginProgressDialog != null && !(loginProgressDialog.isShowing()))
            loginProgressDialog.show();

        String apiEndPoint = isLoginWithSms ? "apiv2/credentials/login_account_kit" : "apiv2/credentials/login";

        braradexViewModel.loginObservable(apiEndPoint, loginParametes).observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                if (response.isSuccessful()) {
                    PrefsHelper.getInstance().deleteKey(BraradexCacheKey.PASSWORD_CHANGED);
                    if (response.status_code == 200 && response.response_object.size() > 0) {
                        try {
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(response.response_object.get(0).encryption_key, PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PrefsHelper.getInstance().deleteKey(BraradexCacheKey.TIBOUSERNAME);
                        processSuccessfulLogin(username, password, response.response_object.get(0).encryption_key);

                    } else if (response.status_code > 300 && !response.extra_data.equalsIgnoreCase("")) {
                        if (response.status_code == 705) {
                            showLogOutDevicesDialog(response.extra_data);
                        } else if (Utils.isClient(Client.YESNET) && response.status_code == 703) {
                            getSmsCode(username);
                        } else {
                            Utils.ToastMessage(response.extra_data);
                            // the password is not sent to the error log
                            SendAnalyticsLogs.logLoginErrors(username, "", response.error_description, response.status_code);
                        }
                    }

                } else
                    Utils.ToastMessage(response.extra_data);
            }
            // The progress dialog closes after every emission, including a null one, so a failed
            // call does not leave the screen blocked.
            if (loginProgressDialog != null) {
                if (loginProgressDialog.isShowing()) {
                    loginProgressDialog.dismiss();
                    loginProgressDialog = null;
                }
            }
        });
    }

    /**
     * Builds the yes/no dialog fragment for logging out other devices and observes its view model.
     * The view model is scoped to the activity with a factory built from the same DialogData, so
     * the dialog and this fragment share its pressed-button value.
     */
    private void setupCustomDialog() {
        fragment = new CustomTiboDialogK(mainActivity);
        DialogData dialogData = new DialogData("", getString(R.string.logout_other_devices_dialog_title), "", getString(R.string.no), Utils.CustomDialogActions.CANCEL, getString(R.string.yes), Utils.CustomDialogActions.LOGIN);
        Bundle args = new Bundle();
        args.putParcelable(Utils.DIALOG_DATA_KEY, dialogData);
        fragment.setArguments(args);

        CustomTiboDialogViewModelFactory factory = new CustomTiboDialogViewModelFactory(dialogData);
        CustomTiboDialogViewModel viewModel = ViewModelProviders.of(mainActivity, factory).get(CustomTiboDialogViewModel.class);
        viewModel.getPressedButton().observe(this, this::dialogButtonPress);
    }

    /**
     * LOGIN runs the other-device logout, CANCEL closes the dialog, and a null action does neither
     * but is still logged.
     */
    private void dialogButtonPress(final Utils.CustomDialogActions action) {
        if (action != null && action.equals(Utils.CustomDialogActions.LOGIN))
            logOutOtherDevices();
        else if (action != null && action.equals(Utils.CustomDialogActions.CANCEL)) {
            fragment.getDialog().cancel();
        }
        log.i(TAG + "buttonpressed " + action);
    }

    /**
     * TIBO shows a fixed message whose OK only closes the dialog. Other clients show the server's
     * message, where Yes logs out other devices and retries, and the dialog can't be cancelled by
     * back or outside taps.
     */
    private void showLogOutDevicesDialog(String message) {
        logout_other_devices = new AlertDialogFocusedButton(getActivity());
        if (Utils.isClient(Client.TIBO)) {
            logout_other_devices.setTitle(getString(R.string.logout_other_devices_dialog_title))
                    .setMessage(getString(R.string.logout_other_devices))
                    .setPositiveButton(getResources().getString(R.string.str_OK), (dialog, which) -> {

                    })
                    .setCancelable(true);

            AlertDialog alert = logout_other_devices.create();
            alert.show();
            // The button exists only after show(), so the colours are set afterwards.
            Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tibo_jeshile));
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightBlackText));
        } else {
            logout_other_devices.setMessage(message)
                    .setTitle(R.string.logout_other_devices_dialog_title)
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> logOutOtherDevices())
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Builds the parameter set for a user whose encryption key is already stored, with the auth
     * value from Utils.getAuth. It has the same keys as the fresh set in getLoginParameters, but
     * its version and language come from Utils helpers.
     */
    private HashMap<String, String> getAuthParameters(String username, String password) {

        HashMap<String, String> params = new HashMap<>();
        params.put(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID));
        params.put("auth", Utils.getAuth(username, password));
        params.put("macaddress", Utils.getMacAddress());
        params.put("appid", Utils.AppID);
        params.put("appversion", Global.getPackageInfo().versionName);
        params.put("api_version", Utils.getAndroidVersion());
        params.put("language", Utils.getLanguage(mContext));
        params.put("ntype", Utils.getNetType());
        params.put("os", Global.operating_system);
        params.put("screensize", Global.screensize);
        params.put("devicebrand", Global.devicebrand);
        params.put("firmwareversion", Global.firmware_version);
        params.put("hdmi", String.valueOf(Utils.isHDMIPluggedIn()));
        params.put("device_timezone", TimezoneUtil.getCurrentTimezoneOffset());
        params.put("app_name", Global.applicationName);

        return params;
    }

    /**
     * Replaces the stored menu rows in one transaction, logs how long the fetch took and deletes
     * each item's cached icon file by its URL filename. If the response held items it then clears
     * all preferences. Both success and error paths end by saving the typed username, password and
     * server as the keys onCreateView reads to pre-fill the form.
     */
    private void getDeviceMenu() {
        long pageLoadStartTime = System.currentTimeMillis();
        braradexViewModel.getDeviceMenuObservable().observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.status_code < 300) {
                        if (response.response_object.size() > 0) {
                            Global.getDatabaseManager().deleteEntity(MenuObject.class.getSimpleName());
                            Global.getDatabaseManager().startTransaction();
                            for (MenuObject object : response.response_object) {
                                Global.getDatabaseManager().insertRecord(object);
                            }
                            Global.getDatabaseManager().endTransaction();
                            long pageLoadTime = System.currentTimeMillis();
                            SendAnalyticsLogs.logMainMenuLoadingTime(pageLoadStartTime, pageLoadTime);
                            for (MenuObject item : response.response_object) {
                                String filename = Utils.getFilenameFromUrl(item.icon);
                                getActivity().deleteFile(filename);
                            }
                        }
                    }
                    if (response.status_code < 300) {
                        if (response.response_object.size() > 0) {
                            // clearAll runs before the writes below, so the credentials and server
                            // written next are among the few keys left.
                            PrefsHelper.getInstance().clearAll();
                        }
                    }
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.TIBOUSERNAME, username.getText().toString().trim());
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.TIBOPASSWORD, password.getText().toString().trim());
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, server_address.getVisibility() == View.VISIBLE ? server_address.getText().toString().trim() : Server.AppHost);

                } else {
                    Utils.ToastMessage(response.extra_data);
                    PrefsHelper.getInstance().clearAll();
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.TIBOUSERNAME, username.getText().toString().trim());
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.TIBOPASSWORD, password.getText().toString().trim());
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.SERVER, server_address.getVisibility() == View.VISIBLE ? server_address.getText().toString().trim() : Server.AppHost);
                }
            }
        });
    }

    /**
     * Logs out the account's other sessions with the typed credentials, or with pending
     * remote-login ones when present. A 200 response reruns userAuthentication to retry the
     * blocked login; any other result is toasted, and the progress dialog closes after every
     * emission.
     */
    private void logOutOtherDevices() {
        logoutProgressDialog = new ProgressDialog(mainActivity);
        logoutProgressDialog.setMessage(getString(R.string.loggingoutotherdevices));
        logoutProgressDialog.setIndeterminate(true);
        logoutProgressDialog.setCancelable(false);

        if (logoutProgressDialog != null && !(logoutProgressDialog.isShowing()))
            logoutProgressDialog.show();
        String username, pass;

        // Concatenating with "" turns the field's Editable into a String.
        username = "" + this.username.getText();
        pass = password.getText().toString();

        if (PrefsHelper.getInstance().isSet(BraradexCacheKey.REMOTE_LOGIN_USER)) {
            username = PrefsHelper.getInstance().getString(BraradexCacheKey.REMOTE_LOGIN_USER, "");
            pass = PrefsHelper.getInstance().getString(BraradexCacheKey.REMOTE_LOGIN_PASS, "");
        }

        String auth = Utils.getAuth(username, pass);

        HashMap<String, String> params = RetrofitHelper.get().httpRequestParameters(auth);

        braradexViewModel.logoutOtherDevicesObservable(params).observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.status_code == 200)
                        userAuthentication();
                    else
                        Utils.ToastMessage(response.extra_data);
                } else
                    Utils.ToastMessage(response.extra_data);
            }

            if (logoutProgressDialog != null) {
                if (logoutProgressDialog.isShowing()) {
                    logoutProgressDialog.dismiss();
                    logoutProgressDialog = null;
                }
            }
        });
    }

    /**
     * Any non-empty name passes, except for PES, which needs three dash-separated parts: letter
     * plus digits, digits, digits. "A12-345-6" passes, "12-345-6" fails on its first character and
     * "A1-2-" fails because split drops the trailing empty part, leaving two. Empty input fails
     * silently.
     */
    private boolean validUsername(String text) {
        boolean valid = true;
        if (Utils.isClient(Client.PES) && !text.trim().isEmpty()) {
            String[] values = text.trim().split("-");

            if (values.length == 3) {
                valid = validUsernameCharNumber(values[0]) && validUsernameNumber(values[1]) && validUsernameNumber(values[2]);
            } else {
                Toast.makeText(getContext(), getString(R.string.pes_validate_username), Toast.LENGTH_LONG).show();
                return false;
            }
        } else
            valid = !text.isEmpty();

        return valid;
    }

    /**
     * Checks a leading letter and then digits; "A" alone fails with no toast because the digit
     * check gets an empty string.
     */
    private boolean validUsernameCharNumber(String text) {
        if (text.isEmpty())
            return false;
        char[] first = text.substring(0, 1).toCharArray();
        if (!Character.isLetter(first[0])) {
            Toast.makeText(getContext(), getString(R.string.pes_validate_username), Toast.LENGTH_LONG).show();
            return false;
        }
        return validUsernameNumber(text.substring(1));
    }

    /**
     * An empty string is rejected without a toast; a non-digit shows the PES format toast.
     */
    private boolean validUsernameNumber(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 0) return false;
        for (char ch : chars) {
            if (!Character.isDigit(ch)) {
                Toast.makeText(getContext(), getString(R.string.pes_validate_username), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * For GOTV the MAC becomes a fixed username and the password comes from TIBOPASSWORD, falling
     * back to the MAC when only the "-" default is found.
     */
    private void initGoTvLoginScreen() {
        if (Utils.isClient(Client.GOTV)) {

            String macAddress = Utils.getMacAddress();
            username.setText(macAddress);
            username.setEnabled(false);

            mPassword = PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOPASSWORD, "-");
            mPassword = !mPassword.equals("-") ? mPassword : macAddress;
            password.setText(mPassword);

            password.requestFocus();
        }
    }

    /**
     * Reads the current resource orientation, which onConfigurationChanged updates before the
     * background is reloaded.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }
}
