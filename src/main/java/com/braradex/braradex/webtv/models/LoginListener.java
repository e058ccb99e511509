package com.braradex.braradex.webtv.models;

/**
 * Navigation between the screens of the login activity.
 */
public interface LoginListener {
    void onLoginSelected();

    void onNetworkTestSelected();

    void onSignUpSelected();

    void onHelpSelected();

    void onAllAppsSelected();
}
