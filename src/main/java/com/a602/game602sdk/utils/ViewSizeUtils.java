/*
 * Both public methods forward to setSize, which casts the view's existing layout params to
 * MarginLayoutParams. The view must therefore already carry margin-capable params, or the cast
 * throws.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's width, height and margins in dp: setSizeL for a child of a LinearLayout,
 * setSizeR for a child of a RelativeLayout.
 */
public class ViewSizeUtils {

    public static void setSizeL(Context context, View view, int width, int height, int left, int top, int right, int bottom) {
        setSize(context, view, width, height, left, top, right, bottom);
    }

    public static void setSizeR(Context context, View view, int width, int height, int left, int top, int right, int bottom) {
        setSize(context, view, width, height, left, top, right, bottom);
    }

    private static void setSize(Context context, View view, int width, int height, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = dp2px(context, width);
        params.height = dp2px(context, height);
        params.setMargins(dp2px(context, left), dp2px(context, top), dp2px(context, right), dp2px(context, bottom));
        // Passing the params back through setLayoutParams makes the view lay out again with the
        // new values.
        view.setLayoutParams(params);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
