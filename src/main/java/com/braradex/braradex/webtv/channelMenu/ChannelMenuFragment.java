/*
 * Shows the channel categories beside the channels of the selected category, both read from the
 * database. The activity's intent picks the starting category and whether PIN-protected channels
 * appear: category 0, the default, lists every channel, and the flag defaults to true. A category
 * click reloads the channel list. A channel click stores that channel's number in the static
 * clicked_channel and finishes the hosting activity.
 */
package com.braradex.braradex.webtv.channelMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelMenuCategoryList;

import java.util.ArrayList;

/**
 * The categories and the channels of the chosen one. Choosing a channel stores its number in
 * clicked_channel (-1 = none) and closes the menu; the player plays it when it resumes.
 */
public class ChannelMenuFragment extends Fragment {

    /**
     * Static, so it outlives this fragment and its activity; it stays at -1 until a channel is
     * chosen.
     */
    public static int clicked_channel = -1;

    private ListView channelsList;
    /**
     * Replaced by each showChannels call. The click listener reads this field, so a clicked
     * position always refers to the list currently displayed, whose names are built in the same
     * order.
     */
    private ArrayList<TVChannelObject> channels = new ArrayList<>();
    private boolean isAdult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_menu_fragment, container, false);
        Intent intent = requireActivity().getIntent();
        isAdult = intent.getBooleanExtra("isAdult", true);
        int category = intent.getIntExtra("currentCategort", 0);

        ListView categoriesList = view.findViewById(R.id.channel_menu_categories);
        channelsList = view.findViewById(R.id.channel_menu_channels);
        ChannelMenuCategoryList categories = new ChannelMenuCategoryList(requireContext(), DatabaseQueries.getAllCategoriesObjects(), category, isAdult);
        categoriesList.setAdapter(categories);
        categoriesList.setOnItemClickListener((parent, v, position, id) -> {
            categories.setSelectedIndex(position);
            showChannels(((ChannelCategoryObject) categories.getItem(position)).id);
        });
        channelsList.setOnItemClickListener((parent, v, position, id) -> {
            clicked_channel = channels.get(position).channel_number;
            requireActivity().finish();
        });
        showChannels(category);
        return view;
    }

    private void showChannels(int category) {
        // Reads with the isAdult flag fixed at creation, so switching categories never shows
        // protected channels that the intent excluded.
        channels = DatabaseQueries.getAllObjectChannels(category, isAdult);
        ArrayList<String> names = new ArrayList<>();
        for (TVChannelObject channel : channels) {
            names.add(channel.channel_number + "  " + channel.title);
        }
        channelsList.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.channel_menu_item, R.id.channel_menu_item_name, names));
    }
}
