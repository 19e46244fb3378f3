/*
 * Feeds a sticky-header list from a cursor of ongoing entries, with one cell per row and rows
 * grouped under a header that shows their start day. newView inflates the cell layout, stores a
 * ViewHolder as the view's tag, and sets the recommendation tag's fixed color and text once.
 * bindView reads the current row and fills the holder. getHeaderView and getHeaderId both move the
 * shared cursor to a position and format its start date with the same pattern, so rows whose
 * formatted day strings match share one header. The cursor stores times in seconds, and each
 * reader multiplies them by 1000 before use.
 */
package net.lanranor.appgrade.ongoing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OnGoingCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {
	private final int mFavoriteOnImg = R.drawable.ic_favorite_on;
	private final int mFavoriteOffImg = R.drawable.ic_favorite_off;
	private final int mAlarmOnImg = R.drawable.ic_alarm_on;
	private final int mAlarmOffImg = R.drawable.ic_alarm_off;
	private final static String STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format);
	private final static String STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format);
	private final static String STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " ";
	/**
	 * The localized date pattern plus " | " and the full weekday name. Header text and header ids
	 * both use it, so any change regroups the headers.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault());
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault());
	private final int mListSectionColor = AppgradeApplication.listSectionColor;
	private final String mRecommendationText;

	public OnGoingCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mRecommendationText = ResourceManager.getString(R.string.recommendation_tag);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.cell_entity_ongoing, parent, false);
		ViewHolder holder = new ViewHolder(v);
		v.setTag(holder);
		((GradientDrawable) holder.mRecommendationTagView.getBackground()).setColor(mListSectionColor);
		holder.mRecommendationTagView.setText(mRecommendationText);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was stored by newView. CursorAdapter moves mCursor to the row before calling
		// this method, so reading mCursor here gives the same row as the cursor argument.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String title = mCursor.getString(mCursor.getColumnIndex("name"));
		String category = mCursor.getString(mCursor.getColumnIndex("category_name"));
		// Seconds become milliseconds for Date and SimpleDateFormat, so a stored 5 becomes 5000.
		long startDate = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000L;
		long endDate = mCursor.getLong(mCursor.getColumnIndex("enddate")) * 1000L;

		// A flag counts as set only for the exact value 1; 0 and any other number show the off
		// state.
		boolean isFavorite = (mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1);
		boolean isRecommendation = (mCursor.getInt(mCursor.getColumnIndex("recommendation")) == 1);
		boolean hasAlarm = (mCursor.getInt(mCursor.getColumnIndex("alarm")) == 1);

		Date start = new Date(startDate);
		Date end = new Date(endDate);
		Date now = new Date();
		int nowVisibility = View.GONE;
		// Both comparisons are strict, so the now icon stays hidden at the exact start or end
		// instant.
		if (now.after(start) && now.before(end))
			nowVisibility = View.VISIBLE;
		// Recycled views keep their earlier state, so every branch here and below sets visibility
		// and images explicitly.
		viewHolder.mNowView.setVisibility(nowVisibility);

		int recommendationVisibility = (isRecommendation) ? View.VISIBLE : View.GONE;
		viewHolder.mRecommendationTagView.setVisibility(recommendationVisibility);

		String categoryTagColor = mCursor.getString(mCursor.getColumnIndex("category_color"));
		// A null or empty color hides the category tag. Any other value must be accepted by
		// Color.parseColor, such as "#FF0000", or the call throws IllegalArgumentException.
		if (!TextUtils.isEmpty(categoryTagColor)) {
			viewHolder.mCategoryTagView.setVisibility(View.VISIBLE);

			viewHolder.mCategoryTagView.setText(cursor.getString(mCursor
					.getColumnIndex("category_name")));
			// mutate gives this cell its own drawable state, so coloring one tag does not recolor
			// other cells that share the same background resource.
			GradientDrawable bgShape = (GradientDrawable) viewHolder.mCategoryTagView.getBackground().mutate();
			bgShape.setColor(Color.parseColor(categoryTagColor));
		} else {
			viewHolder.mCategoryTagView.setVisibility(View.GONE);
		}

		// Builds "start + hour label + end" and passes it through DateFormatter.correctTime. The
		// category is appended after " - " only when it is non-empty.
		String dateTypeText = mTimeFormat.format(startDate) + STRING_ATTRACTION_HOUR + mTimeFormat.format(endDate);
		dateTypeText = DateFormatter.correctTime(dateTypeText);
		if (!TextUtils.isEmpty(category)) {
			dateTypeText += (" - " + category);
		}
		viewHolder.mDateAndTypeView.setText(dateTypeText);

		viewHolder.mTitleView.setText(title);

		viewHolder.mFavoriteView.setImageResource((isFavorite) ? mFavoriteOnImg : mFavoriteOffImg);

		viewHolder.mAlarmView.setImageResource((hasAlarm) ? mAlarmOnImg : mAlarmOffImg);
	}

	static class ViewHolder {
		@Bind(R.id.ongoing_title) TextView mTitleView;
		@Bind(R.id.ongoing_date_and_type) TextView mDateAndTypeView;
		@Bind(R.id.ongoing_now) ImageView mNowView;
		@Bind(R.id.ongoing_favorite) ImageView mFavoriteView;
		@Bind(R.id.ongoing_alarm) ImageView mAlarmView;
		@Bind(R.id.ongoing_recommendation_tag) TextView mRecommendationTagView;
		@Bind(R.id.ongoing_category_tag) TextView mCategoryTagView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new StickyListHeader(mContext);
		}
		// Moves the adapter's shared cursor. This is harmless for cells because getView
		// repositions the cursor before each bindView.
		mCursor.moveToPosition(position);
		long date = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000L;
		((StickyListHeader) convertView).mText.setText(mDateFormat.format(date).toUpperCase(
				Locale.getDefault()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		mCursor.moveToPosition(position);
		long date = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000L;
		// Equal formatted day strings give equal ids, so two entries starting on the same local
		// day share a header.
		return mDateFormat.format(date).toUpperCase(Locale.getDefault()).hashCode();
	}
}
