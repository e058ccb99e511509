/*
 * Builds a grid of the installed launchable apps and starts the chosen one. onCreateView fills the
 * shared apps list once, and both the adapter and the click handler index that same list. The
 * adapter's row order and the clicked position therefore always agree. The list is only rebuilt
 * when the fragment creates its view again.
 */
package com.braradex.braradex.webtv.deviceApps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braradex.braradex.webtv.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The box's app drawer: every launchable app (phone or TV launcher entry) in a grid; a click
 * starts the app chosen.
 */
public class AppsFragment extends Fragment {

    /**
     * The single source for the adapter's rows and the click handler's lookups; it must only be
     * changed before the adapter is set.
     */
    private final List<ResolveInfo> apps = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps_fragment, container, false);
        PackageManager pm = requireActivity().getPackageManager();

        // The fragment can create its view more than once, and without the clear every rebuild
        // would append the apps again.
        apps.clear();
        Set<String> seen = new HashSet<>();
        // TV launcher entries are queried first, so a package with both kinds keeps its TV entry.
        // The seen set keeps one tile per package even when a package has several launcher
        // activities.
        for (String category : new String[]{Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
                if (seen.add(info.activityInfo.packageName))
                    apps.add(info);
            }
        }
        // Sorts by the visible label, ignoring case, so "camera" and "Calendar" interleave
        // alphabetically. The labels are loaded anew on each comparison.
        apps.sort((a, b) -> String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm))));

        GridView grid = view.findViewById(R.id.apps_grid);
        grid.setAdapter(new AppsAdapter(pm));
        // position indexes apps directly, which matches the adapter because both read the same
        // sorted list.
        grid.setOnItemClickListener((parent, v, position, id) -> {
            ResolveInfo info = apps.get(position);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Names the exact activity found, so the intent starts that entry rather than asking
            // the system to resolve it again.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // Starts the app in a task of its own instead of on top of this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // Gives the grid focus at once so a remote's d-pad can move through it without a touch.
        grid.requestFocus();
        return view;
    }

    private class AppsAdapter extends BaseAdapter {
        private final PackageManager pm;

        AppsAdapter(PackageManager pm) {
            this.pm = pm;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; both the icon and the label are
            // overwritten, so nothing from the old app remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
            ResolveInfo info = apps.get(position);
            ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) row.findViewById(R.id.app_name)).setText(info.loadLabel(pm));
            return row;
        }
    }
}
