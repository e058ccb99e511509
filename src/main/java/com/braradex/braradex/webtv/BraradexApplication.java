/*
 * Sets up process-wide services when the app starts and hands out shared objects through the
 * instance stored in onCreate. attachBaseContext applies the saved locale and installs MultiDex.
 * onCreate then turns on crash collection, sets up networking, copies the company id into Global
 * and starts an authorization request. Analytics trackers and the offline-download stack are
 * created on first request. Downloads are chained as directory, then cache, then manager and
 * tracker, all sharing one cache, so that playback can read downloaded media from disk.
 */
package com.braradex.braradex.webtv;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.framework.utilityframe.log.log;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.braradex.braradex.webtv.exoplayer_activities.DownloadTracker;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.AnalyticsExceptionParser;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;

import java.io.File;

public class BraradexApplication extends Application {

    private static final String TAG = "BraradexApplication";

    /**
     * Assigned in onCreate, so get() returns null if called before the application has been
     * created.
     */
    private static BraradexApplication instance;

    /**
     * Starts as landscape until a caller stores another value through setPreviousOrientation.
     */
    private int previousOrientation = Configuration.ORIENTATION_LANDSCAPE;

    private int index =0;

    public class Keys{
    }

    public static BraradexApplication get()
    {
        return instance;
    }

    protected String userAgent;

    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    private File downloadDirectory;
    private Cache downloadCache;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super so that resources resolve in the saved locale
        // from the start.
        super.attachBaseContext(LocaleHelper.onAttach(base));
        // Installing here, before onCreate, lets classes from secondary dex files load on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;
        // buildHttpDataSourceFactory sends this user agent, so data sources built before onCreate
        // would get a null agent.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        // Custom net client
        AndroidNetworking.initialize(getApplicationContext());

        // The company id is copied into Global before the authorization request on the next line
        // is made.
        Global.COMPANY_ID = PrefsHelper.getInstance().getCompanyId();
        RetrofitHelper.get().getAuthorization("");
    }

    private Tracker mTracker;
    private Tracker specialTracker;

    public String getBean() {

        // The NPLAY client gets an empty string without the native prk call being made.
        if ( Utils.isClient(Client.NPLAY))  return "";

        String ves = "";
        String version = "";

        ves = Bean.getInstance().kot();

        prk(ves);
        version = prk(ves);

        return version;
    }
    public int getPreviousOrientation() {
        return previousOrientation;
    }

    public void setPreviousOrientation(int previousOrientation) {
        this.previousOrientation = previousOrientation;
    }

    /**
     * Implemented in native code; a call throws UnsatisfiedLinkError if no loaded library provides
     * it.
     */
    public native String prk(String value);

    /********* Google Analytics ***************/
    synchronized public Tracker getDefaultTracker() {
        // Synchronized lazy creation, so concurrent callers share a single tracker and later calls
        // skip the setup.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun( false);
            analytics.getLogger().setLogLevel(3);
            // Hits are queued on the device and sent every 15 seconds.
            analytics.setLocalDispatchPeriod(15);

            mTracker = analytics.newTracker("UA-00000000-0");
            log.i("trackeri tek analytics application" + mTracker);
            mTracker.enableExceptionReporting(true);

            // Method for "ExceptionReporter" - tracking uncaught exceptions
            Thread.UncaughtExceptionHandler myHandler = Thread.getDefaultUncaughtExceptionHandler();
            // enableExceptionReporting above installs an ExceptionReporter as the default handler,
            // so this normally matches and swaps in the app's parser for crash descriptions.
            if (myHandler instanceof ExceptionReporter) {
                ExceptionReporter exceptionReporter = (ExceptionReporter) myHandler;
                exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
            }
        }

        return mTracker;
    }

    synchronized public Tracker getSpecificTracker(String property_id) {
        // property_id is used only on the first call, so later calls with another id still return
        // the first tracker.
        if (specialTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            analytics.setDryRun( false);
            analytics.getLogger().setLogLevel(3);
            analytics.setLocalDispatchPeriod(15);

            specialTracker = analytics.newTracker(property_id);
            specialTracker.enableAutoActivityTracking(true);
            specialTracker.enableExceptionReporting(false);
        }
        return specialTracker;
    }
    /*************************************/

    // Offline content download
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    public DataSource.Factory buildDataSourceFactory() {
        // Playback reads through the download cache: content already downloaded is served from
        // disk, and anything else goes to HTTP via the default upstream.
        return buildReadOnlyCacheDataSource(new DefaultDataSourceFactory(this, buildHttpDataSourceFactory()),getDownloadCache());
    }

    private static CacheDataSourceFactory buildReadOnlyCacheDataSource(DefaultDataSourceFactory upstreamFactory,Cache downloadCache){
        // The null sink means playback never writes into the cache, so only DownloadManager fills
        // it, and a cache read error falls back to the network.
        return new CacheDataSourceFactory(downloadCache,upstreamFactory,new FileDataSourceFactory(),null,CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,null) ;
    }

    public synchronized Cache getDownloadCache(){
        if(downloadCache==null){
            File downloadContentDirectory=new File(getDownloadDirectory(),DOWNLOAD_CONTENT_DIRECTORY);
            // NoOpCacheEvictor never removes entries, so downloads stay until removed explicitly;
            // the synchronized check keeps a single cache on the directory.
            downloadCache = new SimpleCache(downloadContentDirectory,new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    public DownloadManager getDownloadManager(){
        // Both public getters go through initDownloadManager, so either may be called first and
        // both see the same manager and tracker pair.
        initDownloadManager();
        return downloadManager;
    }

    private synchronized void initDownloadManager(){
        if(downloadManager==null){
            DownloaderConstructorHelper downloaderConstructorHelper = new DownloaderConstructorHelper(getDownloadCache(),buildHttpDataSourceFactory());
            // At most 2 downloads run at once, and queued actions persist in the "actions" file so
            // pending work survives a restart.
            downloadManager = new DownloadManager(downloaderConstructorHelper, MAX_SIMULTANEOUS_DOWNLOADS, DownloadManager.DEFAULT_MIN_RETRY_COUNT,new File(getDownloadDirectory(),DOWNLOAD_ACTION_FILE));
            // The tracker reads through the same cache and keeps its own list in
            // "tracked_actions"; as a listener it sees every download state change.
            downloadTracker = new DownloadTracker(this,buildDataSourceFactory(),new File(getDownloadDirectory(),DOWNLOAD_TRACKER_ACTION_FILE));
            downloadManager.addListener(downloadTracker);
        }
    }

    private File getDownloadDirectory(){
        if(downloadDirectory==null){
            // The external app directory is null when shared storage is unavailable, so internal
            // storage is used instead; callers reach this only from synchronized methods.
            downloadDirectory = getExternalFilesDir(null);
            if(downloadDirectory==null){
                downloadDirectory=getFilesDir();
            }
        }
        return downloadDirectory;
    }

    public DownloadTracker getDownloadTracker(){
        initDownloadManager();
        return downloadTracker;
    }
}
