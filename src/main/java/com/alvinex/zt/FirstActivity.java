/*
 * Runs the base activity setup, then clears the shared launch value; the hot update starts with
 * MainActivity as the next screen.
 */
package com.alvinex.zt;

import android.os.Bundle;

import zt.FirstActivityBase;
import app.update.AppConstants;
import app.update.UpdateManager;

public class FirstActivity extends FirstActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.launchValue ="";
    }

    @Override
    protected void startHotUpdate() {
        // The update key is channel ID followed directly by version name, with no separator.
        String channelId = ""+ getChannelID();
        String versionName = ""+ getVersionName("");
        UpdateManager.getInstance().start(this, MainActivity.class, channelId + versionName);
    }


}
