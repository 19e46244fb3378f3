package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import net.lanranor.AppgradeApplication;

/**
 * A flat button whose text takes the event's accent colour.
 */
public class BorderlessButton extends Button {

    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppgradeApplication.listSectionColor);
    }
}
