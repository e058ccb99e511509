/*
 * Replaces the guided-step layout with a screen that loads hotel information from the view model
 * and lists it. A progress bar shows until the first response arrives. A successful, non-empty
 * response reveals the title and fills the RecyclerView through HotelInfoAdapter, while a failed
 * one shows its extra_data as a toast.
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
import com.braradex.braradex.webtv.account.adapter.HotelInfoAdapter;
import com.braradex.braradex.webtv.models.HotelInfo;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.ArrayList;

public class GuidedStepHotelInfoFragment extends GuidedStepSupportFragment {

    GuidedStepPersonalActivity activity;
    BraradexViewModel braradexViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a GuidedStepPersonalActivity or this cast throws. The activity is kept
        // to build the list's layout manager.
        activity = (GuidedStepPersonalActivity) getActivity();
        // Created in onCreate so that the view model exists before onCreateView subscribes to it.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_step_hotel_info, container, false);

        // The view's lifecycle is the owner, so this observer goes when this view is destroyed.
        braradexViewModel.getHotelInfoObservable().observe(getViewLifecycleOwner(), response -> {
            //disable loading
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // The bar is hidden before this null check, so even a null response ends loading, with
            // nothing else shown.
            if(response!=null){
                if(response.isSuccessful()){
                    // An empty list leaves the title and the list as the layout defines them, so
                    // only the hidden progress bar changes.
                    if(!response.getResponse_object().isEmpty()) {
                        ArrayList<HotelInfo> hotelInfoList = response.getResponse_object();
                        view.findViewById(R.id.hotel_info_title).setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = view.findViewById(R.id.hotel_info_recycler);
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        recyclerView.setAdapter(new HotelInfoAdapter(hotelInfoList));
                    }
                }else{
                    Utils.ToastMessage(response.extra_data);
                }
            }
        });

        return view;
    }
}
