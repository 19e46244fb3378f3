/*
 * Fills an entity row's ViewHolder with its tag, picture, name, company and add-participant icon,
 * and clears all five again on unbind.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class EntityListAdapter$ViewHolder$$ViewBinder<T extends EntityListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup throws, naming the field, when the row layout given as the source lacks the id.
    view = finder.findRequiredView(source, R.id.tag, "field 'mTag'");
    target.mTag = finder.castView(view, R.id.tag, "field 'mTag'");
    view = finder.findRequiredView(source, R.id.person_picture, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.person_picture, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.company, "field 'mCompany'");
    target.mCompany = finder.castView(view, R.id.company, "field 'mCompany'");
    view = finder.findRequiredView(source, R.id.add_participant_icon, "field 'mAddParticipanticon'");
    target.mAddParticipanticon = finder.castView(view, R.id.add_participant_icon, "field 'mAddParticipanticon'");
  }

  /**
   * Only the fields are cleared; the row view itself stays with its holder's owner.
   */
  @Override public void unbind(T target) {
    target.mTag = null;
    target.mImage = null;
    target.mName = null;
    target.mCompany = null;
    target.mAddParticipanticon = null;
  }
}
