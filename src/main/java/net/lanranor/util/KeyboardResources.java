/*
 * Shows or hides the soft keyboard for the view that has focus in an activity, using the
 * activity's input method service. With no focused view, either call does nothing.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardResources {

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // SHOW_IMPLICIT asks for the keyboard as a hint rather than forcing it.
            inputMethodManager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
