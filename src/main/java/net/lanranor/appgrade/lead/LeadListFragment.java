/*
 * Shows a list of leads of one type, read from the local database with an optional search filter,
 * and swaps in an empty-state view when the query returns no rows. The type comes from the
 * arguments that newInstance sets and is read in onCreateView, and onActivityCreated then builds
 * the list through configureList. A swipe refresh starts EventContentManager when online. The
 * "UPDATE_DONE" local broadcast, heard only between onResume and onPause, ends that refresh and
 * rebuilds the list through update, which keeps the scroll position. The floating button starts a
 * barcode scanner whose result opens a lead by its scanned code.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.FloatingActionButton;
import net.lanranor.views.Toast;

@SuppressWarnings("deprecation")
public class LeadListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which newInstance stores the lead type and onCreateView reads it back
     * into mListType.
     */
    private static final String LEAD_TYPE = "LeadType";
    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    public static final int BARCODE_REQUEST_CODE = 102;

    /**
     * Search text, where empty means no filter; a change only shows in the list after
     * configureList runs again, for example through update.
     */
    private String mSearch = "";

    /**
     * Index of the first visible row and its pixel offset from the list's padded top, saved by
     * saveListPosition and restored by setListPosition around a rebuild.
     */
    private int mListPosition = 0;
    private int mTopPosition = 0;

    @SuppressWarnings("unused")
    @Bind(R.id.fab)
    FloatingActionButton mAddNewLead;

    @SuppressWarnings("unused")
    @OnClick(R.id.fab)
    public void newLeadOnClickListener() {
        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
        startActivityForResult(intent, BARCODE_REQUEST_CODE);
    }

    /**
     * The type travels in the arguments bundle rather than a field, so it is still there when the
     * system re-creates the fragment.
     */
    public static LeadListFragment newInstance(String type) {
        LeadListFragment listFragment = new LeadListFragment();
        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, type);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListEntity = "lead";
        // Requires the fragment to have been built with newInstance; without arguments
        // getArguments returns null and this line throws.
        mListType = getArguments().getString(LEAD_TYPE);

        mAddNewLead.setVisibility(View.VISIBLE);
        showSearch();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setFastScrollEnabled(true);

        configureList();
    }

    private void configureList() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // The LIKE condition is added only for a non-empty search, while mSearch is passed to the
        // query in both cases.
        String queryComplement = "";
        if (!TextUtils.isEmpty(mSearch)) {
            queryComplement += " AND lead.search_ascii LIKE ? ";
        }

        // The cursor is closed right away in the empty branch; otherwise it passes to the adapter
        // and is closed when a later rebuild replaces that adapter.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllLeadsByType(mListType, queryComplement, mSearch);

        // Kept so it can be put back once rows exist, because the steps below blank the selector
        // and dividers first.
        Drawable selector = mListView.getSelector();

        // This is needed to remove the dividers in case of empty list...
        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        // With no rows the adapter is left as it was. The list is hidden and the empty view shown
        // instead. The cursor of the adapter a new one replaces is closed with it.
        if (cursor.getCount() > 0) {
            if (mListView.getAdapter() != null) {
                ((LeadCursorAdapter) mListView.getAdapter()).getCursor().close();
            }
            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);
            mListView.setAdapter(new LeadCursorAdapter(getActivity(), cursor, true));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeyboardResources.hideKeyboard(getActivity());
                    // id is the row id the adapter reports for the tapped row, used to open that
                    // lead.
                    NavigationManager.open(getBaseActivity(), "lead", id);
                }
            });
        } else {
            cursor.close();
            // Passing whether a search is active lets the empty view show a search-specific
            // message.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the barcode request opens a lead. The scanned text under
        // CAPTURED_TEXT is used as the lead code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BARCODE_REQUEST_CODE) {
                // Expects the scanner to return an Intent with extras; a null data Intent would
                // throw here.
                Bundle bundle = data.getExtras();
                String leadCode = bundle.getString(BarcodeReaderActivity.CAPTURED_TEXT);
                NavigationManager.openLead(getBaseActivity(), leadCode);
            }
        }
    }

    @Override
    public void update() {
        // The position must be saved before configureList replaces the adapter, which resets the
        // scroll, and restored after it.
        saveListPosition();
        configureList();
        setListPosition();
    }

    private void setListPosition() {
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    private void saveListPosition() {
        //save index and top position
        mListPosition = mListView.getFirstVisiblePosition();

        //save view top
        View view = mListView.getChildAt(0);
        // Example: padding 8 and a first child whose top is at -22 gives -30, so
        // setSelectionFromTop puts that row 30 px above the padded top again; with no child the
        // offset is 0.
        mTopPosition = view == null ? 0 : view.getTop() - mListView.getPaddingTop();
    }

    public void setFavorite(boolean isFavorite) {
        // Only read by showEmptyView, to pick the favourites message when no search is active.
        mIsFavorite = isFavorite;
    }

    public void setSearch(String search) {
        // Only stores the text; the caller must trigger update to requery.
        if (!TextUtils.equals(mSearch, search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearchActive) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitleText;
        String emptyDescriptionText;
        int emptyDrawable;

        if (isSearchActive) {
            emptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            emptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
            emptyDrawable = R.drawable.search_empty_image;
        } else if (mIsFavorite) {
            emptyTitleText = ResourceManager.getString(R.string.favorite_empty_title);
            emptyDescriptionText = ResourceManager.getString(R.string.favorite_empty_description);
            emptyDrawable = R.drawable.favorite_empty_image;
        } else {
            emptyTitleText = ResourceManager.getString(R.string.lead_registered_empty_title);
            emptyDescriptionText = ResourceManager.getString(R.string.lead_registered_empty_description);
            emptyDrawable = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescriptionText);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyDrawable);
    }

    /**
     * True only while a refresh started here is pending, so the receiver ignores UPDATE_DONE
     * broadcasts that this fragment did not request.
     */
    private boolean mIsRefreshing = false;

    @Override
    public void onRefresh() {
        if (Reachability.isConnected()) {
            mIsRefreshing = true;

            Analytics.sendClickEvent("LeadList", "Refresh", "Online");
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            // Offline, the spinner is stopped at once, since no UPDATE_DONE broadcast will follow
            // to stop it.
            mIsRefreshing = false;

            Analytics.sendClickEvent("LeadList", "Refresh", "Offline");
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a broadcast sent while paused is missed and
        // mIsRefreshing stays true until the next one arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver,
                new IntentFilter("UPDATE_DONE"));

        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;

                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), android.widget.Toast.LENGTH_SHORT).show();

                mSwipeRefreshLayout.setRefreshing(false);

                update();
            }
        }
    };
}
