/*
 * Binds the seven views of an ongoing list cell to the same-named fields of
 * OnGoingCursorAdapter.ViewHolder and later clears them. bind looks up each id under the source
 * view through the ButterKnife finder and then casts the view to the field's declared type. unbind
 * sets those same seven fields back to null so the holder stops referencing the cell's views.
 */
package net.lanranor.appgrade.ongoing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class OnGoingCursorAdapter$ViewHolder$$ViewBinder<T extends OnGoingCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required: findRequiredView fails when the source layout lacks it, and the quoted
   * field text names the field in that error. A view of the wrong class fails in castView instead.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ongoing_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.ongoing_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.ongoing_date_and_type, "field 'mDateAndTypeView'");
    target.mDateAndTypeView = finder.castView(view, R.id.ongoing_date_and_type, "field 'mDateAndTypeView'");
    view = finder.findRequiredView(source, R.id.ongoing_now, "field 'mNowView'");
    target.mNowView = finder.castView(view, R.id.ongoing_now, "field 'mNowView'");
    view = finder.findRequiredView(source, R.id.ongoing_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = finder.castView(view, R.id.ongoing_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.ongoing_alarm, "field 'mAlarmView'");
    target.mAlarmView = finder.castView(view, R.id.ongoing_alarm, "field 'mAlarmView'");
    view = finder.findRequiredView(source, R.id.ongoing_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = finder.castView(view, R.id.ongoing_recommendation_tag, "field 'mRecommendationTagView'");
    view = finder.findRequiredView(source, R.id.ongoing_category_tag, "field 'mCategoryTagView'");
    target.mCategoryTagView = finder.castView(view, R.id.ongoing_category_tag, "field 'mCategoryTagView'");
  }

  /**
   * Must clear every field that bind assigns, so the two methods have to list the same seven
   * fields.
   */
  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mDateAndTypeView = null;
    target.mNowView = null;
    target.mFavoriteView = null;
    target.mAlarmView = null;
    target.mRecommendationTagView = null;
    target.mCategoryTagView = null;
  }
}
