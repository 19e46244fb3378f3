package net.lanranor.appgrade.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class PersonCursorAdapter$ViewHolder$$ViewBinder<T extends PersonCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.person_cell_picture, "field 'mPictureView'");
    target.mPictureView = (PersonCircleImageView) finder.castView(view, R.id.person_cell_picture, "field 'mPictureView'");
    view = (View) finder.findRequiredView(source, R.id.person_cell_name, "field 'mNameView'");
    target.mNameView = (TextView) finder.castView(view, R.id.person_cell_name, "field 'mNameView'");
    view = (View) finder.findRequiredView(source, R.id.person_cell_company, "field 'mCompanyView'");
    target.mCompanyView = (TextView) finder.castView(view, R.id.person_cell_company, "field 'mCompanyView'");
    view = (View) finder.findRequiredView(source, R.id.person_cell_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = (ImageView) finder.castView(view, R.id.person_cell_favorite, "field 'mFavoriteView'");
    view = (View) finder.findRequiredView(source, R.id.person_cell_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = (TextView) finder.castView(view, R.id.person_cell_recommendation_tag, "field 'mRecommendationTagView'");
    view = (View) finder.findRequiredView(source, R.id.person_cell_category_tag, "field 'mCategoryTagView'");
    target.mCategoryTagView = (TextView) finder.castView(view, R.id.person_cell_category_tag, "field 'mCategoryTagView'");
  }

  @Override public void unbind(T target) {
    target.mPictureView = null;
    target.mNameView = null;
    target.mCompanyView = null;
    target.mFavoriteView = null;
    target.mRecommendationTagView = null;
    target.mCategoryTagView = null;
  }
}
