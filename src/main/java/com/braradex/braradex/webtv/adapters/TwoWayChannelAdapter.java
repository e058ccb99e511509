/*
 * Builds the rows of the old channel menu's grids. Each row is inflated from the layout passed in
 * and shows the channel's icon, loaded the same way as in the carousel, with its number and title.
 */
package com.braradex.braradex.webtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;

import java.util.List;

/**
 * The channels of the old channel menu's grids, each item inflated from the given layout (an icon
 * and the channel's number and name).
 */
public class TwoWayChannelAdapter extends ArrayAdapter<TVChannelObject> {

    private final int layout;

    public TwoWayChannelAdapter(Context context, int layout, List<TVChannelObject> channels, TwoWayGridView gridView) {
        super(context, layout, channels);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a new row is inflated; both then get their
        // icon and text reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TVChannelObject channel = getItem(position);
        // channelIcon falls back to the placeholder when no saved icon file can be read.
        convertView.findViewById(R.id.channel_icon).setBackground(LiveTvGalleryImageAdapter.channelIcon(getContext(), channel));
        ((TextView) convertView.findViewById(R.id.channel_name)).setText(channel.channel_number + " " + channel.title);
        return convertView;
    }
}
