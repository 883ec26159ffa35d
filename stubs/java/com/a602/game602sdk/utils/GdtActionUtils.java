package com.a602.game602sdk.utils;

/**
 * Stand-in for Tencent's GDT ad action reporting SDK, which is not linked into this build: it
 * reports nothing.
 */
public class GdtActionUtils {
    private static final GdtActionUtils GDT_ACTION_UTILS = new GdtActionUtils();

    public static GdtActionUtils getIntence() {
        return GDT_ACTION_UTILS;
    }

    public void gdtStartAPP() {
    }
}
