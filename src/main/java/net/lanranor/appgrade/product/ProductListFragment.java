/*
 * Shows a list of products read from AppgradeDatabase as a cursor, narrowed by list type, category
 * ids, favorite, recommendation and premium flags and the search text. configureQuery builds extra
 * SQL conditions, and configureList runs the query and gives the cursor to a ProductCursorAdapter.
 * configureList runs when the activity is created and again on each update() call. The setters
 * only store values, and all four filter values are kept across recreation through the saved-state
 * bundle.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

public class ProductListFragment extends StickyListFragment {

	/**
	 * Passed as-is to the database; null or empty counts as no category filter when the empty view
	 * is chosen.
	 */
	private String mCategoryIds;
	private boolean mIsPremium = false;
	private boolean mIsRecommendation = false;
	
	private ProductCursorAdapter mListAdapter;
	
	/**
	 * The list type goes into the arguments and is read back in onCreateView under the same
	 * "list_type" key.
	 */
	public static ProductListFragment newInstance(String listType) {
		
		ProductListFragment listFragment = new ProductListFragment();
        
        Bundle args = new Bundle();
        args.putString("list_type", listType);
        listFragment.setArguments(args);

        return listFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	mListEntity = "product";
    	mListType = getArguments().getString("list_type");
		
    	// Each stored value defaults to the current field, so a missing key leaves that field
    	// unchanged.
    	if (savedInstanceState != null) {
    		mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
    		mIsFavorite = savedInstanceState.getBoolean("mIsFavorite", mIsFavorite);
    		mIsRecommendation = savedInstanceState.getBoolean("mIsRecommendation", mIsRecommendation);
    		mIsPremium = savedInstanceState.getBoolean("mIsPremium", mIsPremium);
    	}
    	
    	return super.onCreateView(inflater,container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	mListAdapter = new ProductCursorAdapter(getActivity(), null, true);
    	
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
    	outState.putBoolean("mIsPremium", mIsPremium);
    }
    
    /**
     * Returns conditions that start with " AND ", ready to append to a WHERE clause, or an empty
     * string. Example: a search with premium set gives " AND product.search_ascii LIKE ?  AND
     * product.premium = 1 ". The search text goes to the database separately as mSearch.
     */
    private String configureQuery(){
    	
    	String whereOptions = "";
    	
    	if (!TextUtils.isEmpty(mSearch)) {
			whereOptions += " AND product.search_ascii LIKE ? ";
    	}
    	
    	if (mIsPremium) {
			whereOptions += " AND product.premium = 1 ";
    	}
    	
    	return whereOptions;
    }
    
    private void configureList() {
    	    	
    	Cursor cursor = AppgradeDatabase.getInstance().retrieveAllProducts(mListType, configureQuery(), mIsFavorite, mIsRecommendation, mCategoryIds, mSearch);
        
		// With no matching rows, the query is rerun without filters or flags, only to learn
		// whether any products of this list type exist. That second cursor is what the adapter
		// receives, and the first is closed.
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = AppgradeDatabase.getInstance().retrieveAllProducts(mListType, "", false, false, "", "");
			
			boolean hasSearch = !TextUtils.isEmpty(mSearch);
			boolean hasCategory = !TextUtils.isEmpty(mCategoryIds);
			
			// Only search and category count as filters here; the premium, favorite and
			// recommendation flags do not.
			boolean hasFilter = hasSearch || hasCategory;
			
			boolean existFullList = (cursor.getCount() > 0);
			showEmptyView(hasFilter, existFullList);
		} else {
			hideEmptyView();
		}
		
		// changeCursor closes the adapter's previous cursor before the new one is shown.
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();
	}
    
    /**
     * Reruns the query with the current field values, so setter changes show up here.
     */
    @Override
    protected void update() {
    	configureList();
    }
    
    public void setCategoryIds(String categoryIds) {
    	
    	mCategoryIds = categoryIds;
    }
    
    /**
     * When true, configureQuery restricts the list to rows whose product.premium is 1.
     */
    public void setPremium(boolean premium) {
    	
    	mIsPremium = premium;
    }
    
    public void setRecommendation(boolean recommendation) {
    	
    	mIsRecommendation = recommendation;
    }
}
