/*
 * Binds the profile's photo, name, company, job title and e-mail views, and wires the edit and
 * logout buttons to editOnClickListener and logoutOnClickListener. The two buttons get no field,
 * so unbind clears only the five views.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws, naming the field or method, if the profile layout lacks the id, or, for
    // castView, if the view has another type.
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.profile_photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.profile_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.profile_company, "field 'mCompany'");
    target.mCompany = finder.castView(view, R.id.profile_company, "field 'mCompany'");
    view = finder.findRequiredView(source, R.id.profile_job_title, "field 'mJobTitle'");
    target.mJobTitle = finder.castView(view, R.id.profile_job_title, "field 'mJobTitle'");
    view = finder.findRequiredView(source, R.id.profile_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.profile_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.profile_edit_button, "method 'editOnClickListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_logout_button, "method 'logoutOnClickListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logoutOnClickListener();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mPhoto = null;
    target.mName = null;
    target.mCompany = null;
    target.mJobTitle = null;
    target.mEmail = null;
  }
}
