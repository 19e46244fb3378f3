/*
 * Binds the six views of a person cell to the holder that PersonCursorAdapter keeps as each row
 * view's tag, and nulls them on unbind. Every id must be in the cell layout with the field's view
 * type. Otherwise bind throws an error naming the field, and the views after it stay unbound.
 */
package net.lanranor.appgrade.person;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class PersonCursorAdapter$ViewHolder$$ViewBinder<T extends PersonCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup runs against the row view passed to the holder's constructor, so ids are resolved
   * within that row only.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_cell_picture, "field 'mPictureView'");
    target.mPictureView = finder.castView(view, R.id.person_cell_picture, "field 'mPictureView'");
    view = finder.findRequiredView(source, R.id.person_cell_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.person_cell_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.person_cell_company, "field 'mCompanyView'");
    target.mCompanyView = finder.castView(view, R.id.person_cell_company, "field 'mCompanyView'");
    view = finder.findRequiredView(source, R.id.person_cell_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = finder.castView(view, R.id.person_cell_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.person_cell_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = finder.castView(view, R.id.person_cell_recommendation_tag, "field 'mRecommendationTagView'");
    view = finder.findRequiredView(source, R.id.person_cell_category_tag, "field 'mCategoryTagView'");
    target.mCategoryTagView = finder.castView(view, R.id.person_cell_category_tag, "field 'mCategoryTagView'");
  }

  /**
   * The holder itself stays as the view's tag; only its view references are cleared.
   */
  @Override public void unbind(T target) {
    target.mPictureView = null;
    target.mNameView = null;
    target.mCompanyView = null;
    target.mFavoriteView = null;
    target.mRecommendationTagView = null;
    target.mCategoryTagView = null;
  }
}
