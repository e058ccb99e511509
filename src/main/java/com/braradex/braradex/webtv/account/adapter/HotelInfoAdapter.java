/*
 * A RecyclerView adapter that binds a list of HotelInfo entries to rows inflated from
 * hotel_info_item. Each row's holder looks up its three views once, and each bind fills them from
 * the entry at that position, with the icon loaded by Glide. The list is held by reference, so the
 * row count follows it, but changes show only after the adapter is notified.
 */
package com.braradex.braradex.webtv.account.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.HotelInfo;

import java.util.ArrayList;

/**
 * Shows one row per HotelInfo entry: its icon, title and text.
 */
public class HotelInfoAdapter extends RecyclerView.Adapter<HotelInfoAdapter.ViewHolder> {

    /**
     * This is the list passed in, not a copy, and getItemCount needs it to be non-null.
     */
    private ArrayList<HotelInfo> hotelInfoList;

    public HotelInfoAdapter(ArrayList<HotelInfo> hotelInfoList) {
        this.hotelInfoList = hotelInfoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_info_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HotelInfo hotelInfo = hotelInfoList.get(position);
        holder.title.setText(hotelInfo.getTitle());
        holder.description.setText(hotelInfo.getDescription());
        // Glide is bound to the icon view's context. Loading into the view replaces any request a
        // recycled row still had for its earlier entry.
        Glide.with(holder.icon.getContext()).load(hotelInfo.getIcon()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return hotelInfoList.size();
    }

    /**
     * Keeps the row's views so that binding doesn't search the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, description;
        ImageView icon;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.hotel_info_item_title);
            description = view.findViewById(R.id.hotel_info_item_description);
            icon = view.findViewById(R.id.hotel_info_icon);
        }
    }
}
