package com.symerex.client.connect.core;

import app.dialog.BaseAlertDialog;

/**
 * Interface to handle UI elems like dialogs
 */
public interface ActivityEventHandler {

    /**
     * Called with an alert to show on this screen; error alerts also get the screen's error
     * callback.
     */
    void onAlert(BaseAlertDialog alert);

    /**
     * Receives the subscription id or action that triggered the refresh.
     */
    void onRefreshAction(String action);

    /**
     * Logs the screen name. If it's unknown, logs the class name.
     */
    void logScreenView();

    /**
     * Logs the given screen name.
     */
    void logScreenView(String screenName);

}
