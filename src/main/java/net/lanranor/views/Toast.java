package net.lanranor.views;

import android.content.Context;

/**
 * The app's toast: duration 0 is short, 1 long, as android.widget.Toast.
 */
public class Toast {

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }
}
