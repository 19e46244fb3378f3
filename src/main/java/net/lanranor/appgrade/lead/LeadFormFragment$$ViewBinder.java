/*
 * Connects a LeadFormFragment to the views of its inflated layout and later releases them. bind
 * looks up each of seventeen views by id in source, casts it to the type of the matching field and
 * stores it on the target. The profile image and the save button also get click listeners that
 * forward to the target's handler methods. unbind clears the same seventeen fields, so the
 * fragment holds no view references afterwards.
 */
package net.lanranor.appgrade.lead;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

public class LeadFormFragment$$ViewBinder<T extends LeadFormFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is a required one. The text argument names the field, and the handler where there
   * is one, so a missing id raises an error that says which binding failed. castView then converts
   * the view to the field's declared type; for example, the view for R.id.ratingBar becomes the
   * RatingBar mRating.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for every lookup. Each click listener below is attached to whatever
    // view it holds at that moment, so a listener must stay directly after its own lookup.
    View view;
    view = finder.findRequiredView(source, R.id.lead_participant_title, "field 'mParticipantTitle'");
    target.mParticipantTitle = finder.castView(view, R.id.lead_participant_title, "field 'mParticipantTitle'");
    view = finder.findRequiredView(source, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    target.mQualificationTitle = finder.castView(view, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    view = finder.findRequiredView(source, R.id.lead_rating_title, "field 'mRatingTitle'");
    target.mRatingTitle = finder.castView(view, R.id.lead_rating_title, "field 'mRatingTitle'");
    view = finder.findRequiredView(source, R.id.lead_contact_title, "field 'mContactTitle'");
    target.mContactTitle = finder.castView(view, R.id.lead_contact_title, "field 'mContactTitle'");
    view = finder.findRequiredView(source, R.id.lead_about_card, "field 'mCardAbout'");
    target.mCardAbout = finder.castView(view, R.id.lead_about_card, "field 'mCardAbout'");
    view = finder.findRequiredView(source, R.id.lead_contact_card, "field 'mCardContact'");
    target.mCardContact = finder.castView(view, R.id.lead_contact_card, "field 'mCardContact'");
    view = finder.findRequiredView(source, R.id.lead_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.lead_info_title, "field 'mInfoTitle'");
    // A single lookup serves both the mPhoto field and its click handler, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mPhoto' and method 'setProfilePhotoOnClickListener'");
    target.mPhoto = finder.castView(view, R.id.profile_image, "field 'mPhoto'");
    // DebouncingOnClickListener drops clicks that come too close to a previous one before it calls
    // doClick. doClick forwards to the fragment's photo handler and ignores the clicked view p0.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setProfilePhotoOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.lead_name, "field 'mLeadName'");
    target.mLeadName = finder.castView(view, R.id.lead_name, "field 'mLeadName'");
    view = finder.findRequiredView(source, R.id.lead_description, "field 'mLeadDescription'");
    target.mLeadDescription = finder.castView(view, R.id.lead_description, "field 'mLeadDescription'");
    view = finder.findRequiredView(source, R.id.lead_company, "field 'mLeadCompany'");
    target.mLeadCompany = finder.castView(view, R.id.lead_company, "field 'mLeadCompany'");
    view = finder.findRequiredView(source, R.id.lead_job_title, "field 'mLeadJobTitle'");
    target.mLeadJobTitle = finder.castView(view, R.id.lead_job_title, "field 'mLeadJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_phone, "field 'mLeadPhone'");
    target.mLeadPhone = finder.castView(view, R.id.lead_phone, "field 'mLeadPhone'");
    view = finder.findRequiredView(source, R.id.lead_email, "field 'mLeadEmail'");
    target.mLeadEmail = finder.castView(view, R.id.lead_email, "field 'mLeadEmail'");
    view = finder.findRequiredView(source, R.id.lead_info, "field 'mLeadInfo'");
    target.mLeadInfo = finder.castView(view, R.id.lead_info, "field 'mLeadInfo'");
    view = finder.findRequiredView(source, R.id.save_lead, "field 'mLeadButtonSave' and method 'saveLeadOnClickListener'");
    target.mLeadButtonSave = finder.castView(view, R.id.save_lead, "field 'mLeadButtonSave'");
    // Forwards save clicks to saveLeadOnClickListener, which applies its own one-second guard on
    // top of this debounce.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveLeadOnClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.ratingBar, "field 'mRating'");
  }

  /**
   * Nulls every field that bind assigned, in the same order. The click listeners set in bind are
   * not removed from the views here.
   */
  @Override public void unbind(T target) {
    target.mParticipantTitle = null;
    target.mQualificationTitle = null;
    target.mRatingTitle = null;
    target.mContactTitle = null;
    target.mCardAbout = null;
    target.mCardContact = null;
    target.mInfoTitle = null;
    target.mPhoto = null;
    target.mLeadName = null;
    target.mLeadDescription = null;
    target.mLeadCompany = null;
    target.mLeadJobTitle = null;
    target.mLeadPhone = null;
    target.mLeadEmail = null;
    target.mLeadInfo = null;
    target.mLeadButtonSave = null;
    target.mRating = null;
  }
}
