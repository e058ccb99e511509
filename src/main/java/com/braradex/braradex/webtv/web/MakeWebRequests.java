/*
 * Sends this app's requests to its server and downloads the files it needs: the VOD list, movie
 * resume positions, subtitles, images and other files, and upgrade APKs. httpRequestParameters
 * builds the shared parameter map of device details plus an encrypted credential token. getVod and
 * setMovieToResume send that map to the server. getUpgradeDetails asks for upgrade details through
 * Retrofit and passes the first returned location to downloadApk, which saves the APK and hands it
 * to installApk. Shared static state is sub_number, set by getVod, and Global.vodListEtag, which
 * getVod writes after a good list response.
 */
package com.braradex.braradex.webtv.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braradex.braradex.webtv.database.objects.CatchUpObject;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.CountryObject;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.LoginObject;
import com.braradex.braradex.webtv.database.objects.LogoutOject;
import com.braradex.braradex.webtv.database.objects.ResumeMovieObject;
import com.braradex.braradex.webtv.database.objects.ScheduleEpgInfo;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.SystemUpgradeObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.database.objects.VODObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.TimezoneUtil;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static members, so callers use it without an instance and every caller shares its
 * fields.
 */
public class MakeWebRequests {
    /**
     * Package-visible static holders, one for each payload type, so the same objects are seen by
     * every class in this package.
     */
    static ServerResponseObject<LoginObject> json = new ServerResponseObject<>();
    static ServerResponseObject<LogoutOject> logoutJson = new ServerResponseObject<>();
    static ServerResponseObject<CountryObject> portalJson = new ServerResponseObject<>();
    static ServerResponseObject<String> googleAppIdJson = new ServerResponseObject<>();
    static ServerResponseObject<TVChannelObject> channelJson = new ServerResponseObject<>();
    static ServerResponseObject<ChannelCategoryObject> genreJson = new ServerResponseObject<>();
    static ServerResponseObject<EpgObject> epgJson = new ServerResponseObject<>();
    static ServerResponseObject<String> favoriteChannelJson = new ServerResponseObject<>();
    static ServerResponseObject<ScheduleEpgInfo> programInfoJson = new ServerResponseObject<>();
    static ServerResponseObject<CatchUpObject> catchupEpgJson = new ServerResponseObject<>();

