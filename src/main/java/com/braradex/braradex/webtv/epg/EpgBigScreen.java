/*
 * Shows a guide with a channel list and the programmes of the channel that is picked. onCreate
 * loads the category's channels from the local database and selects the channel given in the
 * intent. showProgrammes asks the view model for that channel's guide and fills the second list. A
 * click on a programme goes to choose, which compares the programme's times with the clock and
 * hands the result back through static fields or preferences before finishing.
 */
package com.braradex.braradex.webtv.epg;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.activities.CustomActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The TV guide (on a phone as EpgMobileGridActivity): the channels of the category
 * Utils.CURRENT_CATEGORY_ID and today's programmes of the chosen channel from the server, opened on
 * CURRENT_CHANNEL_NUMBER. Choosing the programme on now plays its channel, a past one opens catch-up
 * at its start and a later one shows its details. The choice goes back to the player: on a box
 * through PLAYING_CHANNEL (with RUNNING_ACTIVITY "EpgBigScreenCATCHUP" for catch-up), on a phone
 * through EpgMobileGridActivity.clicked_channel and openCatchUp.
 */
public class EpgBigScreen extends CustomActivity {

    /**
     * Parses in the device's default time zone; the guide times are assumed to be given in that
     * zone.
     */
    private final SimpleDateFormat epgTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private BraradexViewModel braradexViewModel;
    private ListView channelsList;
    private ListView programmesList;
    private ArrayList<TVChannelObject> channels;
    private TVChannelObject channel;
    /**
     * Starts empty so the programme list has nothing to click before the first answer arrives.
     */
    private ArrayList<EpgObject> programmes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        channelsList = findViewById(R.id.epg_channels);
        programmesList = findViewById(R.id.epg_programmes);

        // 0 when no category is passed; it is the id ChannelMenuCategoryList gives its "all
        // channels" entry.
        int category = getIntent().getIntExtra(Utils.CURRENT_CATEGORY_ID, 0);
        int channelNumber = getIntent().getIntExtra("CURRENT_CHANNEL_NUMBER", 0);
        // Adult channels are included unless the preference was explicitly set to false.
        channels = DatabaseQueries.getAllObjectChannels(category, PrefsHelper.getInstance().getBoolean(BraradexCacheKey.ADULT_CHANNEL, true));
        ArrayList<String> names = new ArrayList<>();
        // Stays 0 if no channel has the requested number, so the first channel is shown.
        int position = 0;
        for (int i = 0; i < channels.size(); i++) {
            names.add(channels.get(i).channel_number + "  " + channels.get(i).title);
            // No break, so if two channels share a number the last one wins.
            if (channels.get(i).channel_number == channelNumber) {
                position = i;
            }
        }
        channelsList.setAdapter(new ArrayAdapter<>(this, R.layout.channel_menu_item, R.id.channel_menu_item_name, names));
        channelsList.setOnItemClickListener((parent, view, i, id) -> showProgrammes(i));
        programmesList.setOnItemClickListener((parent, view, i, id) -> choose(programmes.get(i)));
        // With no channels there is nothing to select, and showProgrammes would fail on get(0).
        if (!channels.isEmpty()) {
            showProgrammes(position);
        }
    }

    private void showProgrammes(int position) {
        TVChannelObject shown = channels.get(position);
        // channel is set before the request so the callback can recognise answers for a channel
        // that is no longer selected.
        channel = shown;
        channelsList.setItemChecked(position, true);
        channelsList.setSelection(position);
        // Every call adds a new observer; the guard below keeps an older request's answer from
        // replacing the programmes of the channel now shown.
        braradexViewModel.getEpgObservable(shown.channel_number, 0).observe(this, response -> {
            if (shown != channel) {
                return;
            }
            // A response without a list is shown as an empty guide rather than failing.
            programmes = response.response_object != null ? response.response_object : new ArrayList<>();
            ArrayList<String> rows = new ArrayList<>();
            for (EpgObject programme : programmes) {
                rows.add(clock(programme.program_start) + " - " + clock(programme.program_end) + "  " + programme.title);
            }
            programmesList.setAdapter(new ArrayAdapter<>(this, R.layout.channel_menu_item, R.id.channel_menu_item_name, rows));
        });
    }

    /**
     * For example, at 14:30 a 13:00–14:00 programme is past and opens catch-up, a 14:00–15:00 one
     * is on now and plays the channel, and a 15:00–16:00 one opens its details. An end time that
     * fails to parse gives 0, so that programme falls into the catch-up case.
     */
    private void choose(EpgObject programme) {
        long now = System.currentTimeMillis();
        if (time(programme.program_end) <= now) {
            // Set before finishing so the catch-up ruler can find which programme to play.
            ScheduleEpgFragmentDialog.program_ID = String.valueOf(programme.id);
            if (Utils.isMobile()) {
                EpgMobileGridActivity.clicked_channel = channel;
                EpgMobileGridActivity.openCatchUp = true;
            } else {
                PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, channel.channel_number);
                // The RUNNING_ACTIVITY value becomes "EpgBigScreenCATCHUP", which marks this as a
                // catch-up request rather than a plain channel change.
                PrefsHelper.getInstance().setValue(BraradexCacheKey.RUNNING_ACTIVITY, EpgBigScreen.class.getSimpleName() + "CATCHUP");
            }
            finish();
        } else if (time(programme.program_start) <= now) {
            if (Utils.isMobile()) {
                EpgMobileGridActivity.clicked_channel = channel;
            } else {
                PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, channel.channel_number);
            }
            finish();
        } else {
            // genre, rating and year are passed as "", so the dialog leaves them out of its
            // details line; no dismiss listener is given.
            ScheduleEpgFragmentDialog.newInstance(new Bundle(), channel.title, programme.title,
                    clock(programme.program_start) + " - " + clock(programme.program_end), programme.description,
                    "", "", "", null).show(getFragmentManager(), "schedule_epg");
        }
    }

    /** "MM/dd/yyyy HH:mm:ss" in the device's zone, as epoch milliseconds. */
    private long time(String text) {
        // On a parse error it returns 0, which compares as earlier than any current time.
        try {
            return epgTime.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The HH:mm of "MM/dd/yyyy HH:mm:ss". */
    private static String clock(String text) {
        // The 10-character date and a space come first, so characters 11 to 15 hold the time; for
        // "MM/dd/yyyy 20:45:00" it returns "20:45". A shorter text throws
        // StringIndexOutOfBoundsException.
        return text.substring(11, 16);
    }
}
