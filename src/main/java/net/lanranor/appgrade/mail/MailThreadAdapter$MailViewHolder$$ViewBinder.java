/*
 * Looks up the seven views of a mail row inside the source view and stores each, cast to its
 * field's type, in the holder; unbind sets all seven back to null. The lookups run in a fixed
 * order and stop at the first id the layout lacks or whose view has the wrong type. A row layout
 * used with this holder must therefore hold every one of these ids.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

/**
 * Also binds MessageViewHolder and MeetingViewHolder, which ButterKnife finds through their
 * superclass.
 */
public class MailThreadAdapter$MailViewHolder$$ViewBinder<T extends MailThreadAdapter.MailViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field names serve only the error message thrown when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_send_button, "field 'mailButtonView'");
    target.mailButtonView = finder.castView(view, R.id.text_send_button, "field 'mailButtonView'");
    view = finder.findRequiredView(source, R.id.message_meeting_date, "field 'mailDateMeeting'");
    target.mailDateMeeting = finder.castView(view, R.id.message_meeting_date, "field 'mailDateMeeting'");
    view = finder.findRequiredView(source, R.id.message_create_date, "field 'mailDateView'");
    target.mailDateView = finder.castView(view, R.id.message_create_date, "field 'mailDateView'");
    view = finder.findRequiredView(source, R.id.message_invite, "field 'mailInviteView'");
    target.mailInviteView = finder.castView(view, R.id.message_invite, "field 'mailInviteView'");
    view = finder.findRequiredView(source, R.id.message_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.message_text, "field 'mailTextView'");
    view = finder.findRequiredView(source, R.id.message_person_image, "field 'personImageView'");
    target.personImageView = finder.castView(view, R.id.message_person_image, "field 'personImageView'");
    view = finder.findRequiredView(source, R.id.message_person_name, "field 'personNameView'");
    target.personNameView = finder.castView(view, R.id.message_person_name, "field 'personNameView'");
  }

  /**
   * Drops the holder's references to the row's views; fields read afterwards are null.
   */
  @Override public void unbind(T target) {
    target.mailButtonView = null;
    target.mailDateMeeting = null;
    target.mailDateView = null;
    target.mailInviteView = null;
    target.mailTextView = null;
    target.personImageView = null;
    target.personNameView = null;
  }
}
