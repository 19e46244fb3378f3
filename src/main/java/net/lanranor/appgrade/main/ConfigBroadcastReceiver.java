package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * The current event's config is stored: its colours are read again and the theme re-applied.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;

    public ConfigBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppgradeApplication.getCurrentEventSlug().equals(intent.getStringExtra(MainActivity.EVENT_SLUG))) {
            return;
        }
        AppgradeApplication.configColors();
        mActivity.updateTheme();
    }
}
