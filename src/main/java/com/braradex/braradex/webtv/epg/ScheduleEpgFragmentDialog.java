package com.braradex.braradex.webtv.epg;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;

import java.util.ArrayList;

/**
 * A programme's details: title, the channel, time and other facts that are given, and the
 * description, with a close button.
 */
public class ScheduleEpgFragmentDialog extends DialogFragment {

    /** The programme picked in the EPG for catch-up; the catch-up ruler plays the programme with this id. */
    public static String program_ID = "";

    private DialogInterface.OnDismissListener onDismissListener;

    /** Empty texts are left out; onDismissListener (may be null) hears when the dialog closes. */
    public static ScheduleEpgFragmentDialog newInstance(Bundle bundle, String channel, String title, String time, String description,
                                                        String genre, String rating, String year, DialogInterface.OnDismissListener onDismissListener) {
        ScheduleEpgFragmentDialog dialog = new ScheduleEpgFragmentDialog();
        bundle.putString("channel", channel);
        bundle.putString("title", title);
        bundle.putString("time", time);
        bundle.putString("description", description);
        bundle.putString("genre", genre);
        bundle.putString("rating", rating);
        bundle.putString("year", year);
        dialog.setArguments(bundle);
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_epg_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.schedule_epg_title)).setText(args.getString("title"));
        ArrayList<String> facts = new ArrayList<>();
        for (String key : new String[]{"channel", "time", "genre", "rating", "year"}) {
            if (!TextUtils.isEmpty(args.getString(key))) {
                facts.add(args.getString(key));
            }
        }
        ((TextView) view.findViewById(R.id.schedule_epg_details)).setText(TextUtils.join(" · ", facts));
        ((TextView) view.findViewById(R.id.schedule_epg_description)).setText(args.getString("description"));
        view.findViewById(R.id.schedule_epg_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
