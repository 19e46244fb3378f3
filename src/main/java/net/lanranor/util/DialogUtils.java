/*
 * Builds and shows a login-required alert that the user cannot dismiss without choosing a button.
 * Its custom title view carries the login title text. Both buttons cast the activity to
 * MainActivity, so callers must pass a MainActivity or the tap throws ClassCastException. Both
 * buttons are tinted with the app's list section colour once the dialog is showing.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.views.ColoredTextView;

public class DialogUtils {

    /**
     * Modal prompt asking the user to log in, over MainActivity's emptied content frame. The
     * positive button opens the login form as the drawer header does; Cancel opens home.
     */
    public static void showLoginDialog(final BaseActivity baseActivity) {
        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so any layout parameters on the title layout's root are not
        // applied.
        View titleView = inflater.inflate(R.layout.required_login_custom_title, null);

        ColoredTextView loginTitle = (ColoredTextView) titleView.findViewById(R.id.login_title);
        loginTitle.setText(ResourceManager.getString(R.string.login_title));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity);
        alertDialogBuilder.setCustomTitle(titleView);
        // Because a custom title view is set, that view is what the dialog shows, not this title
        // text.
        alertDialogBuilder.setTitle(ResourceManager.getString(R.string.login_required_title));
        alertDialogBuilder.setMessage(ResourceManager.getString(R.string.login_required_description));
        // Back presses and taps outside are ignored.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(
                ResourceManager.getString(R.string.login_open_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) baseActivity).personInfoClickListener();
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(
                ResourceManager.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before home is selected.
                        dialog.cancel();
                        ((MainActivity) baseActivity).selectHome();
                    }
                }
        );

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // getButton returns null until the dialog has been shown, so tinting must come after
        // show().
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(AppgradeApplication.listSectionColor);

        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(AppgradeApplication.listSectionColor);
    }
}
