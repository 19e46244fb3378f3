package net.lanranor.framework.app;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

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

    /**
     * Puts a search field in the action bar; each change of its text goes to onSearch, folded as
     * the search_ascii columns are.
     */
    void addSearchItem(Menu menu) {
        MenuItem item = menu.add(ResourceManager.getString(R.string.menu_search));
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                onSearch(StringNormalizer.normalize(text));
                return true;
            }
        });
        MenuItemCompat.setActionView(item, searchView);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * The text of the search field changed.
     */
    void onSearch(String search) {
    }
}
