/*
 * Holds permission name strings as constants in the nested permission class, for code that refers
 * to them by field name.
 */
package com.alvinex.zt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="";
        public static final String MIPUSH_RECEIVE="com.tencent.tmgp.sbkbtbcq.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE="com.tencent.tmgp.sbkbtbcq.push.permission.MESSAGE";
        public static final String sbkbtbcq="getui.permission.GetuiService.com.tencent.tmgp.sbkbtbcq";
    }
}
