package com.a602.game602sdk.utils;

import android.app.Activity;

/**
 * Stand-in for the KuaiShou ad attribution SDK, which is not linked into this build: it reports
 * nothing.
 */
public class KuaiShouSdk {
    private static final KuaiShouSdk KUAI_SHOU_SDK = new KuaiShouSdk();

    public static KuaiShouSdk getKuaiShouSdk() {
        return KUAI_SHOU_SDK;
    }

    public void initKuaiShou(Activity activity) {
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }
}
