/*
 * Fills a lead row's ViewHolder with the row's photo, name, company and rating views, and clears
 * them again on unbind. ButterKnife.bind in the ViewHolder constructor reaches bind, with the
 * inflated row as the source.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class LeadCursorAdapter$ViewHolder$$ViewBinder<T extends LeadCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the row layout lacks the id, and
    // castView throws likewise when the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.lead_photo, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.lead_photo, "field 'mPhotoView'");
    view = finder.findRequiredView(source, R.id.lead_cell_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.lead_cell_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.lead_cell_company, "field 'mCompanyView'");
    target.mCompanyView = finder.castView(view, R.id.lead_cell_company, "field 'mCompanyView'");
    view = finder.findRequiredView(source, R.id.lead_cell_rating, "field 'mRatingView'");
    target.mRatingView = finder.castView(view, R.id.lead_cell_rating, "field 'mRatingView'");
  }

  @Override public void unbind(T target) {
    target.mPhotoView = null;
    target.mNameView = null;
    target.mCompanyView = null;
    target.mRatingView = null;
  }
}
