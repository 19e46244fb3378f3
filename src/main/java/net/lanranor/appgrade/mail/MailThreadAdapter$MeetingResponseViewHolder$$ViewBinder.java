/*
 * Binds the one text view of a meeting-response row to the holder's mailTextView, failing when
 * meeting_response_text is absent or of another type, and clears it again on unbind.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class MailThreadAdapter$MeetingResponseViewHolder$$ViewBinder<T extends MailThreadAdapter.MeetingResponseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meeting_response_text, "field 'mailTextView'");
    target.mailTextView = finder.castView(view, R.id.meeting_response_text, "field 'mailTextView'");
  }

  @Override public void unbind(T target) {
    target.mailTextView = null;
  }
}
