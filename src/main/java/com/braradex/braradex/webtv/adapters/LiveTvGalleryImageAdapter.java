package com.braradex.braradex.webtv.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;

import java.util.ArrayList;

/**
 * The channels of the old carousel (a Gallery): each item is the channel's icon and its number and
 * name. It remembers the position of the playing channel.
 */
public class LiveTvGalleryImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TVChannelObject> channels;
    private int channelPosition;

    public LiveTvGalleryImageAdapter(Context context, ArrayList<TVChannelObject> channels) {
        this.context = context;
        this.channels = channels == null ? new ArrayList<>() : channels;
    }

    /** The channel's icon from the app's files (saved there under its file name), else the placeholder. */
    public static Drawable channelIcon(Context context, TVChannelObject channel) {
        try {
            Drawable icon = Drawable.createFromStream(context.openFileInput(TVChannelObject.getFilename(channel.icon_url)), "Image");
            if (icon != null) {
                return icon;
            }
        } catch (Exception e) {
            // no saved icon
        }
        return context.getResources().getDrawable(R.drawable.placeholder, null);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public TVChannelObject getItem(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_item_old, parent, false);
        }
        TVChannelObject channel = channels.get(position);
        convertView.findViewById(R.id.channel_icon).setBackground(channelIcon(context, channel));
        ((TextView) convertView.findViewById(R.id.channel_name)).setText(channel.channel_number + " " + channel.title);
        return convertView;
    }

    /** Remembers where the given channel is in the list (0 when it is not). */
    public void setChannelPosition(TVChannelObject channel) {
        channelPosition = 0;
        for (int i = 0; channel != null && i < channels.size(); i++) {
            if (channels.get(i).id == channel.id) {
                channelPosition = i;
            }
        }
    }

    public int getChannelPosition() {
        return channelPosition;
    }

    public int getPlayingChannelPosition() {
        return channelPosition;
    }
}
