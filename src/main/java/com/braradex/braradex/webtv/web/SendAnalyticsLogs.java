/*
 * Builds and sends analytics events for login, logout, loading times, live TV, VOD, catch-up
 * playback and errors. Every public method starts from the shared device and session map made by
 * httpRequestParametersEvents, adds the event fields (category, action, label, value, type,
 * screen, program, player and sometimes stream, content or program id fields), and passes the map
 * to eventsEvents, eventsTiming or eventsScreen. Each of those enqueues an asynchronous Retrofit
 * call whose result is only written to the log. The catch-up methods read start times held in
 * CatchUpRuler, and logCatchupChange also resets one of them.
 */
package com.braradex.braradex.webtv.web;

import android.os.Build;
import android.util.Log;

import com.framework.utilityframe.log.log;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.TimezoneUtil;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static and each call builds its own map, so calls share no map. The public
 * string constants are either values callers may pass back in (categories, screen names, event
 * types) or keys that are also readable from outside (STREAM_BANDWIDTH, CONTENT_ID).
 */
public class SendAnalyticsLogs {
    /**
     * Category values go into the EVENT_CATEGORY field, but some double as screen names:
     * logChannelsLoadingTime uses EVENT_CATEGORY_LIVE_TV as the screen. The catch-up methods
     * append " start" or " change" to EVENT_CATEGORY_CATCHUP.
     */
    public static final String EVENT_CATEGORY_LIVE_TV = "live tv";
    public static final String EVENT_CATEGORY_CHANNEL_CHANGE=  "channel change";
    public static final String EVENT_CATEGORY_CHANNEL_ERROR = "channel error";
    public static final String EVENT_CATEGORY_VOD = "vod";
    public static final String EVENT_CATEGORY_CATCHUP = "catchup";
    public static final String EVENT_CATEGORY_APPLICATION = "application";
    /**
     * Key names are the wire format, so renaming one changes the field the server receives. The
     * action value itself differs for each method.
     */
    private static final String EVENT_ACTION = "event_action";
    //analytics Live tv
    public static final String EVENT_ACTION_PLAY = "play";
    /**
     * Value for the EVENT_TYPE field on ordinary events, as opposed to EVENT_TYPE_TIMING and
     * EVENT_TYPE_SCREEN.
     */
    public static final String EVENT="event";
    public static final String EVENT_ACTION_LIVE_TV_EXIT = "live tv exit";
    /**
     * Despite being public this is a parameter key, not a value. Only playback methods fill it,
     * straight from the caller's bandwidth string.
     */
    public static final String STREAM_BANDWIDTH = "stream_bandwidth";
    /**
     * Private keys are set only by the builders below. Every builder fills category, action,
     * label, value, type, screen, program and player, so the server always gets those eight
     * fields.
     */
    private static final String EVENT_CATEGORY = "event_category";
    private static final String EVENT_LABEL = "event_label";
    private static final String EVENT_VALUE = "event_value";
    private static final String EVENT_TYPE = "event_type";
    public static final String EVENT_TYPE_SCREEN ="screen";
    private static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_NAME_LOGIN = "login";
    public static final String SCREEN_NAME_MAIN_MENU = "main menu";
    private static final String PROGRAM_NAME = "program_name";
    private static final String PLAYER_NAME = "player_name";
    /**
     * Used only by the Retrofit callbacks with android.util.Log. The builders write through the
     * framework log class instead.
     */
    private static final String TAG = SendAnalyticsLogs.class.getSimpleName();
    private static final String STREAM_RESOLUTION = "stream_resolution";
    public static final String EVENT_TYPE_TIMING = "timing";
    private static final String PROGRAM_ID = "program_id";
    /**
     * Only logMovieVod sets this key, from the int content id turned into a decimal string.
     */
    public static final String CONTENT_ID = "content_id";




