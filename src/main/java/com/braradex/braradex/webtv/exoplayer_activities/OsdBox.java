package com.braradex.braradex.webtv.exoplayer_activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.Locale;

/**
 * The live players' on-screen box: the playing channel's number and name, the programme on now
 * (asked from the server each time the box is set up), how long the channel has played, the
 * programme description and the buttons (catch-up, TV guide, info, channels, favourite).
 */
public class OsdBox extends LinearLayout {

    /** Prefix of the preference that marks a channel number as a favourite. */
    private static final String FAVORITE_CHANNEL = "FAVORITE_CHANNEL_";

    public View osd_buttons;
    public View description_linear_layout;
    public View info_button;
    public View favoriteButton;
    public TextView program_description;

    private final TextView channelNumber;
    private final TextView channelName;
    private final TextView programName;
    private final TextView elapsedTime;
    private final View favoriteImage;

    private TVChannelObject current_playing_channel;
    private volatile String currentProgram = "";
    private long elapsedMillis;
    private long elapsedSince;
    private String logChannel;
    private boolean fromCall;

    public OsdBox(Context context) {
        this(context, null);
    }

    public OsdBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.osd_box, this, true);
        osd_buttons = findViewById(R.id.osd_buttons);
        description_linear_layout = findViewById(R.id.description_linear_layout);
        info_button = findViewById(R.id.info_btn_box);
        favoriteButton = findViewById(R.id.favorite_checkbox2);
        favoriteImage = findViewById(R.id.favorite_image);
        program_description = findViewById(R.id.program_description);
        channelNumber = findViewById(R.id.osd_channel_number);
        channelName = findViewById(R.id.osd_channel_name);
        programName = findViewById(R.id.osd_program_name);
        elapsedTime = findViewById(R.id.osd_elapsed_time);
    }

    public void setCurrent_playing_channel(TVChannelObject channel) {
        current_playing_channel = channel;
    }

    /** The title of the programme on now, "" until the server has told it. */
    public String getCurrentProgram() {
        return currentProgram;
    }

    /** Fills the box for the playing channel, with the time it has played so far. */
    public void setupOsdData(boolean updateTimeLapses) {
        if (current_playing_channel == null) {
            return;
        }
        TVChannelObject channel = current_playing_channel;
        channelNumber.setText(String.valueOf(channel.channel_number));
        channelName.setText(channel.title);
        showFavorite();
        long s = elapsedSince == 0 ? 0 : (elapsedMillis + System.currentTimeMillis() - elapsedSince) / 1000;
        elapsedTime.setText(String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            ViewModelProviders.of(activity).get(BraradexViewModel.class).getChannelInfoObservable(channel.channel_number).observe(activity, info -> {
                if (info.isSuccessful() && info.response_object != null && !info.response_object.isEmpty() && channel == current_playing_channel) {
                    currentProgram = info.response_object.get(0).title;
                    programName.setText(currentProgram);
                }
            });
        }
    }

    /** Marks the playing channel as a favourite, or unmarks it. */
    public void checkAsFavorite() {
        if (current_playing_channel == null) {
            return;
        }
        String key = FAVORITE_CHANNEL + current_playing_channel.channel_number;
        PrefsHelper.getInstance().setValue(key, !PrefsHelper.getInstance().getBoolean(key, false));
        showFavorite();
    }

    private void showFavorite() {
        boolean favorite = PrefsHelper.getInstance().getBoolean(FAVORITE_CHANNEL + current_playing_channel.channel_number, false);
        favoriteButton.setSelected(favorite);
        favoriteImage.setSelected(favorite);
    }

    /** How long the stream had played when it was handed over; the box counts on from now. */
    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
        elapsedSince = System.currentTimeMillis();
    }

    /** The channel named in the box's analytics. */
    public void setLogChannel(String logChannel) {
        this.logChannel = logChannel;
    }

    /** True when the box is shown because the channel was switched rather than asked for. */
    public void setFromCall(boolean fromCall) {
        this.fromCall = fromCall;
    }
}
