/*
 * Shows a list of persons read from AppgradeDatabase as a cursor, narrowed by list type, category
 * ids, favorite and recommendation flags, a subtype bit mask, an explicit set of person ids, an
 * interaction and the search text. configureQuery turns some of these into extra SQL conditions,
 * and configureList runs the query and hands the cursor to a PersonCursorAdapter. configureList
 * runs when the activity is created and again on each update() call. The setters only store
 * values, so they take effect on the next configureList. Category ids, favorite, recommendation
 * and the subtype mask are kept across recreation through the saved-state bundle.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;

public class PersonListFragment extends StickyListFragment {

	/**
	 * Passed as-is to the database; null or empty counts as no category filter when the empty view
	 * is chosen.
	 */
	private String mCategoryIds;
	/**
	 * Bit mask of subtypes where 0 means no subtype filter; any other value becomes an IN list on
	 * person.premium.
	 */
	private int mFilterSubtypes = 0;
	
	private boolean mIsRecommendation = false;
	private Interaction mInteraction;
	/**
	 * When non-empty, limits the list to these ids and puts the participant count in the action
	 * bar.
	 */
	private long[] mPersonIds;
	
	private PersonCursorAdapter mListAdapter;
	
	/**
	 * The list type goes into the arguments so it survives recreation; onCreateView reads it back
	 * under the same "list_type" key.
	 */
	public static PersonListFragment newInstance(String listType) {
		
		PersonListFragment listFragment = new PersonListFragment();
        
        Bundle args = new Bundle();
        args.putString("list_type", listType);
        listFragment.setArguments(args);

        return listFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	mListEntity = "person";
    	mListType = getArguments().getString("list_type");
    	
    	// Each stored value defaults to the current field, so a missing key leaves that field
    	// unchanged.
    	if (savedInstanceState != null) {
    		mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
    		mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
    		mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
    		mFilterSubtypes = savedInstanceState.getInt("mFilterSubtypes", mFilterSubtypes);
    	}
    	
    	// If a like-count title is set and person ids are also present, the participant title set
    	// next replaces it. Example: three ids give "3 participants", one id gives "1
    	// participant".
    	if (isLikeQuantityScreen()) showLikeQuantityTitle();
    	if ((mPersonIds != null) && (mPersonIds.length >0)) 
    		getBaseActivity().configureActionBar(mPersonIds.length+" participant" + ((mPersonIds.length >1)?"s":""));
        
        return super.onCreateView(inflater,container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The adapter starts with no cursor; configureList supplies the first one.
    	mListAdapter = new PersonCursorAdapter(getActivity(), null, true);

        mListView.setFastScrollEnabled(true);    	
    	mListView.setAdapter(mListAdapter);
    	
    	configureList();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putString("mCategoryIds", mCategoryIds);
    	outState.putBoolean("mIsFavorite", mIsFavorite);
    	outState.putBoolean("mIsRecommendation", mIsRecommendation);
    	outState.putInt("mFilterSubtypes", mFilterSubtypes);
    }
    
    private void showLikeQuantityTitle(){
    	String titleValue;
    	
    	// Only exactly one like picks the singular string; zero and every larger count use the
    	// plural string.
    	if (mInteraction.getLikes() == 1){
    		titleValue = String.format(ResourceManager.getString(R.string.quantity_like_singular), mInteraction.getLikes());
    	} else {
    		titleValue = String.format(ResourceManager.getString(R.string.quantity_like_plural), mInteraction.getLikes());
    	}
    	
		getBaseActivity().configureActionBar(titleValue);
    }
    
    private boolean isLikeQuantityScreen(){
    	return ((mInteraction != null) && (mInteraction.getId()!=0));
    }
    
    /**
     * Each fragment starts with " AND " so it can be appended to an existing WHERE clause, and the
     * result is empty when no filter applies. The search condition only adds a placeholder, and
     * the search text goes to the database separately as mSearch. Example: subtypes 1 and 3 with
     * ids {5, 9} give " AND person.premium IN(1, 3)  AND person._id IN(5,9) ".
     */
    private String configureQuery(){
    	
    	String whereOptions = "";
    	
    	if (!TextUtils.isEmpty(mSearch)) {
			whereOptions += " AND person.search_ascii LIKE ? ";
    	}
    	
    	if (!(0 == mFilterSubtypes)){
    		// Selected filters
    		String filterNumbers = separatesInNumbers(mFilterSubtypes);
    		whereOptions += " AND person.premium IN(" + filterNumbers + ") ";
    	}
    	
    	if ((mPersonIds != null) && (mPersonIds.length >0)){
    		// Select a default list of persons
    		String personIdsConcat = configurePersonIds();
    		
    		whereOptions += " AND person._id IN(" + personIdsConcat + ") ";
    	}
    	
    	return whereOptions;
    }
    
    /**
     * Appends a comma after each id, then drops the last one: {5, 9} builds "5,9," and returns
     * "5,9". An empty array would make substring throw, which is why the caller checks the length
     * first.
     */
    private String configurePersonIds(){
    	String concatStr = "";
    	for (long personId : mPersonIds){
    		concatStr +=personId + ",";
    	}
    	return concatStr.substring(0, concatStr.length() - 1);
    }
    
    private void configureList() {
    	    	
    	Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mInteraction, mSearch);
    	
		// With no matching rows, an unfiltered query (no recommendation flag, no category, no
		// search) tells the empty view whether any list exists at all. Its cursor is the one the
		// adapter receives.
		if (cursor.getCount() == 0) {
			// The first cursor is closed before being replaced, because the adapter never receives
			// it.
			cursor.close();
			cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(mListType, "", false, false, "", mInteraction, "");
			
			boolean hasSearch = !TextUtils.isEmpty(mSearch);
			boolean hasCategory = !TextUtils.isEmpty(mCategoryIds);
			// The subtype mask counts as a filter here even though the fallback query is not given
			// it; explicit person ids do not count.
			boolean hasSubtypeFilter = !(0 == mFilterSubtypes);
			
			boolean hasFilter = hasSearch || hasCategory || hasSubtypeFilter;
			
			boolean existFullList = (cursor.getCount() > 0);
			showEmptyView(hasFilter, existFullList);
		} else {
			hideEmptyView();
		}
		
		// changeCursor closes the adapter's previous cursor.
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();
	}

    
    /**
     * Expands the mask into a comma-and-space list: subtypes [1, 3] give "1, 3". An empty list
     * from SubtypeGetter would throw at get(0).
     */
    private String separatesInNumbers(int subtypeMask){
    	
    	List<Integer> subtypes = SubtypeGetter.getAll(subtypeMask);
    	
    	String concatStr = String.valueOf(subtypes.get(0));
    	
    	for (int x = 1; x < subtypes.size(); x++) {
    		
    		concatStr+=", " + String.valueOf(subtypes.get(x));
    	}
    	
    	return concatStr;
    }
    
    /**
     * Reruns the whole query with the current field values, so it picks up any setter calls made
     * since the last load.
     */
    @Override
    protected void update() {
    	configureList();
    }
    
    public void setRecommendation(boolean recommendation) {
    	mIsRecommendation = recommendation;
    }
    
    public void setCategoryIds(String categoryIds) {
    	mCategoryIds = categoryIds;
    }
	
	public void setInteraction(Interaction interaction) {
		mInteraction = interaction;
	}
	
	/**
	 * Must be set before onCreateView for the participant title to show; configureQuery uses it on
	 * every load.
	 */
	public void setPersonIds(long[] personIds){
		mPersonIds = personIds;
	}

	public void setFilterSubtypes(int filterSubtypes) {
		mFilterSubtypes = filterSubtypes;
	}
}
