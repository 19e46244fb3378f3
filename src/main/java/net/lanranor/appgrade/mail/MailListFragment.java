/*
 * Lists the rows from AppgradeDatabase.retrieveMailsWithPerson in a ListView backed by
 * MailCursorAdapter, or shows the empty view when the query has no rows. configureList builds the
 * list on first display and again on each update(). update() wraps it in saving and restoring the
 * scroll position, so a reload does not jump back to the top. That position lives in two fields
 * that onPause writes and onResume reapplies. Tapping a row opens MailThreadFragment for that
 * row's id.
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;

public class MailListFragment extends ListFragment {

	private String mScreenName;

	/**
	 * Index of the first visible row and its pixel offset from the list's top padding, written by
	 * saveListPosition and read by setListPosition. Both start at 0, so the first display begins
	 * at the top.
	 */
	private int mListPosition = 0;
	private int mTopPosition = 0;
	
	public MailListFragment() {
		
	}

    public static MailListFragment newInstance() {
        MailListFragment mailListFragment = new MailListFragment();
        Bundle args = new Bundle();
        mailListFragment.setArguments(args);
        return mailListFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenName = "Mail List";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(View.VISIBLE);
		setHasOptionsMenu(true);

		mListEntity = "mail";
		mListType = "mail";

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pull-to-refresh from ListFragment is switched off for this list.
		mSwipeRefreshLayout.setEnabled(false);
		configureList();
	}

    private void configureList() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailsWithPerson();

        MailCursorAdapter adapter;

        // The default selector is kept so it can be restored when there are rows. With no rows,
        // the list keeps zero divider height and a transparent selector.
        Drawable selector = mListView.getSelector();

        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        // Only a non-empty cursor replaces the adapter. An empty one is closed at once and the
        // empty view is shown, with any earlier adapter left as it was.
        if (cursor.getCount() > 0) {
            // The cursor of the adapter this one replaces is closed with it.
            if (mListView.getAdapter() != null) {
                ((MailCursorAdapter) mListView.getAdapter()).getCursor().close();
            }

            adapter = new MailCursorAdapter(getActivity(), cursor, true);

            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);

            mListView.setAdapter(adapter);
            // Reapplies the saved position right after the new adapter is attached.
            setListPosition();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // id is the value the adapter reports for the tapped row, and it is handed on
                    // as the thread's parent id.
                    getBaseActivity().switchContent(MailThreadFragment.newInstance(id));
                }
            });
        } else {
            cursor.close();
            showEmptyView(false);
        }
    }

	/**
	 * Update the list
	 */
	@Override
	public void update() {
        // Saving first captures the position over the old rows. After configureList swaps the
        // adapter, that position is applied again.
        saveListPosition();
        configureList();
        setListPosition();
	}

    /**
     * Set the current position
     */
    private void setListPosition() {
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    /**
     * Save the current position
     */
    private void saveListPosition() {
        // Save the listview scroll position
        mListPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // A row scrolled 30 pixels above a list with top padding 0 gives -30. A child at top 40
        // with padding 16 gives 24. With no children the offset is 0.
        mTopPosition = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

	@Override
	protected String getPageName() {
		return mScreenName;
	}


    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the position that onPause saved.
        setListPosition();
    }

    @Override
	public void onPause() {
		super.onPause();

        saveListPosition();
	}

}
