/*
 * Stores ten views of the new-message form in the fragment's fields and makes taps on the
 * participant list and the send button call openParticipantList and sendMessage. Both clickable
 * views are also stored, so one lookup serves the field and the listener. Unbind clears the ten
 * fields only.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class NewMessageFragment$$ViewBinder<T extends NewMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    // The description names both field and method, so an error for a missing view shows both uses.
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList' and method 'openParticipantList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    // Debounced: taps after the first are dropped until the posted re-enable runs, so a double tap
    // opens the list once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openParticipantList();
        }
      });
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    target.mHeaderAddPerson = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderAddPerson'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    target.mHeaderPersonListLabel = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderPersonListLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_label, "field 'mSubjectLabel'");
    target.mSubjectLabel = finder.castView(view, R.id.message_subject_label, "field 'mSubjectLabel'");
    view = finder.findRequiredView(source, R.id.message_content_label, "field 'mContentLabel'");
    target.mContentLabel = finder.castView(view, R.id.message_content_label, "field 'mContentLabel'");
    view = finder.findRequiredView(source, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    target.mSubjectEditText = finder.castView(view, R.id.message_subject_edit_text, "field 'mSubjectEditText'");
    view = finder.findRequiredView(source, R.id.message_content_edit_text, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.message_content_edit_text, "field 'mContentEditText'");
    // The send button is looked up once, stored in sendButton, then given its listener; a missing
    // or mistyped button stops bind here, before mContentLayout is bound.
    view = finder.findRequiredView(source, R.id.message_send_button, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = finder.castView(view, R.id.message_send_button, "field 'sendButton'");
    // As with the person list, a quick double tap calls sendMessage only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendMessage();
        }
      });
    view = finder.findRequiredView(source, R.id.message_content_layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.message_content_layout, "field 'mContentLayout'");
  }

  /**
   * The listeners set in bind stay on their views and keep the target; only the references below
   * are dropped.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mHeaderPersonList = null;
    target.mHeaderAddPerson = null;
    target.mHeaderPersonListLabel = null;
    target.mSubjectLabel = null;
    target.mContentLabel = null;
    target.mSubjectEditText = null;
    target.mContentEditText = null;
    target.sendButton = null;
    target.mContentLayout = null;
  }
}
