/*
 * Draws its image centre-cropped and clipped to the largest circle centred in the view. The clip
 * path is rebuilt on every draw, so a change of size is followed.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A person's picture, cut to a circle.
 */
public class PersonCircleImageView extends ImageView {

    private final Path mClip = new Path();

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setPlaceholder(int drawableRes) {
        setImageResource(drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // For a 120 by 80 view, the circle is centred at (60, 40) with radius 40, touching the top
        // and bottom edges.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
