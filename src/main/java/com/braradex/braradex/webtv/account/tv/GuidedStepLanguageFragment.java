/*
 * A Leanback guided step that swaps the usual guided-step layout for its own: a vertical
 * RecyclerView listing the languages_array entries through LanguageAdapter.
 */
package com.braradex.braradex.webtv.account.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.account.adapter.LanguageAdapter;

/**
 * The language choice: LanguageAdapter over the language names; a row sets the app's locale.
 */
public class GuidedStepLanguageFragment extends GuidedStepSupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_step_language, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.language_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The names come from resources, so they are read in the current locale's resource set.
        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        recyclerView.setAdapter(new LanguageAdapter(getActivity(), getResources().getStringArray(R.array.languages_array)));
        return view;
    }
}
