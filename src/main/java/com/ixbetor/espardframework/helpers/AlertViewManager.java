/*
 * Holds one shared instance that remembers the last alert view shown, so each new alert first
 * calls hideFromWindow(false) on the previous one before AlertView.show creates the replacement.
 */
package com.ixbetor.espardframework.helpers;

import android.app.Activity;

import com.ixbetor.espardframework.ui.custom.AlertView;

public class AlertViewManager {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only access.
     */
    private static AlertViewManager ourInstance = new AlertViewManager();

    public static AlertViewManager getInstance() {
        return ourInstance;
    }

    AlertView currentAlertView = null;

    private AlertViewManager() {

    }

    public void show(int state, String message, Activity target) {
        // The title is passed as an empty string.
        this.show(state, "", message, target);
    }

    public void show(int state, String title, String message, Activity target) {
        if (currentAlertView != null)
            currentAlertView.hideFromWindow(false);

        currentAlertView = AlertView.show(state, title, message, target);
    }

}
