package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity: the game activity extends it, and it makes itself the
 * engine's current activity. The engine's rendering is not rebuilt.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
