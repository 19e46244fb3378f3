/*
 * Sets its text colour from AppgradeApplication.listSectionColor once, at inflation. A later
 * change to that field does not reach views already built.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * Text drawn in the event's accent colour.
 */
public class ColoredTextView extends TextView {

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppgradeApplication.listSectionColor);
    }
}
