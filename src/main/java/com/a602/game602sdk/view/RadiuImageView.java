/*
 * Clips drawing to a rounded rectangle the size of the view before ImageView draws. The Path and
 * RectF are reused, so onDraw allocates nothing.
 */
package com.a602.game602sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose corners are rounded by the radius set with setRadiu (dp). */
public class RadiuImageView extends ImageView {
    private float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RadiuImageView(Context context) {
        super(context);
    }

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadiu(Context context, int dp) {
        // The dp value is converted to pixels with the display density: 8 dp at density 3 gives a
        // 24 px radius. invalidate redraws with it.
        radius = dp * context.getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At radius 0, the default, no clip is applied and the view draws as a plain ImageView.
        if (radius > 0) {
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
