package zt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.security.AppMetaReader;
import app.update.AppConstants;

/** The launcher's base: opening it starts the hot update. */
public abstract class FirstActivityBase extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startHotUpdate();
    }

    protected abstract void startHotUpdate();

    /** The CHANNELID meta value, kept in AppConstants.channelId for the game. */
    public int getChannelID() {
        AppConstants.channelId = AppMetaReader.getMetaDataInt(this, "CHANNELID");
        return AppConstants.channelId;
    }

    /** The app's versionName, or fallback when it can't be read. */
    public String getVersionName(String fallback) {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }
}
