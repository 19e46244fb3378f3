/*
 * Shows the event's banner picture. onCreateView inflates an image view and asks the database for
 * advertisements of this type. When the first row exists, its photo column goes to the image
 * loader; otherwise the view is returned blank.
 */
package net.lanranor.framework.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * The event's banner: the picture of its first advertisement of type "banner".
 */
public class BannerFragment extends Fragment {

    /**
     * BaseActivity.setBannerBehavior queries with this same type, so the banner area shows only
     * when this fragment has a row to load.
     */
    static final String TYPE = "banner";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView banner = (ImageView) inflater.inflate(R.layout.banner, container, false);
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(TYPE);
        if (cursor.moveToFirst()) {
            ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")), banner);
        }
        // Closed on both paths, whether or not a row was found.
        cursor.close();
        return banner;
    }
}
