package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

/**
 * Base of the plain list screens: a list under pull-to-refresh, an empty view and an add button
 * (hidden unless a subclass shows it).
 */
public abstract class ListFragment extends ContentFragment {

    protected ListView mListView;
    protected View mEmptyView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected String mListEntity;
    protected String mListType;
    protected boolean mIsFavorite;
    private boolean mIsSearchable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView) view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // The list sits in a frame, so the layout asks the list whether a pull scrolls or refreshes.
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return mListView.canScrollVertically(-1);
            }
        });
        return view;
    }

    /**
     * Hides the list and tells that it is empty, or that the search found nothing.
     */
    protected void showEmptyView(boolean isSearchActive) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        fillEmptyView(mEmptyView, isSearchActive, mIsFavorite);
    }

    /**
     * The texts and picture of an empty view: a search that found nothing, no favourites yet, or
     * an empty list.
     */
    static void fillEmptyView(View emptyView, boolean isSearch, boolean isFavorite) {
        int title = isSearch ? R.string.search_empty_title
                : isFavorite ? R.string.favorite_empty_title : R.string.list_empty_title;
        int description = isSearch ? R.string.search_empty_description
                : isFavorite ? R.string.favorite_empty_description : R.string.list_empty_description;
        int image = isSearch ? R.drawable.search_empty_image
                : isFavorite ? R.drawable.favorite_empty_image : R.drawable.list_empty_image;
        ((TextView) emptyView.findViewById(R.id.empty_title)).setText(ResourceManager.getString(title));
        ((TextView) emptyView.findViewById(R.id.empty_description)).setText(ResourceManager.getString(description));
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(image);
    }

    /**
     * Puts a search field in the action bar: each change of its text goes to setSearch, folded as
     * the search_ascii columns are, and the list reloads.
     */
    protected void showSearch() {
        mIsSearchable = true;
        setHasOptionsMenu(true);
    }

    /**
     * The search text, for a list that shows the search field.
     */
    public void setSearch(String search) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mIsSearchable) {
            addSearchItem(menu);
        }
    }

    @Override
    void onSearch(String search) {
        setSearch(search);
        update();
    }

    /**
     * Reloads the list.
     */
    protected abstract void update();
}
