/*
 * Shows stored leads in a list. newView inflates each row once and keeps its views in a ViewHolder
 * in the view's tag, and bindView, run for every row the cursor moves to, reads the row's columns
 * by name into those views. The cursor must carry the columns source, name, company_name and
 * bookmark_rating, plus the _id column that CursorAdapter needs.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.Placeholder;

/**
 * Rows of retrieveAllLeadsByType: the lead's name, company, photo (the attachment's source) and
 * rating (the value of its rating bookmark).
 */
public class LeadCursorAdapter extends CursorAdapter {

    static class ViewHolder {
        @Bind(R.id.lead_photo) ImageView mPhotoView;
        @Bind(R.id.lead_cell_name) TextView mNameView;
        @Bind(R.id.lead_cell_company) TextView mCompanyView;
        @Bind(R.id.lead_cell_rating) RatingBar mRatingView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Built once per adapter and shared by the image load of every row.
     */
    private final DisplayImageOptions mImageLoaderOptions = Placeholder.personImageOptions();

    public LeadCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent so the row takes its layout params, but not attached,
        // because the list adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_entity_lead, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This is the holder set in newView; recycled rows arrive with it, so no view lookup is
        // repeated.
        ViewHolder holder = (ViewHolder) view.getTag();

        ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("source")), holder.mPhotoView, mImageLoaderOptions);
        holder.mNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
        holder.mCompanyView.setText(cursor.getString(cursor.getColumnIndex("company_name")));
        // No rating bookmark gives NULL, read as 0 stars.
        holder.mRatingView.setRating(cursor.getInt(cursor.getColumnIndex("bookmark_rating")));
    }
}
