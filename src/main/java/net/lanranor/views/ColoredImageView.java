/*
 * Tints the shown image with AppgradeApplication.listSectionColor, which is read once, when the
 * view is inflated.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanranor.AppgradeApplication;

/**
 * An image tinted with the event's accent colour.
 */
public class ColoredImageView extends ImageView {

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SRC_ATOP recolours only opaque pixels and keeps transparent areas clear.
        setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
    }
}
