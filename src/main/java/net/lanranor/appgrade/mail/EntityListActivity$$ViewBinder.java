/*
 * Binds the entity list activity's views: the recycler, the line of selected names, a header, and
 * the empty-state group with its title, description and image. The source is whatever
 * ButterKnife.bind was given for the activity, and unbind clears all seven fields.
 */
package net.lanranor.appgrade.mail;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class EntityListActivity$$ViewBinder<T extends EntityListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // There are no click methods here, so only fields are set. Each lookup throws, naming the
    // field, if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.recycler_entity_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_entity_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.entity_selected_names, "field 'mSelectedNames'");
    target.mSelectedNames = finder.castView(view, R.id.entity_selected_names, "field 'mSelectedNames'");
    // The empty layout and its three children are bound separately, so the activity can set the
    // title, text and image, not only show or hide the group.
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_layout, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_description, "field 'mEmptyDescription'");
    target.mEmptyDescription = finder.castView(view, R.id.empty_description, "field 'mEmptyDescription'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'mEmptyImage'");
    target.mEmptyImage = finder.castView(view, R.id.empty_image, "field 'mEmptyImage'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSelectedNames = null;
    target.mEmptyView = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mHeader = null;
    target.mEmptyImage = null;
  }
}
