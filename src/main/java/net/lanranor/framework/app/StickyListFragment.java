package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import net.lanranor.R;

/**
 * Base of the list screens with sticky section headers and a search field in the action bar.
 */
public abstract class StickyListFragment extends ContentFragment {

    protected StickyListHeadersListView mListView;
    protected String mListEntity;
    protected String mListType;
    protected boolean mIsFavorite;
    protected boolean mIsRecommendation;
    /**
     * The search text, folded as the search_ascii columns are.
     */
    protected String mSearch = "";

    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_sticky_list, container, false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.sticky_list);
        mEmptyView = view.findViewById(R.id.empty_layout);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addSearchItem(menu);
    }

    @Override
    void onSearch(String search) {
        mSearch = search;
        update();
    }

    /**
     * Tells why the list has nothing to show: the user's filter found nothing, there is no
     * favourite, or the list itself is empty. The list stays visible when the unfiltered list has
     * rows, which it then shows.
     */
    protected void showEmptyView(boolean hasFilter, boolean existFullList) {
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(existFullList ? View.VISIBLE : View.GONE);
        ListFragment.fillEmptyView(mEmptyView, hasFilter, mIsFavorite);
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the list.
     */
    protected abstract void update();
}
