package com.braradex.braradex.webtv.EpgMobile;

import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.epg.EpgBigScreen;

/**
 * The phone's TV guide: the EpgBigScreen screen, handing the choice back to the player through
 * these statics.
 */
public class EpgMobileGridActivity extends EpgBigScreen {

    /** The channel picked (to play, or to catch up when openCatchUp); null when none. */
    public static TVChannelObject clicked_channel;
    /** A past programme was picked: the player opens catch-up at ScheduleEpgFragmentDialog.program_ID. */
    public static boolean openCatchUp = false;
}
