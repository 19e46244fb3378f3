/*
 * Turns each person row of the cursor into a recycled list cell and groups the cells under sticky
 * letter headers. newView inflates a cell once and stores a holder on it as its tag. bindView
 * reads the row's columns into that holder each time the cell is reused. Header view and header id
 * both come from headerLetter, so consecutive rows starting with the same letter share one header.
 */
package net.lanranor.appgrade.person;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.PersonCircleImageView;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of retrieveAllPersonsByType (person.* with favorite, recommendation, category_name and
 * category_color), sorted by name, under a header per first letter.
 */
public class PersonCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    /**
     * Created once per inflated cell and kept as its tag, so bindView finds the views without
     * searching the layout again.
     */
    static class ViewHolder {
        @Bind(R.id.person_cell_picture) PersonCircleImageView mPictureView;
        @Bind(R.id.person_cell_name) TextView mNameView;
        @Bind(R.id.person_cell_company) TextView mCompanyView;
        @Bind(R.id.person_cell_favorite) ImageView mFavoriteView;
        @Bind(R.id.person_cell_recommendation_tag) TextView mRecommendationTagView;
        @Bind(R.id.person_cell_category_tag) TextView mCategoryTagView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One set of image options, shared by every row's picture.
     */
    private final DisplayImageOptions mImageLoaderOptions = Placeholder.personImageOptions();

    public PersonCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_entity_person, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        ((GradientDrawable) holder.mRecommendationTagView.getBackground()).setColor(AppgradeApplication.listSectionColor);
        holder.mRecommendationTagView.setText(ResourceManager.getString(R.string.recommendation_tag));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")), holder.mPictureView, mImageLoaderOptions);
        holder.mNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
        holder.mCompanyView.setText(cursor.getString(cursor.getColumnIndex("company_name")));
        // Only a value of exactly 1 counts; 0, or any other value, shows ic_favorite_off.
        holder.mFavoriteView.setImageResource(cursor.getInt(cursor.getColumnIndex("favorite")) == 1
                ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        holder.mRecommendationTagView.setVisibility(cursor.getInt(cursor.getColumnIndex("recommendation")) == 1
                ? View.VISIBLE : View.GONE);

        String categoryColor = cursor.getString(cursor.getColumnIndex("category_color"));
        // A null or empty category_color hides the tag, and category_name is then not read.
        if (!TextUtils.isEmpty(categoryColor)) {
            holder.mCategoryTagView.setVisibility(View.VISIBLE);
            holder.mCategoryTagView.setText(cursor.getString(cursor.getColumnIndex("category_name")));
            ((GradientDrawable) holder.mCategoryTagView.getBackground().mutate()).setColor(Color.parseColor(categoryColor));
        } else {
            holder.mCategoryTagView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Headers are recycled like cells: a new StickyListHeader is made only when none is handed
        // back.
        if (convertView == null) {
            convertView = new StickyListHeader(mContext);
        }
        ((StickyListHeader) convertView).mText.setText(headerLetter(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows share a header when their ids match. A one-letter string's hashCode is its
        // character code, so "E" gives 69 and each letter gets a distinct id.
        return headerLetter(position).hashCode();
    }

    /**
     * The folded first letter of the row's name: "Émile" and "eva" share the header "E".
     */
    private String headerLetter(int position) {
        // This moves the same cursor bindView reads; rows still bind correctly because
        // CursorAdapter moves the cursor again before every bindView.
        mCursor.moveToPosition(position);
        String name = mCursor.getString(mCursor.getColumnIndex("name"));
        return StringNormalizer.normalize(name).substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
