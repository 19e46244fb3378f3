package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/**
 * One tab of a TabFragment: its title, its screen, and the screen name sent to analytics.
 */
public class Tab {

    private final String mTitle;
    private final Fragment mFragment;
    private final String mScreenName;

    public Tab(String title, Fragment fragment, String screenName) {
        mTitle = title;
        mFragment = fragment;
        mScreenName = screenName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getScreenName() {
        return mScreenName;
    }
}
