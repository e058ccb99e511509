/*
 * Shows the operator's help text from the server in one TextView. The view model is fetched in
 * onCreate so it exists before onCreateView observes the help call. A failed or empty answer shows
 * the response's extra_data; otherwise every item is joined into title and text sections.
 */
package com.braradex.braradex.webtv.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.Map;

/**
 * Shows the operator's help text from the server (apiv2/help/text).
 */
public class HelpFragment extends Fragment {

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        TextView helpText = view.findViewById(R.id.help_text);
        helpText.requestFocus();

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        braradexViewModel.getHelpTextObservable().observe(getViewLifecycleOwner(), response -> {
            if (!response.isSuccessful() || response.response_object == null || response.response_object.isEmpty()) {
                helpText.setText(response.extra_data);
                return;
            }
            // Each item is {title, text}: a short section of the page.
            StringBuilder text = new StringBuilder();
            for (Object item : response.response_object) {
                // Each item must be a Map; any other type throws ClassCastException here.
                Map<?, ?> help = (Map<?, ?>) item;
                // A blank line goes only between sections. For example, items {A, a} and {B, b}
                // give "A\na\n\nB\nb".
                if (text.length() > 0)
                    text.append("\n\n");
                // A missing key appends the text "null", because the map returns null and
                // append(Object) writes "null".
                text.append(help.get("title")).append("\n").append(help.get("text"));
            }
            helpText.setText(text);
        });
        return view;
    }
}
