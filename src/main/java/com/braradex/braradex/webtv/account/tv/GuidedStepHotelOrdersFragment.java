/*
 * A Leanback guided step that shows the room's orders. It gets its view model in onCreate, then in
 * onCreateView inflates its layout and observes the orders data for the view's lifetime. On each
 * response the progress bar is hidden. A failed response shows its extra_data as a toast, while a
 * non-empty list reveals the title and fills the recycler; an empty list changes nothing more.
 */
package com.braradex.braradex.webtv.account.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.account.adapter.HotelOrdersAdapter;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

/**
 * The orders of the guest's room, shown like the hotel info step.
 */
public class GuidedStepHotelOrdersFragment extends GuidedStepSupportFragment {

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so each opening of the step gets its own.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_step_hotel_orders, container, false);

        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // the captured view isn't touched after that.
        braradexViewModel.getHotelOrdersObservable().observe(getViewLifecycleOwner(), response -> {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (!response.isSuccessful()) {
                Utils.ToastMessage(response.extra_data);
            } else if (!response.getResponse_object().isEmpty()) {
                view.findViewById(R.id.hotel_orders_title).setVisibility(View.VISIBLE);
                RecyclerView recyclerView = view.findViewById(R.id.hotel_orders_recycler);
                // The layout manager and adapter are set again on each successful response, which
                // replaces any earlier list.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(new HotelOrdersAdapter(response.getResponse_object()));
            }
        });

        return view;
    }
}