    private static Context mContext;
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes, that is 2 MiB.
     */
    private static final int CACHE_SIZE_BYTES = 1024 * 1024 * 2;
    /**
     * Holds the sub_number from the latest getVod call; each call overwrites it.
     */
    private static int sub_number;
    /** One thread for every subtitle download, not a new one for each. */
    private static final Executor SUBTITLE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Blocks the calling thread because executeForJSONObject is synchronous, so it must not run on
     * Android's main thread. Its only lasting effect is updating Global.vodListEtag.
     */
    public static void getVod(final Context context, int sub_number){
        long start = System.currentTimeMillis();
        MakeWebRequests.sub_number = sub_number;
        HashMap<String, String> map = httpRequestParameters();
        String auth = "";
        try {
            // HashMap.toString gives "{key=value, ...}" in no fixed key order, and URL-encoding
            // makes it fit in a header. If encoding throws, auth stays "".
            auth = URLEncoder.encode(map.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // For sub_number 5 the path is "/apiv2/vod/list/5". A max-age of 0 makes any cached copy
        // stale, so the response comes from the server or is revalidated with it.
        final ANResponse response = AndroidNetworking.get(Server.AppHost + "/apiv2/vod/list" + "/" + sub_number)
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                .addHeaders("auth", auth)
                .setTag("VodAllMovies")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(0, TimeUnit.SECONDS)
                .build()
                .executeForJSONObject();

        if (response.isSuccess()) {
            response.getOkHttpResponse().cacheResponse();
            Type vodType = new TypeToken<ServerResponseObject<VODObject>>() {
            }.getType();
            GsonBuilder builder = new GsonBuilder();
            // Gson reads the JSON text into a ServerResponseObject whose response_object holds
            // VODObject items.
            ServerResponseObject json = builder.create().fromJson(String.valueOf(response.getResult()), vodType);
            // The etag is kept only for a status below 300 with at least one item. An empty list
            // or an error leaves the previous Global.vodListEtag in place.
            if(json.status_code < 300 && json.response_object.size() > 0) {
                Global.vodListEtag = response.getOkHttpResponse().header("etag");
            }

        }

    }

    /**
     * Sends asynchronously and returns at once. The (int) cast drops the upper bits, so a position
     * above Integer.MAX_VALUE (2,147,483,647) wraps to a different number.
     */
    public static void setMovieToResume(String id, long position){
        HashMap<String, String> map = httpRequestParameters();
        map.put("vod_id", "" + id);
        map.put("resume_position", "" + (int) position);

        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/resume_movie")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                .addBodyParameter(map)
                .addBodyParameter("vod_id",id)
                .setTag("MovieToResume")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Turns the JSON reply into a ServerResponseObject of ResumeMovieObject.
                        Type serverResponseType = new TypeToken<ServerResponseObject<ResumeMovieObject>>() {
                        }.getType();
                        GsonBuilder builder = new GsonBuilder();
                        final ServerResponseObject serverResponseObject = builder.create().fromJson(String.valueOf(response), serverResponseType);
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Names the file after the last path segment, with every ".zip" changed to ".srt". A URL
     * ending "/subs/en.zip" saves to "en.srt" in the files folder. Only the name changes; the
     * bytes are stored as received. SUBTITLE_EXECUTOR runs these downloads one at a time, in
     * order.
     */
    public static void getSubtitleFileFromUrl(String urlToDownload, Context context) {
        String fName = urlToDownload.substring(urlToDownload.lastIndexOf('/') + 1);
        fName = fName.replace(".zip", ".srt");
        AndroidNetworking.download(urlToDownload, context.getFilesDir().getAbsolutePath(), fName)
                .setTag("downloadSubtitleFileFromUrl")
                .setPriority(Priority.HIGH)
                .setExecutor(SUBTITLE_EXECUTOR)
                .build()
                .setDownloadProgressListener((downloadedBytes, totalBytes) -> {

                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Replaces spaces with %20 before taking the name, so "img/my logo.png" is saved as
     * "my%20logo.png". If a file with that name already exists, it returns without any request. A
     * file changed on the server under the same name is therefore not fetched again.
     */
    public static void getPermanentFile(final String urlToDownload, boolean check, Context context) {
        String escapedUrl = urlToDownload.replace(" ", "%20");
        final String fName = escapedUrl.substring(escapedUrl.lastIndexOf('/') + 1);
        final File folder = new File(context.getFilesDir().getAbsolutePath(), fName);
        if(folder.exists()) {
            return;
        }

        AndroidNetworking.download(escapedUrl, context.getFilesDir().getAbsolutePath(), fName)
                .setTag("downloadImageFromUrl")
                .setPriority(Priority.HIGH)
                .build()
                .setDownloadProgressListener((downloadedBytes, totalBytes) -> {

                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Blocks until the download ends, so it must run off the main thread. It does not check for an
     * existing file, so each call writes the file again. A max-age of 86400 seconds lets a cached
     * copy up to one day old serve the request.
     */
    public static void getPermanentFileSync( String urlToDownload, boolean check, Context context) {
        String escapedUrl = urlToDownload.replace(" ", "%20");

        final String fName = escapedUrl.substring(escapedUrl.lastIndexOf('/') + 1);

        AndroidNetworking.download(escapedUrl, context.getFilesDir().getAbsolutePath(), fName)
                .setTag("downloadImageFromUrl")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400,TimeUnit.SECONDS)
                .build()
                .executeForDownload();

    }

    /**
     * With no argument the token timestamp is the current time in milliseconds, and with one it is
     * posted[0]. A null first element throws NullPointerException on unboxing, before the try
     * block below.
     */
    public static HashMap<String, String> httpRequestParameters(Long... posted) {
        long time = System.currentTimeMillis();
        if ( posted != null && posted.length != 0 )
            time = posted[0];

        HashMap<String, String> map = new HashMap<>();
        String auth;
        String version_name = "";
        // Computed outside the try, so an exception here reaches the caller instead of giving a
        // partial map.
        String timezone =  TimezoneUtil.getCurrentTimezoneOffset();

        try{

            try {
                // If the package info is null, the app version is sent as "".
                version_name = Global.getPackageInfo().versionName;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            String password = "";
            String username = "";
            // Each credential is decrypted with the locally stored key and stays "" if it was
            // never saved.
            if(PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                password = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
            }

            if(PrefsHelper.getInstance().isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                username = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
            }

            if(PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                try {
                    String encryptionKey = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTION_KEY, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
                    // Token text is
                    // "username=...;password=...;boxid=...;appid=...;timestamp=...;mac_address=...".
                    // It is encrypted with the decrypted ENCRYPTION_KEY. The timestamp makes each
                    // token differ from the one before.
                    auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + PrefsHelper.getInstance().getString(BraradexCacheKey.BOXID, "") + ";appid=" + Utils.AppID + ";timestamp=" + time + ";mac_address=" + Utils.getMacAddress(), encryptionKey);
                }catch (Exception e){
                    // no auth rather than the credentials in clear text
                    auth = "";
                    e.printStackTrace();
                }
            } else {
                // no key to encrypt the credentials with: no auth rather than them in clear text
                auth = "";
            }


            // If any getter below throws, the outer catch returns the map as filled so far. A
            // throw from Utils.getMacAddress at "macaddress" leaves only the company id and auth.
            map.put(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID));
            map.put("auth", auth);
            map.put("macaddress", Utils.getMacAddress());
            map.put("appid", Utils.AppID);
            map.put("appversion", version_name);
            map.put("api_version", "" + Build.VERSION.SDK_INT);
            // Three-letter ISO 639-2 code, for example "eng" for English.
            map.put("language", Locale.getDefault().getISO3Language());
            map.put("ntype", Utils.getNetType());
            map.put("os", Global.operating_system);
            map.put("screensize", Global.screensize);
            map.put("devicebrand", Global.devicebrand);
            map.put("firmwareversion", Global.firmware_version);
            map.put("hdmi", String.valueOf(Global.hdmi));
            map.put("device_timezone", timezone);
            map.put("app_name", Global.applicationName);
        } catch (Exception e){
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Runs the GET through the shared Volley request queue and returns at once. Saving and
     * installing happen later in the response callback.
     */
    public static void downloadApk(final Context context, String url, final String fileName){
        // The app's own cache folder: no other app can write there, so none can swap the APK
        // before the installer reads it.
        final String final_path = context.getCacheDir().getPath();

        // Fetch the APK bytes, save them and start the installer.
        InputStreamVolleyRequest apkRequest = new InputStreamVolleyRequest(Request.Method.GET, url, response -> {
            // A null body does nothing: no file, no toast and no install.
            if (response!=null) {
                try {
                    // try-with-resources closes the stream before installApk runs, so the
                    // installer sees the whole file. An older file with the same name is
                    // overwritten.
                    try (FileOutputStream outputStream = new FileOutputStream(final_path + "/" + fileName)) {
                        outputStream.write(response);
                    }
                    Toast.makeText(context, "Download complete.", Toast.LENGTH_LONG).show();
                    // Reached only if the write succeeded; a failed write shows "Update failed."
                    // instead.
                    installApk(context, final_path + "/" + fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Update failed.", Toast.LENGTH_LONG).show();
                }
            }
        }
                , error -> error.printStackTrace()
                , null);

        RequestQueueSingleton.getInstance().addToRequestQueue(apkRequest);

    }

    /**
     * Opens the system package installer on the file at path.
     */
    private static void installApk(Context context, String path){
        Uri uri = Uri.parse("com.braradex.GTV.webtv");


        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        File apk = new File(path);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The installer reads the private file through the app's file provider, for this intent only.
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        } else {
            // Installers before Android 7 read only files: others may read this one, none can replace it.
            apk.setReadable(true, false);
            apkUri = Uri.fromFile(apk);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK allows the start from a context that is not an Activity.
        // GRANT_READ_URI_PERMISSION lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    /**
     * Asynchronous: enqueue returns at once and Retrofit calls back when the reply arrives.
     */
    public static void getUpgradeDetails(Context context){


        Call<ServerResponseObject<SystemUpgradeObject>> upgradeObjectCall = new RetrofitHelper().apiService(0).getUpgrade();

        upgradeObjectCall.enqueue(new Callback<ServerResponseObject<SystemUpgradeObject>>() {
            @Override
            public void onResponse(Call<ServerResponseObject<SystemUpgradeObject>> call, Response<ServerResponseObject<SystemUpgradeObject>> response) {
                if(response.isSuccessful() && response.body() != null) {
                    // Only the first upgrade entry is used. An empty list ends here without a
                    // download.
                    if(response.body().response_object.size() != 0) {
                        String location = response.body().response_object.get(0).location;
                        downloadApk(context, location, "magoUpdate.apk");
                    }
                } else {
                    // Covers an HTTP error status or a missing body.
                    log.e("Not successful");
                }
            }

            @Override
            public void onFailure(Call<ServerResponseObject<SystemUpgradeObject>> call, Throwable t) {
                // Called on network or parsing failure. Nothing is retried.
                t.printStackTrace();
            }
        });


    }



}
