/*
 * Feeds the live players' channel carousel from a fixed channel list. In endless mode the adapter
 * reports Integer.MAX_VALUE items and maps every adapter position onto the list with a modulo, so
 * scrolling never reaches an end. A click posts a ChannelClickEvent on the default EventBus,
 * carrying the channel's list index and this carousel's category id. The adapter keeps the
 * RecyclerView it is attached to, so that setFocusOnPosition can focus a row that is already
 * bound.
 */
package com.braradex.braradex.webtv.channelMenu.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelClickEvent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The channel carousel of the live TV players (a leanback HorizontalGridView). A click on a channel
 * posts a ChannelClickEvent with its position in the list and the carousel's category. An endless
 * carousel repeats the list without end.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<TVChannelObject> channels;
    private final boolean endlessScroll;
    /**
     * Passed unchanged in every ChannelClickEvent, so the receiver knows which category's list the
     * index belongs to.
     */
    private final int categoryId;
    private int selectedPosition;
    private RecyclerView recyclerView;

    public ChannelAdapter(Context context, ArrayList<TVChannelObject> channels, boolean endlessScroll, int categoryId) {
        this.context = context;
        this.channels = channels;
        this.endlessScroll = endlessScroll;
        this.categoryId = categoryId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.channel_icon);
            name = itemView.findViewById(R.id.channel_name);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Remembered for setFocusOnPosition; it is null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.channel_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Wraps the adapter position into the list: with 10 channels, position 23 shows
        // channels.get(3).
        TVChannelObject channel = channels.get(position % channels.size());
        holder.icon.setImageDrawable(LiveTvGalleryImageAdapter.channelIcon(context, channel));
        holder.name.setText(channel.channel_number + " " + channel.title);
        // The position is read when the click happens rather than when the row is bound, and it is
        // reduced by the same modulo, so the event carries a list index and not a repeat number.
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(
                new ChannelClickEvent(holder.getAdapterPosition() % channels.size(), categoryId)));
    }

    @Override
    public int getItemCount() {
        // An empty list always reports zero items, so onBindViewHolder never takes a modulo by
        // zero.
        return endlessScroll && !channels.isEmpty() ? Integer.MAX_VALUE : channels.size();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects and focuses the channel with the given title. */
    public void setFocusOnPosition(String source) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).title.equals(source)) {
                setSelectedPosition(i);
                // Only a row that is currently laid out has a view holder. Otherwise the selection
                // is stored but nothing receives focus, and in endless mode index i is only the
                // first repeat.
                RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
                return;
            }
        }
    }
}
