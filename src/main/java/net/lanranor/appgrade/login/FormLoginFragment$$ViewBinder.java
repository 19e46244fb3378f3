/*
 * Binds the login form's name, e-mail and password fields and its two buttons, and wires the
 * buttons' taps to loginOnClickListener and registerOnClickListener. Unbind clears the five
 * fields; the click listeners stay on the views.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormLoginFragment$$ViewBinder<T extends FormLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.form_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.form_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.form_email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.form_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.form_password, "field 'mPassword'");
    // One lookup serves both the field and the click method, so the error message names both if
    // the id is missing.
    view = finder.findRequiredView(source, R.id.form_login_button, "field 'mLoginButton' and method 'loginOnClickListener'");
    target.mLoginButton = finder.castView(view, R.id.form_login_button, "field 'mLoginButton'");
    // DebouncingOnClickListener ignores further taps until a runnable it posts to the view
    // re-enables them, so a quick double tap does not send the form twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loginOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.form_register_button, "field 'mRegisterButton' and method 'registerOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.form_register_button, "field 'mRegisterButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.registerOnClickListener();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mLoginButton = null;
    target.mRegisterButton = null;
  }
}
