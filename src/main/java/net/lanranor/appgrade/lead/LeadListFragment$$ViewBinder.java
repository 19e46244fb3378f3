package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.FloatingActionButton;

/**
 * Binds the add button and its click. ListFragment binds its own views without ButterKnife, so
 * there is no superclass binder.
 */
public class LeadListFragment$$ViewBinder<T extends LeadListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'mAddNewLead' and method 'newLeadOnClickListener'");
    target.mAddNewLead = finder.castView(view, R.id.fab, "field 'mAddNewLead'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newLeadOnClickListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mAddNewLead = null;
  }
}
