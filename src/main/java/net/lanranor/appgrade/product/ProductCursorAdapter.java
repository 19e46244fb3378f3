/*
 * Turns product rows from a cursor into list cells and alphabetical sticky section headers.
 * newView inflates a cell once, stores a ViewHolder in its tag and applies styling that is the
 * same for every row. bindView then fills that holder from the current row. getHeaderView and
 * getHeaderId move the shared cursor to a position and use the first letter of the name. Rows must
 * provide the columns source, name, favorite, recommendation, premium, category_color and
 * category_name.
 */
package net.lanranor.appgrade.product;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProductCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	/**
	 * Filled by ButterKnife in the constructor; the holder is kept in the view tag so bindView
	 * avoids looking views up again.
	 */
	static class ViewHolder {
		@Bind(R.id.product_picture) 				ImageView	mPictureView;
		@Bind(R.id.product_title) 					TextView	mTitleView;
		@Bind(R.id.product_favorite) 				ImageView	mFavoriteView;
		@Bind(R.id.product_premium_tag)				TextView	mPremiumTagView;
		@Bind(R.id.product_recommendation_tag)		TextView	mRecommendationTagView;
		@Bind(R.id.product_category_tag)			TextView	mCategoryTagView;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	private final int mListSectionColor;
	
	private final int mFavoriteOnImg;
	private final int mFavoriteOffImg;
	private final String mRecommendationText;
	private final String mPremiumText;
	
	/**
	 * The empty-thumbnail placeholder is shown for an empty URI and for a failed load, and the
	 * loading placeholder is shown while the image loads; images are cached in memory and on disk.
	 */
	private final DisplayImageOptions mImageLoaderOptions;
	
	public ProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		
		mListSectionColor = AppgradeApplication.listSectionColor;
		
		mFavoriteOnImg = R.drawable.ic_favorite_on;
		mFavoriteOffImg = R.drawable.ic_favorite_off;
		mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
		mPremiumText = ResourceManager.getString(R.string.premium_tag);
		
		Drawable loadingPhotoPlaceholder = Placeholder.loadingThumbnailImage();
		Drawable emptyPhotoPlaceholder = Placeholder.emptyThumbnailImage();
		
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emptyPhotoPlaceholder)
				.showImageOnFail(emptyPhotoPlaceholder)
				.showImageOnLoading(loadingPhotoPlaceholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();	
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.cell_entity_product, parent, false);
		
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		
		// The recommendation and premium tags get the section color and fixed text only here, once
		// per inflated cell, because they do not vary by row; their backgrounds must be
		// GradientDrawables or the cast throws.
		final GradientDrawable circleRecommendationTag = (GradientDrawable) holder.mRecommendationTagView.getBackground();
		circleRecommendationTag.setColor(mListSectionColor);
        holder.mRecommendationTagView.setText(mRecommendationText);
        
        final GradientDrawable circlePremiumTag =  (GradientDrawable) holder.mPremiumTagView.getBackground();
      	circlePremiumTag.setColor(mListSectionColor);
        holder.mPremiumTagView.setText(mPremiumText);
		
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Reads from mCursor rather than the cursor parameter; CursorAdapter moves mCursor to the
		// row and passes it in, so both point at the same row.
		String urlAvatar = mCursor.getString(mCursor.getColumnIndex("source"));
		
		ImageLoader.getInstance().displayImage(
				urlAvatar,
				holder.mPictureView,
				mImageLoaderOptions);
		
		String title = mCursor.getString(mCursor.getColumnIndex("name"));
		holder.mTitleView.setText(title);
		
		int favoriteStatus = mCursor.getInt(mCursor.getColumnIndex("favorite"));
		// Only the value 1 counts as favorite; any other value shows the off icon.
		int favoriteValue = (favoriteStatus == 1) ? mFavoriteOnImg : mFavoriteOffImg;
		holder.mFavoriteView.setImageResource(favoriteValue);
		
		// The recommendation and premium tags show only when their column equals 1, and are GONE
		// otherwise, so they take no space.
		int recommendationValue = mCursor.getInt(mCursor.getColumnIndex("recommendation")) == 1 ? View.VISIBLE : View.GONE;
		holder.mRecommendationTagView.setVisibility(recommendationValue);
		
		int premiumValue = mCursor.getInt(mCursor.getColumnIndex("premium")) == 1 ? View.VISIBLE : View.GONE;
		holder.mPremiumTagView.setVisibility(premiumValue);
		
		String categoryColor = mCursor.getString(mCursor.getColumnIndex("category_color"));

		// The category tag shows only when a color string is present; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (!TextUtils.isEmpty(categoryColor)){
			holder.mCategoryTagView.setVisibility(View.VISIBLE);
			holder.mCategoryTagView.setText(cursor.getString(mCursor.getColumnIndex("category_name")));
			
			// mutate() gives this cell its own drawable state, so coloring one category tag does
			// not recolor others that share the same background.
			final GradientDrawable circle =  (GradientDrawable) holder.mCategoryTagView.getBackground().mutate();
			circle.setColor(Color.parseColor(categoryColor));
		} else {
			holder.mCategoryTagView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new StickyListHeader(mContext);
		}
		
		// Moves the shared cursor; the header text is the uppercase first character of the raw
		// name, and an empty name would make substring throw.
		mCursor.moveToPosition(position);
		
		String fullName = mCursor.getString(mCursor.getColumnIndex("name"));
		((StickyListHeader)convertView).mText.setText(fullName.substring(0, 1).toUpperCase(Locale.getDefault()));
		
		return convertView;
	}

	/**
	 * Rows that return the same id share one section header. The id uses the normalized name,
	 * while the header text uses the raw name. Example: "apple" and "Avocado" both reduce to "A",
	 * so both return "A".hashCode() and fall under one "A" header.
	 */
	@Override
	public long getHeaderId(int position) {
		
		mCursor.moveToPosition(position);
		
		String fullName = mCursor.getString(mCursor.getColumnIndex("name"));
		
		return StringNormalizer.normalize(fullName).substring(0, 1).toUpperCase(Locale.getDefault()).hashCode();
	}
}
