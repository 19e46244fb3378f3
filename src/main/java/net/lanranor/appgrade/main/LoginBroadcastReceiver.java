package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user logged in or out: the drawer shows the person, or the login entry, and the entries
 * that depend on it.
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public LoginBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.reconfigureMainMenu();
    }
}
