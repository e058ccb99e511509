/*
 * The first guided step of the account screen. Its guidance shows the account title and the
 * username, and its actions come from fixed ids, with three added only for the hospitality client.
 * A click dispatches on the action id: settings goes through the hosting activity, which loads the
 * settings before opening that step. Language, hotel info and hotel orders are pushed as further
 * steps, and checkout opens a dialog instead.
 */
package com.braradex.braradex.webtv.account.tv;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.Utils;

import java.util.List;

/**
 * The first step of the account screen: settings and language, and for the hotel build hotel info,
 * the room's orders and the guest checkout.
 */
public class GuidedStepPersonalFragment extends GuidedStepSupportFragment {
    /**
     * onGuidedActionClicked matches on these ids, so they must stay distinct. CHECKOUT_ID also
     * decides which action gets no next-step arrow.
     */
    private static final long SETTINGS_ID = 1;
    private static final long LANGUAGE_ID = 2;
    private static final long HOTEL_INFO_ID = 3;
    private static final long HOTEL_ORDERS_ID = 4;
    private static final long CHECKOUT_ID = 5;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.account), Utils.getUsername(), "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(action(SETTINGS_ID, R.string.settings));
        actions.add(action(LANGUAGE_ID, R.string.language));
        // The hotel actions appear only when the hospitality check is true at the moment the
        // actions are built.
        if (Utils.isClient(Client.HOSPITALITY)) {
            actions.add(action(HOTEL_INFO_ID, R.string.hotel_info));
            actions.add(action(HOTEL_ORDERS_ID, R.string.hotel_orders));
            actions.add(action(CHECKOUT_ID, R.string.checkout));
        }
    }

    private GuidedAction action(long id, int title) {
        // hasNext is true for every id except CHECKOUT_ID. For example, settings shows the next
        // arrow but checkout doesn't, because checkout opens a dialog rather than a step.
        return new GuidedAction.Builder(getActivity()).id(id).title(getString(title)).hasNext(id != CHECKOUT_ID).build();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The cast requires this fragment to be hosted by GuidedStepPersonalActivity. Its
        // loadSettings(true) adds the settings step only after a successful, non-empty settings
        // response.
        if (action.getId() == SETTINGS_ID) {
            ((GuidedStepPersonalActivity) getActivity()).loadSettings(true);
        } else if (action.getId() == LANGUAGE_ID) {
            GuidedStepSupportFragment.add(getFragmentManager(), new GuidedStepLanguageFragment());
        } else if (action.getId() == HOTEL_INFO_ID) {
            GuidedStepSupportFragment.add(getFragmentManager(), new GuidedStepHotelInfoFragment());
        } else if (action.getId() == HOTEL_ORDERS_ID) {
            GuidedStepSupportFragment.add(getFragmentManager(), new GuidedStepHotelOrdersFragment());
        } else if (action.getId() == CHECKOUT_ID) {
            // The checkout dialog is shown under the tag "checkout" in the same fragment manager
            // instead of being added as a step.
            new CheckoutDialog().show(getFragmentManager(), "checkout");
        }
    }
}
