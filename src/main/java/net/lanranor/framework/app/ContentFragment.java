package net.lanranor.framework.app;

import android.support.v4.app.Fragment;

import net.lanranor.framework.app.analytics.Analytics;

/**
 * Base of the screens shown in the content frame of a BaseActivity.
 */
public class ContentFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The screen name sent to analytics each time the screen shows.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendScreen(getPageName());
    }
}
