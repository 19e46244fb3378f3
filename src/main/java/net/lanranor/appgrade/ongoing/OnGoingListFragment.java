/*
 * Shows a sticky list of ongoing entries of one list type. The rows are narrowed by an option from
 * the fragment arguments and by category, date, search, favorite and recommendation state kept in
 * this fragment or its base class. newInstance stores the type and the option. onCreateView reads
 * them back and restores saved filters, and onActivityCreated creates the adapter and calls
 * configureList. configureList builds an SQL condition suffix, queries the database and hands the
 * cursor to the adapter. The setters only change fields, so the list reflects them after the next
 * update.
 */
package net.lanranor.appgrade.ongoing;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

public class OnGoingListFragment extends StickyListFragment {

	private static final String OPT_FILTER = "option_filter";
	public static final int OPT_FAVORITE = 1;
	public static final int OPT_PAST = 2;
	public static final int OPT_UPCOMING = 3;
	private OnGoingCursorAdapter mListAdapter;
	private String mCategoryIds;
	private int mOpt;
	/**
	 * 0 means no day filter; otherwise it holds milliseconds of any moment within the chosen day.
	 */
	private long mDate = 0;

	public static OnGoingListFragment newInstance(String listType, int filter) {
		OnGoingListFragment listFragment = new OnGoingListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", listType);
		args.putInt(OPT_FILTER, filter);
		listFragment.setArguments(args);
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListEntity = "ongoing";
		mListType = getArguments().getString("list_type");
		mOpt = getArguments().getInt(OPT_FILTER);
		if (savedInstanceState != null) {
			// Each default is the field's current value, so a missing key leaves the field
			// unchanged.
			mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
			mDate = savedInstanceState.getLong("mDate", mDate);
			mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
			mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCategoryIds", mCategoryIds);
		outState.putBoolean("mIsFavorite", mIsFavorite);
		outState.putBoolean("mIsRecommendation", mIsRecommendation);
		outState.putLong("mDate", mDate);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListAdapter = new OnGoingCursorAdapter(getActivity(), null, true);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);
		configureList();
	}

	/**
	 * Returns " AND ..." clauses appended to the database query, or "" when there is no filter.
	 * Columns hold seconds, so now in milliseconds is divided by 1000; for example, 5500 ms
	 * compares as 5.
	 */
	private String configureQuery() {
		String query = "";
		switch (mOpt) {
			case OPT_FAVORITE:
				// Adds no clause and instead raises the favorite flag passed separately to the
				// query. The flag is never reset here.
				mIsFavorite = true;
				break;
			case OPT_PAST:
				query += (" AND ongoing.enddate < "
						+ (Calendar.getInstance().getTimeInMillis() / 1000));
				break;
			case OPT_UPCOMING:
				query += (" AND ongoing.enddate > "
						+ (Calendar.getInstance().getTimeInMillis() / 1000));
				break;
		}
		if (!TextUtils.isEmpty(mSearch)) {
			// The ? is left for the search value, and mSearch is passed alongside the query.
			query += (" AND ongoing.search_ascii LIKE ? ");
		}
		if (mDate != 0) {
			query += queryFilterDate();
		}
		return query;
	}

	/**
	 * Covers the local day of mDate from 00:00:00 to 23:59:59. The milliseconds are dropped by the
	 * division, and the strict comparisons exclude entries starting exactly on either bound.
	 */
	private String queryFilterDate() {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(mDate);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);

		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(mDate);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);

		return " AND ongoing.startdate > " + (start.getTimeInMillis() / 1000) + " AND "
				+ "ongoing.startdate < " + (end.getTimeInMillis() / 1000);
	}

	private void configureList() {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(
				mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);

		// No upcoming recommendations: fall back to past ones
		if (mIsRecommendation && mOpt == OPT_UPCOMING && cursor.getCount() == 0) {
			// mOpt stays OPT_PAST afterwards, so later updates of this fragment query past
			// entries.
			mOpt = OPT_PAST;
			cursor.close();
			cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(
					mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
		}

		// Still empty: an unfiltered query tells showEmptyView whether anything exists at all. That
		// cursor then goes to the adapter.
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(mListType, "", false, false, "", "");
			// The first argument reports whether any user filter is active, and the second whether
			// this list type has entries at all. Together they let the empty view tell "nothing
			// matches" apart from "nothing exists".
			boolean hasFilter = !TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mDate != 0;
			showEmptyView(hasFilter, cursor.getCount() > 0);
		} else
			hideEmptyView();

		// changeCursor closes the previously held cursor, so every cursor opened above is either
		// closed or ends up owned by the adapter.
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void update() {
		configureList();
	}

	/**
	 * Takes effect only on the next update.
	 */
	public void setRecommendation(boolean isRecommendation) {
		mIsRecommendation = isRecommendation;
	}

	/**
	 * Date and category filters exclude each other: setting the date clears the categories.
	 */
	public void setDate(long date) {
		mCategoryIds = "";
		mDate = date;
	}

	/**
	 * Setting categories clears the date filter by resetting mDate to 0.
	 */
	public void setCategoryIds(String categoryIds) {
		mDate = 0;
		mCategoryIds = categoryIds;
	}
}
