/*
 * Lists each client build with the application ids that belong to it. A client may have several
 * ids: LINEATV has four, BRARADEX two.
 */
package com.braradex.braradex.webtv.models;

import com.braradex.braradex.webtv.util.Constants.ApplicationIds;

/**
 * The clients whose builds share this code, each with its application ids.
 */
public enum Client {
    DM_CENTER(ApplicationIds.DM_CENTER),
    BRARADEX(ApplicationIds.BRARADEX, ApplicationIds.GLOBALTV),
    GOTV(ApplicationIds.GOTV),
    HOSPITALITY(ApplicationIds.HOSPITALITY),
    LINEATV(ApplicationIds.LINEATV_MOBILE, ApplicationIds.LINEATV_STB, ApplicationIds.LINEATV_FTV, ApplicationIds.LINEATV_STV),
    LINKVUE(ApplicationIds.LINKVUE),
    NPLAY(ApplicationIds.N_PLAY),
    PES(ApplicationIds.PES),
    TIBO(ApplicationIds.TIBO_STB, ApplicationIds.TIBO_MOBILE, ApplicationIds.TIBO_SMART_TV, ApplicationIds.TIBO),
    TUTVNOW(ApplicationIds.TU_TV_NOW),
    VIALA(ApplicationIds.VIALA),
    WINTV(ApplicationIds.WIN_TV),
    YESNET(ApplicationIds.YESNET, ApplicationIds.YESNET_TV, ApplicationIds.YESNET_STB),
    YUVTV(ApplicationIds.YUV_TV);

    /**
     * Holds the ids in the order the constant declares them.
     */
    public final String[] ids;

    /**
     * The varargs array is kept as it is passed in.
     */
    Client(String... ids) {
        this.ids = ids;
    }
}
