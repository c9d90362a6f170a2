/*
 * Draws the image through a circular clip whose diameter is the view's shorter side; save and
 * restore keep the clip off any later drawing on the canvas.
 */
package com.ixdelio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to a circle (profile and driver photos).
 */
public class RoundImageSlide extends ImageView {
    private final Path mClip = new Path();

    public RoundImageSlide(Context context) {
        super(context);
    }

    public RoundImageSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200x120 view the radius is 60 around (100, 60), so the side strips stay blank.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
