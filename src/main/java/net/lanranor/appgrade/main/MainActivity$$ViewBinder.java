/*
 * Binds MainActivity's drawer, navigation views, content frame and back-to-parent button into its
 * fields, and wires that button's click, after the superclass binder has bound its own fields.
 * bind looks up each required view by id in the source, casts it to the field's type and stores it
 * on the target. unbind clears the same five fields. bind and unbind each call the superclass
 * version first.
 */
package net.lanranor.appgrade.main;

import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity$$ViewBinder;
import net.lanranor.views.DrawerLayoutFixed;

public class MainActivity$$ViewBinder<T extends net.lanranor.appgrade.main.MainActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * The superclass binds first, so the target's inherited fields are set before these are.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer_container, "field 'mNavigationViewContainer'");
    target.mNavigationViewContainer = finder.castView(view, R.id.left_drawer_container, "field 'mNavigationViewContainer'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.left_drawer, "field 'mNavigationView'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
    target.mContentFrame = finder.castView(view, R.id.content_frame, "field 'mContentFrame'");
    // One lookup serves both the field and the click handler, so its description names both.
    view = finder.findRequiredView(source, R.id.subevent_back_to_parent_button, "field 'mSubeventBackToParentButton' and method 'backParentEventClickListener'");
    target.mSubeventBackToParentButton = finder.castView(view, R.id.subevent_back_to_parent_button, "field 'mSubeventBackToParentButton'");
    // The debouncing listener passes a click to doClick, which calls backParentEventClickListener
    // on the target to move to the parent event; taps that follow one another too closely are
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.backParentEventClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // After this, any use of these fields on the target sees null until bind runs again.
    target.mDrawerLayout = null;
    target.mNavigationViewContainer = null;
    target.mNavigationView = null;
    target.mContentFrame = null;
    target.mSubeventBackToParentButton = null;
  }
}
