/*
 * Binds the six views of a product cell, looked up by resource id, to the matching fields of
 * ProductCursorAdapter.ViewHolder, and unbind clears those fields again.
 */
package net.lanranor.appgrade.product;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class ProductCursorAdapter$ViewHolder$$ViewBinder<T extends ProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * layout, and castView converts each view to the type of its field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_picture, "field 'mPictureView'");
    target.mPictureView = finder.castView(view, R.id.product_picture, "field 'mPictureView'");
    view = finder.findRequiredView(source, R.id.product_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.product_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.product_favorite, "field 'mFavoriteView'");
    target.mFavoriteView = finder.castView(view, R.id.product_favorite, "field 'mFavoriteView'");
    view = finder.findRequiredView(source, R.id.product_premium_tag, "field 'mPremiumTagView'");
    target.mPremiumTagView = finder.castView(view, R.id.product_premium_tag, "field 'mPremiumTagView'");
    view = finder.findRequiredView(source, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
    target.mRecommendationTagView = finder.castView(view, R.id.product_recommendation_tag, "field 'mRecommendationTagView'");
    view = finder.findRequiredView(source, R.id.product_category_tag, "field 'mCategoryTagView'");
    target.mCategoryTagView = finder.castView(view, R.id.product_category_tag, "field 'mCategoryTagView'");
  }

  /**
   * Setting the fields to null means the holder keeps no references to the cell's views.
   */
  @Override public void unbind(T target) {
    target.mPictureView = null;
    target.mTitleView = null;
    target.mFavoriteView = null;
    target.mPremiumTagView = null;
    target.mRecommendationTagView = null;
    target.mCategoryTagView = null;
  }
}
