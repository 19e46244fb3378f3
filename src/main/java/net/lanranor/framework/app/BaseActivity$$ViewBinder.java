/*
 * Binds BaseActivity's banner area. bind finds the required view with id banner_container in the
 * source, casts it and stores it in mBannerContainer; unbind sets that field back to null.
 */
package net.lanranor.framework.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import net.lanranor.R;

public class BaseActivity$$ViewBinder<T extends net.lanranor.framework.app.BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_container, "field 'mBannerContainer'");
    target.mBannerContainer = finder.castView(view, R.id.banner_container, "field 'mBannerContainer'");
  }

  @Override public void unbind(T target) {
    target.mBannerContainer = null;
  }
}
