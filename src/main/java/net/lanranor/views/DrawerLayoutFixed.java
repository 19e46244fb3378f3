package net.lanranor.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The drawer layout of the main screen.
 */
public class DrawerLayoutFixed extends DrawerLayout {

    public DrawerLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
