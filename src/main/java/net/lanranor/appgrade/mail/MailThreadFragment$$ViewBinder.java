/*
 * Stores seven views of the mail-thread screen in the fragment's fields and turns taps on two
 * further views into calls of sendNewMessage and showParticipantList. The click views are looked
 * up in the same required way but kept in no field. Unbind clears the seven fields and leaves the
 * listeners on their views.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class MailThreadFragment$$ViewBinder<T extends MailThreadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
    view = finder.findRequiredView(source, R.id.mail_layout_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.mail_layout_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    target.mHeaderIconMeeting = finder.castView(view, R.id.mail_header_add_person, "field 'mHeaderIconMeeting'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    target.mHeaderTitle = finder.castView(view, R.id.mail_header_person_list_label, "field 'mHeaderTitle'");
    view = finder.findRequiredView(source, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    target.mHeaderPersonList = finder.castView(view, R.id.mail_header_person_list, "field 'mHeaderPersonList'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    target.mNewMessageTextView = finder.castView(view, R.id.mail_thread_new_message_text, "field 'mNewMessageTextView'");
    view = finder.findRequiredView(source, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    target.mNewMessageIconView = finder.castView(view, R.id.mail_thread_new_message_icon, "field 'mNewMessageIconView'");
    // A missing new-message view fails bind with the method name in the message, since its
    // listener has nowhere to go.
    view = finder.findRequiredView(source, R.id.mail_fragment_new_message, "method 'sendNewMessage'");
    // The debouncing listener ignores further taps on debounced views until its posted re-enable
    // runs, so a quick double tap calls sendNewMessage once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendNewMessage();
        }
      });
    // This is mail_header_layout, a different id from mail_layout_header stored in mHeader;
    // tapping it opens the participant list.
    view = finder.findRequiredView(source, R.id.mail_header_layout, "method 'showParticipantList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showParticipantList();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners still hold the target until their views are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.mRecyclerList = null;
    target.mHeader = null;
    target.mHeaderIconMeeting = null;
    target.mHeaderTitle = null;
    target.mHeaderPersonList = null;
    target.mNewMessageTextView = null;
    target.mNewMessageIconView = null;
  }
}
