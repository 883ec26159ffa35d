package com.a602.game602sdk.utils;

/**
 * Stand-in for the TouTiao (Ocean Engine) attribution SDK, which is not linked into this build:
 * it hands out empty ids and reports nothing.
 */
public class TouTiaoSdk {
    private static final TouTiaoSdk TOU_TIAO_SDK = new TouTiaoSdk();

    public static TouTiaoSdk getTouTiaoSdk() {
        return TOU_TIAO_SDK;
    }

    public String getTouTiaoDid() {
        return "";
    }

    public String getTouTiaoIid() {
        return "";
    }

    public String getTouTiaoSSid() {
        return "";
    }

    public void loginSuccess(String userId) {
    }
}
