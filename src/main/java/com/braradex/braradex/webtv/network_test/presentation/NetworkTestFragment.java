package com.braradex.braradex.webtv.network_test.presentation;

import androidx.fragment.app.Fragment;

public class NetworkTestFragment extends Fragment {
}
