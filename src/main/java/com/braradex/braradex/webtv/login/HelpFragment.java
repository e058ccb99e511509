package com.braradex.braradex.webtv.login;

import androidx.fragment.app.Fragment;

public class HelpFragment extends Fragment {
}
