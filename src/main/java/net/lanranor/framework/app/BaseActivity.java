package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import butterknife.Bind;

import java.lang.reflect.Field;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * Base of the app's screens with content fragments: the content frame with its back stack, the
 * action bar title, a progress dialog and the event's banner.
 */
public class BaseActivity extends AppCompatActivity {

    @Bind(R.id.banner_container)
    FrameLayout mBannerContainer;

    private ProgressDialog mProgressDialog;

    /**
     * Shows the fragment in the content frame and adds it to the back stack: the root screen is
     * itself one back-stack entry.
     */
    public void switchContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void configureActionBar(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, null, message, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows the action items that do not fit in the overflow menu, also on devices with a menu
     * key.
     */
    protected void useOverflowMenu() {
        try {
            Field menuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKey.setAccessible(true);
            menuKey.setBoolean(ViewConfiguration.get(this), false);
        } catch (ReflectiveOperationException e) {
            // Without the field the platform already shows the overflow menu.
        }
    }

    /**
     * Puts the banner into its area; the area shows only through setBannerBehavior.
     */
    protected void showBannerFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.banner_container, new BannerFragment())
                .commit();
    }

    /**
     * The banner area takes the visibility given while the event has a banner, else stays hidden.
     */
    public void setBannerBehavior(int visibility) {
        Cursor banners = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(BannerFragment.TYPE);
        boolean hasBanner = banners.getCount() > 0;
        banners.close();
        mBannerContainer.setVisibility(hasBanner ? visibility : View.GONE);
    }
}
