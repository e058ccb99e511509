/*
 * Shows a leanback guided-step settings screen whose title, player, message flag and other account
 * values come from the fragment arguments, and saves the edited values back to the account.
 * onCreateActions builds a password entry, a player chooser with sub-actions and a messages
 * checkbox. Choosing a player rewrites the chooser's description, and getParameters later reads
 * that description and the checkbox state. Save sends the collected map through the view model,
 * then on success re-stores the password locally and shows a toast. The password entry instead
 * opens a separate password step that receives the original arguments.
 */
package com.braradex.braradex.webtv.account.tv;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.lifecycle.ViewModelProviders;

import com.framework.utilityframe.log.log;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuidedStepSettingsFragment extends GuidedStepSupportFragment {
    private static final String TAG = "GuidedStepSettingsFragment";
    HashMap<String, String> parameters = new HashMap<>();
    private String[] playerChoices;
    private String currentPlayer;
    private String[] timezoneChoices;
    /**
     * Action IDs that the click callbacks compare against; player sub-actions are built with
     * PLAYER_ID, not PLAYER_SUBACTION, so they are matched by that ID.
     */
    private int TIMEZONE_SUBACTION = 6;
    private int PLAYER_SUBACTION = 7;
    private int PASSWORD_ID = 1;
    private int TIMEZONE_ID = 2;
    private int PLAYER_ID = 3;
    private int AUTO_TIMEZONE_ID = 4;
    private int RECEIVE_MESSAGES_ID = 5;
    private int SAVE_BUTTON = 10;

    private ProgressDialog progressDialog;
    List<GuidedAction> playerSubActions = new ArrayList<>();
    private GuidedStepPersonalActivity activity;
    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        activity = (GuidedStepPersonalActivity) getActivity();
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        // One dialog is built here and reused by every save.
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        log.i(TAG + " onCreateGuidance savedInstanceState: " + savedInstanceState);
        String description = "";
        // The title comes from the "fragment_title" argument, with an empty description and
        // breadcrumb and no icon.
        String title = getArguments().getString("fragment_title");
        return new GuidanceStylist.Guidance(title, description, "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Seeded from the arguments before setupPlayerSubActions runs, so the saved player is
        // moved to the top of the chooser.
        currentPlayer = getArguments().getString("player");
        log.i(TAG + " onCreateActions" + " actions: " + actions + " savedInstanceState: " + savedInstanceState + " size: " + getArguments());

        //load timezone and player options
        timezoneChoices = getResources().getStringArray(R.array.planets_array);
        playerChoices = getResources().getStringArray(R.array.players_array);

        //populate timezone options
        List<GuidedAction> timezoneSubActions = new ArrayList<>();

        // Starts at index 1, so the first entry of the array never becomes a sub-action.
        for (int i = 1; i < timezoneChoices.length; i++) {
            timezoneSubActions.add(new GuidedAction.Builder(getActivity())
                    .id(TIMEZONE_SUBACTION)
                    .title(timezoneChoices[i])
                    .build());
        }

        setupPlayerSubActions();

        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.changepassword))
                .id(PASSWORD_ID)
                .hasNext(true).build());

        Utils.isBox();

        // The description starts as the saved player and is what getParameters sends as "player",
        // so it must always hold a player name.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.settings_frag_player))
                .description(getArguments().getString("player"))
                .subActions(playerSubActions)
                .id(PLAYER_ID)
                .build());

        // Initial checked state comes from the "get_messages" argument; getParameters reads the
        // live checked state on save.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.settings_frag_messages))
                .checked(getArguments().getBoolean("get_messages"))
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .id(RECEIVE_MESSAGES_ID)
                .build());

    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        log.i(TAG + " onCreateButtonActions ");
        // Its ID is SAVE_BUTTON, which onGuidedActionClicked turns into a server save.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.save))
                .id(SAVE_BUTTON)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        log.i(TAG + " onGuidedActionClicked " + parameters + " getActions: " + getActions().size());

        // Only the save button and the password entry react to clicks; other actions are ignored
        // here.
        if (action.getId() == SAVE_BUTTON) {
            setAccountSettings();
        } else if (action.getId() == PASSWORD_ID) {
            log.i(TAG + " onGuidedActionClicked getParameters: " + getParameters());
            FragmentManager fragmentManager = getFragmentManager();
            GuidedStepSupportFragment fragment = new GuidedStepPasswordFragment();
            Bundle arguments = new Bundle();
            // Values are forwarded from this fragment's original arguments, not from the current
            // UI, so an unsaved player or messages change is not passed on.
            arguments.putString("password", getArguments().getString("password"));
            arguments.putString("player", getArguments().getString("player"));
            arguments.putBoolean("get_messages", getArguments().getBoolean("get_messages"));
            arguments.putString("pin", getArguments().getString("pin"));
            arguments.putBoolean("show_adult", getArguments().getBoolean("show_adult"));
            arguments.putBoolean("auto_timezone", getArguments().getBoolean("auto_timezone"));
            arguments.putString("timezone", getArguments().getString("timezone"));
            fragment.setArguments(arguments);
            // Pushes the password step on top of this one.
            GuidedStepSupportFragment.add(fragmentManager, fragment);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        log.i(TAG + " onSubGuidedActionClicked " + action.getId() + " " + action.getTitle());
        if (action.getId() == TIMEZONE_SUBACTION) {
            findActionById(TIMEZONE_ID).setDescription(action.getTitle());
            notifyActionChanged(2);
        }
        // A player sub-action carries PLAYER_ID, so this branch handles picking a player from the
        // chooser.
        if (action.getId() == PLAYER_ID) {
            findActionById(PLAYER_ID).setDescription(action.getTitle());
            // Updating currentPlayer before rebuilding moves the picked player to slot 0 of the
            // choices.
            currentPlayer = action.getTitle().toString();

            setupPlayerSubActions();
            notifyActionChanged(findActionPositionById(PLAYER_ID));
        }
        // Returning true lets the leanback framework collapse the sub-action list after a pick.
        return true;
    }

    /**
     * Clears and refills the same list object that onCreateActions passed to the player action's
     * builder.
     */
    private void setupPlayerSubActions() {
        playerSubActions.clear();

        // Swaps a matching entry into slot 0 of the playerChoices field itself, so the new order
        // carries over to later calls. With [A, B, C] and current player B, the choices become
        // [B, A, C], and the sub-actions come out as B, A, C.
        for (int i = playerChoices.length - 1; i >= 0; i--) {
            // The comparison ignores case, and a null currentPlayer never matches, leaving the
            // order unchanged.
            if (playerChoices[i].equalsIgnoreCase(currentPlayer)) {
                playerChoices[i] = playerChoices[0];
                playerChoices[0] = currentPlayer;
            }
        }
        for (String title : playerChoices) {
            playerSubActions.add(new GuidedAction.Builder(getActivity())
                    .id(PLAYER_ID)
                    .title(title)
                    .build());
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        log.i(TAG + " onGuidedActionEditedAndProceed " + parameters);
        return super.onGuidedActionEditedAndProceed(action);
    }

    /**
     * Builds the map sent to the server, mixing UI state with stored preferences.
     */
    private HashMap<String, String> getParameters() {
        Utils.isBox();
        String pin = "";
        String show_adult = "";
        String get_messages = String.valueOf(findActionById(RECEIVE_MESSAGES_ID).isChecked());
        String password = "";

        try {
            // If no encrypted password is stored, or decryption throws, the password, show_adult
            // and pin all stay empty strings, because the pin and adult flag are read after the
            // decrypt inside the same try.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                password = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, ""));
                show_adult = "" + PrefsHelper.getInstance().getBoolean(BraradexCacheKey.SHOWADULT, false);
                pin = PrefsHelper.getInstance().getString(BraradexCacheKey.PIN, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> settings_parameters = new HashMap<>();
        settings_parameters.put("pin", pin);
        settings_parameters.put("show_adult", show_adult);
        // Taken from the player action's description, which holds either the argument value or the
        // last picked sub-action title.
        settings_parameters.put("player", findActionById(PLAYER_ID).getDescription().toString());
        settings_parameters.put("get_messages", get_messages);
        settings_parameters.put("password", password);

        // On boxes auto_timezone is copied from the arguments unchanged, since no action on this
        // screen edits it.
        if (Utils.isBox()) {
            settings_parameters.put("auto_timezone", String.valueOf(getArguments().getBoolean("auto_timezone")));
        }

        log.i(TAG + " getParameters " + settings_parameters);

        return settings_parameters;
    }

    private void setAccountSettings() {
        // The non-cancelable dialog blocks input until the observer below dismisses it.
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Observed against the activity's lifecycle, so the callback stops once the activity is
        // destroyed.
        braradexViewModel.setAccountSettingsObservable(getParameters()).observe(activity, serverResponseObject -> {
            if (serverResponseObject != null) {
                if (serverResponseObject.isSuccessful()) {
                    if (serverResponseObject.status_code == 200) {

                        try {
                            // getParameters runs again here, re-reading preferences and the
                            // current UI, and the decrypted password is encrypted again with the
                            // stored local key and written back under the same preference key.
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt((getParameters().get("password")), PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Utils.isBox())
                            Global.auto_timezone = Boolean.parseBoolean(getParameters().get("auto_timezone"));
                        Utils.ToastMessage(getString(R.string.change_settings_successfully));
                    } else {
                        // A successful call with a status other than 200 shows the server's
                        // extra_data text, the same as a failed call.
                        Utils.ToastMessage(serverResponseObject.extra_data);
                    }
                } else {
                    Utils.ToastMessage(serverResponseObject.extra_data);
                }
            }
            // Runs for every response, including null, so the dialog is always dismissed when the
            // observer fires.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }
}
