/*
 * Shared constants for the app: request codes, preference and intent-extra keys, and nested
 * holders for action ids and names, player names, ad unit ids, notification payload keys and
 * application ids. The one method pairs each action name string with its numeric action id, so a
 * name received as text can become an int to switch on. The nested classes hold only compile-time
 * constants and no state, so nothing here needs setting up or a call order.
 */
package com.braradex.braradex.webtv.util;

import java.util.HashMap;

public class Constants {

    public static final int ROW_LENGTH = 20;


    /**
     * Request codes for activity results; PIN, ADULT and BUY_REQUEST_CODE hold 1, 2 and 18, and a
     * result handler tells the flows apart only by these numbers.
     */
    public static final int PIN_RESULT_REQUEST_CODE = 1;
    public static final int ADULT_RESULT_REQUEST_CODE = 2;
    /**
     * A single dash used as the fallback text wherever this constant is read.
     */
    public static final String DEFAULT_VALUE = "-";


    public static final String VOD_RESPONSE_KEY = "prefs_vod_key";
    public static final String SHARED_PREFS_KEY = "Settings";

    /**
     * Intent-extra and bundle keys: the string values, not the field names, are what travel
     * between components, so changing a value breaks any reader still using the old string.
     */
    public static final String MOVIE_ID = "movie_id";
    public static final String PAYMENT_URL = "payment_url";
    public static final String VOD_TYPE = "vod_type";
    public static final String VOD_POSITION = "vod_position";
    /**
     * These two are values rather than keys; the camel case in "tvShow" has to match exactly
     * wherever it is compared.
     */
    public static final String TV_SHOW = "tvShow";
    public static final String MOVIE = "movie";
    public static final String ASSETS_CARD_TYPE = "assets_type";
    public static final String INTENT_KEY_VOD_ID = "vod_id";
    public static final int BUY_REQUEST_CODE = 18;

    /**
     * Builds a new HashMap on every call, with one entry per ActionNames constant mapped to the
     * ActionIds constant of the same name, fourteen entries in all. For example "thumbup" gives 13
     * and "rent" gives 2; a name not listed makes get return null, and unboxing that null into an
     * int throws. Each caller gets its own map, so changing it does not affect other callers, but
     * every call allocates again. A new action needs a constant in both nested classes and a put
     * here.
     */
    public static HashMap<String, Integer> getActionIdsHashMap() {
        HashMap<String, Integer> actionIdsHashMap = new HashMap<>();
        actionIdsHashMap.put(ActionNames.PLAY, ActionIds.PLAY);
        actionIdsHashMap.put(ActionNames.COMING_SOON, ActionIds.COMING_SOON);
        actionIdsHashMap.put(ActionNames.TRAILER, ActionIds.TRAILER);
        actionIdsHashMap.put(ActionNames.RENT, ActionIds.RENT);
        actionIdsHashMap.put(ActionNames.BUY, ActionIds.BUY);
        actionIdsHashMap.put(ActionNames.VIDEOS, ActionIds.VIDEOS);
        actionIdsHashMap.put(ActionNames.CAST, ActionIds.CAST);
        actionIdsHashMap.put(ActionNames.RECOMMENDED, ActionIds.RECOMMENDED);
        actionIdsHashMap.put(ActionNames.SIMILAR, ActionIds.SIMILAR);
        actionIdsHashMap.put(ActionNames.SEASONS, ActionIds.SEASONS);
        actionIdsHashMap.put(ActionNames.EPISODES, ActionIds.EPISODES);
        actionIdsHashMap.put(ActionNames.THUMB_UP, ActionIds.THUMB_UP);
        actionIdsHashMap.put(ActionNames.THUMB_DOWN, ActionIds.THUMB_DOWN);
        actionIdsHashMap.put(ActionNames.RELATED, ActionIds.RELATED);

        return actionIdsHashMap;
    }

    /**
     * Keys for a header's title, id and protection flag; the protection key's string is
     * "header_protected", not the PIN wording of its field name.
     */
    public static final String HEADER_TITLE_KEY = "header_title";
    public static final String HEADER_ID_KEY = "header_id";
    public static final String HEADER_PIN_KEY = "header_protected";

    /**
     * The string value, not the digit in the field name, is what gets used: _3_SMART_TV holds "4".
     */
    public class AppId {
        public static final String _1_BOX = "1";
        public static final String _2_MOBILE = "2";
        public static final String _3_SMART_TV = "4";
    }

    /**
     * Ids run from 1 to 14 with no gaps or repeats, so each id maps back to exactly one action;
     * keep them distinct when adding one.
     */
    public class ActionIds {
        public static final int PLAY = 1;
        public static final int RENT = 2;
        public static final int BUY = 3;
        public static final int COMING_SOON = 4;
        public static final int VIDEOS = 5;
        public static final int CAST = 6;
        public static final int RECOMMENDED = 7;
        public static final int SIMILAR = 8;
        public static final int TRAILER = 9;
        public static final int SEASONS = 10;
        public static final int EPISODES = 11;
        public static final int RELATED = 12;
        public static final int THUMB_UP = 13;
        public static final int THUMB_DOWN = 14;
    }

    /**
     * Lookups in a HashMap are exact and case-sensitive: "thumbup" and "thumbdown" have no
     * underscore, while "coming_soon" keeps one.
     */
    public class ActionNames {
        public static final String PLAY = "play";
        public static final String COMING_SOON = "coming_soon";
        public static final String RENT = "rent";
        public static final String BUY = "buy";
        public static final String TRAILER = "trailer";
        public static final String VIDEOS = "videos";
        public static final String CAST = "cast";
        public static final String RECOMMENDED = "recommended";
        public static final String SIMILAR = "similar";
        public static final String SEASONS = "seasons";
        public static final String EPISODES = "episodes";
        public static final String RELATED = "related";
        public static final String THUMB_UP = "thumbup";
        public static final String THUMB_DOWN = "thumbdown";
    }

