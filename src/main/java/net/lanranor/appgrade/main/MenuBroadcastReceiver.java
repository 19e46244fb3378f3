package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * The current event's menu is stored. It ends a pending event change, and opens the first screen
 * when none shows yet (a fresh install); else the drawer is refreshed.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public MenuBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String currentSlug = AppgradeApplication.getCurrentEventSlug();
        if (!currentSlug.equals(intent.getStringExtra(MainActivity.EVENT_SLUG))) {
            return;
        }
        if (!currentSlug.equals(mActivity.getEventSlug())
                || mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mActivity.dismissProgressDialog();
            mActivity.changeEvent();
        } else {
            mActivity.updateMenu();
        }
    }
}
