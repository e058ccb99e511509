package com.braradex.braradex.webtv.deviceApps;

import androidx.fragment.app.Fragment;

public class AppsFragment extends Fragment {
}