    /**
     * NetworkTest(sdtbytes, latencyInMicroseconds)
     * @param sdtBytes
     * @param microsecondsLatency
     */
    public static void logNetworkTestTime(int sdtBytes, String microsecondsLatency) {
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        // The label joins the byte count and the latency text with one space. For example, 1500
        // and "320" give "1500 320". The value is a fixed "1", as in the other one-off events.
        parameters.put(EVENT_ACTION, "network test");
        parameters.put(EVENT_LABEL, sdtBytes + " " + microsecondsLatency);
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, "network test");
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsEvents(parameters);
    }

    /**
     * Enum to pass proper string value for Event category of Analytics
     */
    public enum EventCategory {
        /**
         * logMovieVod maps VOD to "vod". Every other constant, and a null, maps to "tv_episode".
         */
        VOD,TV_EPISODE
    }
    /**
     * When user logins and an error occurs
     * @param errorType
     * @param failReason
     * @param programName
     * @param statusCode
     */
    public static void logLoginErrors(String errorType, String failReason, String programName, int statusCode) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        parameters.put(EVENT_ACTION, "login");
        // The label is programName, a space, then the status code. For example, "app" and 401 give
        // "app 401". A null programName becomes the text "null".
        parameters.put(EVENT_LABEL, programName + " " + statusCode);
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, SCREEN_NAME_LOGIN);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsEvents(parameters);
    }

    /**
     * when user is loged out
     * @param logoutSource
     */
    public static void logLogout(String logoutSource) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        parameters.put(EVENT_ACTION, "logout");
        // The logout source is stored unchanged as the label, so a null stays a null map value
        // rather than becoming "null".
        parameters.put(EVENT_LABEL, logoutSource);
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, "logout");
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsEvents(parameters);
    }

    /**
     * calculates time passes to get main menu
     * @param startTimestamp
     * @param endTimestamp
     */
    public static void logMainMenuLoadingTime(long startTimestamp, long endTimestamp){
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        log.i("koha qe duhet per marrjen e menuse kryesore" + (endTimestamp - startTimestamp));
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        parameters.put(EVENT_ACTION, "load data");
        parameters.put(EVENT_LABEL, SCREEN_NAME_MAIN_MENU);
        // The value is end minus start, in whatever unit the caller's timestamps use. For example,
        // 1000 and 3500 give "2500". Passing them reversed yields a negative number.
        parameters.put(EVENT_VALUE, "" + (endTimestamp - startTimestamp));
        // The timing type pairs with the eventsTiming call below, so the same shape of map goes to
        // the timing endpoint.
        parameters.put(EVENT_TYPE,EVENT_TYPE_TIMING);
        parameters.put(SCREEN_NAME, SCREEN_NAME_MAIN_MENU);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsTiming(parameters);
    }

    /**
     * calculates time passes for downloading latest channels list
     * @param startTimestamp
     * @param endTimestamp
     */
    public static void logChannelsLoadingTime(long startTimestamp,long endTimestamp){
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        parameters.put(EVENT_ACTION, "load data");
        parameters.put(EVENT_LABEL,"channels list");
        parameters.put(EVENT_VALUE, "" + (endTimestamp - startTimestamp));
        parameters.put(EVENT_TYPE,EVENT_TYPE_TIMING);
        // The screen name reuses the live TV category text rather than a separate screen constant.
        parameters.put(SCREEN_NAME, EVENT_CATEGORY_LIVE_TV);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsTiming(parameters);
    }

    /**
     * calculates time passes for downloading the vod list
     * @param startTimestamp
     * @param endTimestamp
     */
    public static void logVodLoadingTime(long startTimestamp,long endTimestamp){
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        log.i("koha qe duhet per marrjen e lsites se filmave"+(endTimestamp - startTimestamp));
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_APPLICATION);
        parameters.put(EVENT_ACTION, "load data");
        parameters.put(EVENT_LABEL,"vod list");
        parameters.put(EVENT_VALUE, "" + (endTimestamp - startTimestamp));
        parameters.put(EVENT_TYPE,EVENT_TYPE_TIMING);
        // The screen name reuses the VOD category text "vod".
        parameters.put(SCREEN_NAME, EVENT_CATEGORY_VOD);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, "");
        eventsTiming(parameters);
    }

    /**
     * Maps channel to category, app to action, program to label, time to value and source to
     * screen name, and leaves the program name blank. The type field says EVENT, but the map goes
     * to the screen endpoint.
     */
    public static void logOnLiveTV(String channel, String program, String app, long time, String source, String player, String resolution, String bandwidth){

        log.i("SendAnalyticsLogs logOnLiveTV");
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, channel);
        parameters.put(EVENT_ACTION, app);
        parameters.put(EVENT_LABEL, program);
        parameters.put(EVENT_VALUE, time+"");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, source);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH, bandwidth);

        // The base map carries the auth token, so only a copy without it is logged. The original
        // map, auth included, is what gets sent.
        log.i("SendAnalyticsLogs logOnLiveTV parameters: "+withoutAuth(parameters));
        eventsScreen(parameters);
    }

    /**
     * The action is fixed as "movie start", and logAction fills both label and screen name. The
     * label goes through +"" so a null becomes "null" there, while the screen name stays null.
     */
    public static void logVodHit(String logCat, String logAction, String player, String resolution, String bandwidth){
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_VOD);
        parameters.put(EVENT_ACTION, "movie start");
        parameters.put(EVENT_LABEL, logAction+"");
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, logAction );
        parameters.put(PLAYER_NAME, player);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH, bandwidth);
        eventsEvents(parameters);
    }

    /** Analytics Name: SendError(channelName, source)
     *
     * @param channelName
     */
    public static void logSendError(String channelName,String source,String player){
        HashMap<String,String> parameters=httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_CHANNEL_ERROR);
        // The source is appended to the action text. For example, source "X" gives "video cannot
        // be played X", so each source becomes its own action.
        parameters.put(EVENT_ACTION, "video cannot be played "+ source);
        parameters.put(EVENT_LABEL,channelName+"" );
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, channelName);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        eventsEvents(parameters);
    }

    /**
     * The category goes through +"" so a null becomes "null". chName serves as both label and
     * screen name, and the action is always "play" with value "1", sent to the screen endpoint.
     */
    public static void logScreenView(String catname,String chName,String prName,String plName) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        log.i("MYevent",chName+"  "+prName+"  ");
        parameters.put(EVENT_CATEGORY,  catname+"");
        parameters.put(EVENT_ACTION, "play");
        parameters.put(EVENT_LABEL, chName);
        parameters.put(EVENT_VALUE, "1" );
        parameters.put(EVENT_TYPE, EVENT_TYPE_SCREEN);
        parameters.put(SCREEN_NAME, chName);
        parameters.put(PROGRAM_NAME, prName);
        parameters.put(PLAYER_NAME, plName);
        eventsScreen(parameters);
    }

    /**
     * Same shape as logScreenView, but actionName fills label and screen name, and the caller's
     * time becomes the value instead of "1". It also adds the resolution and bandwidth fields.
     */
    public static void logScreenViewLiveTv(String categoryName, String actionName, long time , String prName, String playerName, String resolution, String bandwidth){
        //Analytics log for total time viewing a channel
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        log.i("MYevent",actionName+"  "+prName+"  ");
        parameters.put(EVENT_CATEGORY, categoryName+"");
        parameters.put(EVENT_ACTION, "play");
        parameters.put(EVENT_LABEL, actionName);
        parameters.put(EVENT_VALUE,time+"" );
        parameters.put(EVENT_TYPE,EVENT_TYPE_SCREEN);
        parameters.put(SCREEN_NAME, actionName);
        parameters.put(PROGRAM_NAME, prName);
        parameters.put(PLAYER_NAME, playerName);
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH,bandwidth);

        log.i("SendAnalyticsLogs logScreenViewLiveTv parameters: "+withoutAuth(parameters));
        eventsScreen(parameters);
    }

    /**
     * catName and chName go through +"" (only the screen name for chName), so nulls become "null"
     * there. The label keeps chName as given, and the program name is sent blank.
     */
    public static void logVodScreenView(String catName,long time, String chName, String playerName, String resolution, String bandwidth) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, catName+"");
        parameters.put(EVENT_ACTION, "play");
        parameters.put(EVENT_LABEL, chName);
        parameters.put(EVENT_VALUE, time+"");
        parameters.put(EVENT_TYPE,EVENT_TYPE_SCREEN);
        parameters.put(SCREEN_NAME, chName + "");
        // na mungon emri i programit
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME,playerName);
        parameters.put(STREAM_RESOLUTION,resolution);
        parameters.put(STREAM_BANDWIDTH,bandwidth);
        eventsScreen(parameters);
    }


    /**
     * Event(With respect to each type of error: PlayerError(detailError)I)
     *
     * @param evcat
     * @param value
     * @param type
     */
    public static void logVodErrors(String evcat,String value,String type,String player,String resolution, String bandwidth){
        // The caller chooses the category. The action is "player generates " followed by value, so
        // value "X" gives "player generates X". type fills both label and screen name.
        HashMap<String, String> parameters=httpRequestParametersEvents();



        parameters.put(EVENT_CATEGORY, evcat);
        parameters.put(EVENT_ACTION, "player generates "+ value);
        parameters.put(EVENT_LABEL,type+"" );
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, type);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION,resolution);
        parameters.put(STREAM_BANDWIDTH,bandwidth);
        eventsEvents(parameters);



    }





    /**
     * Event(vodname,time)
     *
     * @param vodname
     * @param time
     */
    public static void logVodStreamLoadingTime(String vodname, long time, String player, String resolution, String bandwidth){
        //create http parameters
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_VOD);
        // The caller's time is sent as-is as a timing event. vodname serves as both label and
        // screen name.
        parameters.put(EVENT_ACTION, "load");
        parameters.put(EVENT_LABEL, vodname);
        parameters.put(EVENT_VALUE, "" +time);
        parameters.put(EVENT_TYPE,EVENT_TYPE_TIMING);
        parameters.put(SCREEN_NAME, vodname);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION,resolution);
        parameters.put(STREAM_BANDWIDTH,bandwidth);

        eventsTiming(parameters);
    }



    /**
     * Unlike the other VOD methods, the caller picks the action (logCat) and the event type
     * (logType). The map still always goes to the events endpoint, whatever logType says.
     */
    public static void logMovieVod(EventCategory eventCategory, int contentId,String logCat, String logAction, long logValue, String logType, String player, String resolution, String bandwidth){

        HashMap<String, String> parameters = httpRequestParametersEvents();
        log.i("parametravod",resolution+" "+bandwidth);
        // The enum is compared with ==, so a null eventCategory does not throw and falls to
        // "tv_episode", the same as TV_EPISODE.
        parameters.put(EVENT_CATEGORY, eventCategory== EventCategory.VOD?EVENT_CATEGORY_VOD:"tv_episode");
        parameters.put(CONTENT_ID, String.valueOf(contentId));
        parameters.put(EVENT_ACTION, logCat);
        parameters.put(EVENT_LABEL, logAction+"" );
        parameters.put(EVENT_VALUE,logValue+"");
        parameters.put(EVENT_TYPE,logType);
        parameters.put(SCREEN_NAME, logAction);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH, bandwidth);

        log.i("SendAnalyticsLogs logMovieVod parameters: "+withoutAuth(parameters));
        eventsEvents(parameters);

    }


    /**
     * BufferingError(channelName, bufferingTime, source)
     *
     * @param channelName
     * @param bufferingTime
     * @param source
     */
    public static void logBufferingError(String channelName, long bufferingTime, String source, String player) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_CHANNEL_ERROR);
        // The action is "rebuffering " plus the source, for example "rebuffering X", and the
        // buffering time becomes the value.
        parameters.put(EVENT_ACTION, "rebuffering "+source);
        parameters.put(EVENT_LABEL, channelName+"");
        parameters.put(EVENT_VALUE, bufferingTime+"");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, channelName+"");
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        eventsEvents(parameters);
    }

    /**
     * playTime arrives already as text and is sent unchanged as the value. PROGRAM_ID is added on
     * top of the usual fields, and the map goes to the screen endpoint.
     */
    public static void logCatchupPlayTime(String channelName,String programName,String playerName,String playTime,String programID) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        //add more parameters
        log.i("MYeventii",channelName+"  "+programName+"  "+playerName+"  "+playTime+" "+ programID);
        parameters.put(EVENT_CATEGORY,  EVENT_CATEGORY_CATCHUP);
        parameters.put(EVENT_ACTION, "play");
        parameters.put(EVENT_LABEL, channelName);
        parameters.put(EVENT_VALUE,playTime );
        parameters.put(EVENT_TYPE, EVENT_TYPE_SCREEN);
        parameters.put(SCREEN_NAME, channelName);
        parameters.put(PROGRAM_NAME, programName);
        parameters.put(PLAYER_NAME, playerName);

        parameters.put(PROGRAM_ID,programID);
        eventsScreen(parameters);

    }

    public static void logCatchupLoadingTime(String chName,String plName,String prname, String programID) {

        //calculate time difference
        long elapsedTime = System.nanoTime() - CatchUpRuler.CatchupstartTime;
        // The elapsed time runs from CatchUpRuler.CatchupstartTime, which must have been set with
        // System.nanoTime beforehand. The conversion truncates, so 1,234,567,890 ns becomes 1234
        // ms, and the result is then narrowed to int. This method does not reset the start time.
        int mElapsedMilliseconds = (int) TimeUnit.MILLISECONDS.convert(elapsedTime, TimeUnit.NANOSECONDS);
        log.i("MyLog",chName+"  "+mElapsedMilliseconds+"  "+prname + " "+ programID);

        HashMap<String, String> parameters = httpRequestParametersEvents();
        log.i("oyemamiiiiiiiii",Global.screensize+" "+Global.devicebrand+" "+Global.operating_system);
        // The category becomes "catchup start", which separates loading timings from "catchup
        // change" and plain "catchup" play events.
        parameters.put(EVENT_CATEGORY,  EVENT_CATEGORY_CATCHUP+" start");
        parameters.put(EVENT_ACTION, "load");
        parameters.put(EVENT_LABEL, chName);
        parameters.put(EVENT_VALUE,mElapsedMilliseconds+"" );
        parameters.put(EVENT_TYPE, EVENT_TYPE_TIMING);
        parameters.put(SCREEN_NAME, chName);
        parameters.put(PROGRAM_NAME, prname);
        parameters.put(PLAYER_NAME,plName);
        //PROGRAM ID
        parameters.put(PROGRAM_ID,programID);

        eventsTiming(parameters);
    }

    public static void logCatchupChange(String eventAction, String source, String player, String program, String timestamp, String programId) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        log.i("oyemamiiiiiiiii",Global.screensize+" "+Global.devicebrand+" "+Global.operating_system);

        //calculate time difference
        long elapsedTime = System.nanoTime() - CatchUpRuler.logCatchupChangeStartTime;
        // The elapsed time is measured from the previous call's reset, or from whatever
        // CatchUpRuler set first. The reset on the next line makes each call report the gap
        // between consecutive changes. For example, changes at 0 s and 3.2 s make the second
        // report 3200.
        int mElapsedMilliseconds = (int) TimeUnit.MILLISECONDS.convert(elapsedTime, TimeUnit.NANOSECONDS);
        CatchUpRuler.logCatchupChangeStartTime = System.nanoTime();

        // Plain text in braces, with no quoting of either value. For example, timestamp "1200" and
        // program "News" give "{timestamp:1200, program: News}", which is sent as the program
        // name.
        String programInfo = "{timestamp:"+timestamp+", program: "+ program+"}";

        log.i("holaaaa",player+"  "+eventAction+"  "+source+"  "+program+"  "+timestamp+"  "+mElapsedMilliseconds+" "+programId);
        // The category "catchup change" carries the milliseconds since the previous change as its
        // value, even though the type is a plain event.
        parameters.put(EVENT_CATEGORY,EVENT_CATEGORY_CATCHUP+" change");
        parameters.put(EVENT_ACTION,  eventAction);
        parameters.put(EVENT_LABEL, source);
        parameters.put(EVENT_VALUE,mElapsedMilliseconds+"");
        parameters.put(EVENT_TYPE, EVENT);
        parameters.put(SCREEN_NAME,source);
        parameters.put(PROGRAM_NAME,programInfo);
        parameters.put(PLAYER_NAME,player);
        //PROGRAM ID
        parameters.put(PROGRAM_ID,programId);

        eventsEvents(parameters);
    }


    /**
     * The caller measures the load time and passes it as an int. screen_name fills both label and
     * screen name, and the program id is added as in the catch-up methods.
     */
    public static void logLiveChannelLoadingTime(String screen_name,String player, int time, String prname, String programID){
        log.i("iMyLog",screen_name+"  "+time+"  "+prname+ "  "+ player + " "+ programID);

        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY,  EVENT_CATEGORY_LIVE_TV);
        parameters.put(EVENT_ACTION, "load");
        parameters.put(EVENT_LABEL,screen_name);
        parameters.put(EVENT_VALUE, time+"");
        parameters.put(EVENT_TYPE, EVENT_TYPE_TIMING);
        parameters.put(SCREEN_NAME, screen_name);
        parameters.put(PROGRAM_NAME,prname);
        parameters.put(PLAYER_NAME,player);
        //PROGRAM ID
        parameters.put(PROGRAM_ID,programID);

        eventsTiming(parameters);

    }


    /**
     * The action is fixed as "vod exit" and the screen name is the literal "main menu", which
     * matches SCREEN_NAME_MAIN_MENU, whatever screen the caller came from.
     */
    public static void logExit(String catname, String chName, String player, String resolution, String bandwidth) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, catname);
        parameters.put(EVENT_ACTION, "vod exit");
        parameters.put(EVENT_LABEL, chName + "");
        parameters.put(EVENT_VALUE, "1");
        parameters.put(EVENT_TYPE, EVENT);
        parameters.put(SCREEN_NAME, "main menu");
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH, bandwidth);
        eventsEvents(parameters);
    }

    /**
     * The time becomes the value of a live TV exit event. No player argument is taken, because the
     * player name is read from preferences below.
     */
    public static void logExitLiveTv(String channelName, long time) {
        log.i("SendAnalyticsLogs logExitLiveTv "+time);

        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_LIVE_TV);
        parameters.put(EVENT_ACTION, EVENT_ACTION_LIVE_TV_EXIT);
        parameters.put(EVENT_LABEL, channelName + "");
        parameters.put(EVENT_VALUE, time+"");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, "main menu");
        parameters.put(PROGRAM_NAME, "");
        // The stored player is read at call time, so the event reflects the setting current when
        // exiting, not when playback began.
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        // The player falls back to "Default" when nothing is stored under BraradexCacheKey.PLAYER.
        String PLAYER = prefsHelper.getString(BraradexCacheKey.PLAYER,"Default");

        parameters.put(PLAYER_NAME, PLAYER);
        eventsEvents(parameters);

    }

    /*Event movie end*/

    public static void logMovieEnd(String category,String title,double time, String player, String resolution, String bandwidth ) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put(EVENT_CATEGORY, EVENT_CATEGORY_VOD);
        parameters.put(EVENT_ACTION, "movie stop");
        parameters.put(EVENT_LABEL, title + "");
        // The double is appended as text, so 12 becomes "12.0" and 12.5 becomes "12.5".
        parameters.put(EVENT_VALUE, time+"");
        parameters.put(EVENT_TYPE,EVENT);
        parameters.put(SCREEN_NAME, title);
        parameters.put(PROGRAM_NAME, "");
        parameters.put(PLAYER_NAME, player);
        parameters.put(STREAM_RESOLUTION, resolution);
        parameters.put(STREAM_BANDWIDTH, bandwidth);
        eventsEvents(parameters);

    }


    /**
     * A new RetrofitHelper and service are created for every event. enqueue returns at once and
     * runs the request asynchronously. Nothing is retried or returned to the caller, so a failed
     * event is only logged and then dropped.
     */
    private static void eventsScreen(HashMap<String, String> httpRequestParameters) {

        new RetrofitHelper().apiService().eventsScreen(httpRequestParameters).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so this
                // log line may show a rejected request.
                Log.i(TAG, "onResponse: " + response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

            }
        });
    }

    /**
     * Same pattern as eventsScreen, but the map goes to the timing endpoint, which the builders
     * pair with EVENT_TYPE_TIMING.
     */
    private static void eventsTiming(HashMap<String, String> httpRequestParameters) {

        new RetrofitHelper().apiService().eventsTiming(httpRequestParameters).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.i(TAG, "onResponse: " + response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

            }
        });
    }

    /**
     * Same pattern again, for the general events endpoint. Most builders use it, including
     * logMovieVod whatever type it sets.
     */
    private static void eventsEvents(HashMap<String, String> httpRequestParameters) {

        new RetrofitHelper().apiService().eventsEvents(httpRequestParameters).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.i(TAG, "onResponse: " + response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

            }
        });
    }

    /**
     * @return copy of the parameters without the auth token, safe to write to the log
     */
    private static HashMap<String, String> withoutAuth(HashMap<String, String> parameters) {
        // A shallow copy is needed because the original map must keep auth for the request itself.
        // Only the copy loses it.
        HashMap<String, String> loggable = new HashMap<>(parameters);
        loggable.remove("auth");
        return loggable;
    }

    /**
     * @return HTTP request parameters
     */
    private static HashMap<String, String> httpRequestParametersEvents() {
        // Each call rebuilds the base fields, reading Global, Utils and the locale at that moment,
        // so every event carries the values current when it is built.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID));
        parameters.put("auth",Utils.getAuth());
        parameters.put("macaddress", Utils.getMacAddress());
        parameters.put("appid", Utils.AppID);
        parameters.put("appversion", Global.getPackageInfo().versionName);
        // api_version is the device's Android SDK level as text. For example, level 30 gives "30".
        parameters.put("api_version", "" + Build.VERSION.SDK_INT);
        // The language is the three-letter ISO code of the default locale, for example "eng" for
        // English.
        parameters.put("language", Locale.getDefault().getISO3Language());
        // ntype is "1" when Utils.hasWifi() is true and "2" in every other case.
        parameters.put("ntype", Utils.hasWifi() ? "1" : "2");
        parameters.put("os", Global.operating_system);
        parameters.put("screensize", Global.screensize);
        parameters.put("devicebrand", Global.devicebrand);
        parameters.put("firmwareversion", Global.firmware_version);
        // String.valueOf turns the hdmi value into text, whatever its type in Global.
        parameters.put("hdmi", String.valueOf(Global.hdmi));
        parameters.put("device_timezone", TimezoneUtil.getCurrentTimezoneOffset());
        parameters.put("app_name", Global.applicationName);
        return parameters;
    }
}
