/*
 * Fills a mail row's ViewHolder with its name, updated-time, type image and participant-name
 * views, and clears all four on unbind.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class MailCursorAdapter$ViewHolder$$ViewBinder<T extends MailCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The mContentView field takes the mail_name view, so the row's name is set through it. Each
    // lookup throws, naming the field, if the row layout lacks the id.
    view = finder.findRequiredView(source, R.id.mail_name, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.mail_name, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.mail_updated_time, "field 'mUpdateTimeView'");
    target.mUpdateTimeView = finder.castView(view, R.id.mail_updated_time, "field 'mUpdateTimeView'");
    // castView throws if mail_type_image is not of the field's view type.
    view = finder.findRequiredView(source, R.id.mail_type_image, "field 'mTypeImage'");
    target.mTypeImage = finder.castView(view, R.id.mail_type_image, "field 'mTypeImage'");
    view = finder.findRequiredView(source, R.id.mail_participant_name, "field 'mParticipantNameView'");
    target.mParticipantNameView = finder.castView(view, R.id.mail_participant_name, "field 'mParticipantNameView'");
  }

  @Override public void unbind(T target) {
    target.mContentView = null;
    target.mUpdateTimeView = null;
    target.mTypeImage = null;
    target.mParticipantNameView = null;
  }
}