    public class IntentActions {
        /**
         * Same text as the Android connectivity-change broadcast action, for intent filters that
         * listen for network changes.
         */
        public static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    }

    public class Players {
        /**
         * Lowercase names compared as exact strings, so the value spelling matters more than the
         * field name.
         */
        public static final String EXO_PLAYER = "exoplayer";
        public static final String VISUAL_ON = "visualon";
        public static final String NATIVE_PLAYER = "nativeplayer";
    }

    public class EvoMedia {
        /**
         * The strings read "addStreamUrl" and "addDuration", which differ from the field names;
         * the strings are what a reader must match.
         */
        public static final String AD_STREAM_URL = "addStreamUrl";
        public static final String AD_STREAM_DURATION = "addDuration";
    }

    public class AdUnitId {
        public static final String VOD = "YOUR_VOD_AD_UNIT_ID";
        public static final String LIVE = "YOUR_LIVE_AD_UNIT_ID";
        public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        public static final String NOVIDEO = "YOUR_NOVIDEO_AD_UNIT_ID";
        public static final String TEST = "ca-app-pub-3940256099942544/1033173712";
    }

    /**
     * One scope for each of the VOD, LIVE and NOVIDEO ad unit fields; INTERSTITIAL_AD_ID and TEST
     * have no matching scope.
     */
    public enum AdMobScope {VOD, LIVE, NOVIDEO}

    public class Notification {
        /**
         * Key names for notification payload fields; "imageurl" is all lowercase with no
         * separator.
         */
        public static final String BODY = "body";
        public static final String TYPE = "type";
        public static final String VALUES = "values";
        public static final String TITLE = "title";
        public static final String IMAGE_URL = "imageurl";
        public static final String DURATION = "duration";

    }

    public class ApplicationIds {
        public static final int INTENT_WEB_VIEW_REQUEST_CODE = 1;
        /**
         * GLOBALTV and BRARADEX hold the same string, so a check for either matches the same id,
         * and some entries are single words rather than dotted ids.
         */
        public static final String DM_CENTER = "com.braradex.GTV.webtv";
        public static final String WIN_TV = "com.braradex.wintv.webtv";
        public static final String EVO_MEDIA = "com.braradex.evomedia.webtv";
        public static final String MOUNTING_SQUARED = "com.braradex.mountingsquared.webtv";
        public static final String MOUNTING_SQUARED_TV = "com.braradex.mountingsquared.tv";
        public static final String MOUNTING_SQUARED_STB = "com.braradex.mountingsquared.stb";
        public static final String BEENETPLAY = "beenetplay";
        public static final String TIBO_STB = "com.tibo.webtv";
        public static final String TIBO_MOBILE = "com.tibo.MobileWebTv";
        public static final String TIBO = "tibo";
        public static final String TIBO_SMART_TV = "com.braradex.tiboSmartTv.webtv";
        public static final String YESNET = "com.braradex.yesnet.webtv";
        public static final String YESNET_TV = "tv.yesnet.smt";
        public static final String YESNET_STB = "tv.yesnet.smtb";
        public static final String LINKVUE = "com.braradex.linkvue.webtv";
        public static final String SHOW_AFRICA = "com.braradex.showafrica.webtv";
        public static final String YUV_TV = "com.braradex.yuvtv.webtv";
        public static final String HOSPITALITY = "com.braradex.hospitality.webtv";
        public static final String TU_TV_NOW = "com.braradex.tutvnow.webtv";
        public static final String LINEATV_MOBILE = "com.braradex.lineatv.webtv";
        public static final String LINEATV_STB = "com.braradex.lineatv.stb";
        public static final String LINEATV_FTV = "com.braradex.lineatv.ftv";
        public static final String LINEATV_STV = "com.braradex.lineatv.stv";
        public static final String N_PLAY = "com.braradex.nplay.webtv";
        public static final String DISERTV = "com.braradex.disertv.webtv";
        public static final String PES = "com.braradex.pes.webtv";
        public static final String VBN = "com.braradex.vbn";
        public static final String GOTV = "com.braradex.gotv.webtv";
        public static final String VIVITV = "vivitv";
        public static final String VIVITV_MOBILE = "com.braradex.vivitv.mobile";
        public static final String VIVITV_STV = "com.braradex.vivitv.stb";
        public static final String VIVITV_SMART_TV = "com.braradex.vivitv.tv";
        public static final String VIALA = "com.braradex.viala.webtv";
        public static final String COTT = "com.braradex.cott.webtv";
        public static final String GLOBALTV = "com.braradex.braradex.webtv";
        public static final String AIAS = "com.braradex.aias.webtv";
        public static final String YONDOO = "com.braradex.yondoo.webtv";
        public static final String BRARADEX = "com.braradex.braradex.webtv";
        /**
         * VOD_TYPE here holds the same "vod_type" string as Constants.VOD_TYPE, so both name the
         * same extra.
         */
        public static final String INTENT_KEY_VOD_CARD = "vod_card";
        public static final String VOD_TYPE = "vod_type";
        public static final String INTENT_KEY_MOVIE_TRAILER = "movieTrailer";
        public static final String YOUTUBE_TRAILER_ID = "trailer_id";
        public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
        /**
         * Path and query start for a category list; the category id is appended straight after the
         * equals sign, and the base URL goes in front.
         */
        public static final String CATEGORY_URL_PART = "/apiv3/vod/vod_list?category_id=";
    }
}
