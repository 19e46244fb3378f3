package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import net.lanranor.AppgradeApplication;

/**
 * The button over the scanner, filled with the event's accent colour.
 */
public class BarcodeButton extends Button {

    public BarcodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(AppgradeApplication.listSectionColor);
    }
}
