/*
 * Adapts a list of channel categories for a ListView, with one added entry in front. The
 * constructor builds the full list, and it finds the current category's position by id.
 * setSelectedIndex moves the highlight and redraws. getView paints the highlight, so the selection
 * shown always follows selectedIndex.
 */
package com.braradex.braradex.webtv.exoplayer_activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel categories as a list: position 0 is "all channels" (category 0), then the given
 * categories. The selected position is highlighted.
 */
public class ChannelMenuCategoryList extends BaseAdapter {

    private final Context context;
    private final List<ChannelCategoryObject> categories = new ArrayList<>();
    /**
     * Stays 0, the "all channels" entry, when no category has the current id.
     */
    private int selectedIndex;

    public ChannelMenuCategoryList(Context context, List<ChannelCategoryObject> categories, int currentCategory, boolean isAdult) {
        this.context = context;
        // The added entry has id 0, so choosing it gives the same id as the EPG's default
        // category.
        ChannelCategoryObject all = new ChannelCategoryObject();
        all.id = 0;
        all.name = context.getString(R.string.all_channels);
        this.categories.add(all);
        this.categories.addAll(categories);
        // No break, so if a given category also has the current id, the later match is selected.
        for (int i = 0; i < this.categories.size(); i++) {
            if (this.categories.get(i).id == currentCategory) {
                selectedIndex = i;
            }
        }
    }

    /**
     * notifyDataSetChanged makes visible rows call getView again, which moves the highlight.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the category id rather than the position, so a click listener's id argument is
        // the category id, with 0 for "all channels".
        return categories.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_menu_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.channel_menu_item_name);
        name.setText(categories.get(position).name);
        // Both branches set the background because recycled rows may still carry the highlight of
        // another position.
        convertView.setBackgroundResource(position == selectedIndex ? R.color.list_item_selected : android.R.color.transparent);
        return convertView;
    }
}
