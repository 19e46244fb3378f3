/*
 * Feeds a RecyclerView with one mail thread and picks one of three card kinds per mail from its
 * type string: "message", "meeting", or anything else as a meeting response. Strings, date
 * formats, the section colour and the image options are read once in the constructor and shared by
 * every holder through the outer instance. Message and meeting holders share MailViewHolder, which
 * binds the sender's name, photo, creation date and meeting times, and opens the sender's person
 * page when the photo is tapped. The two subclasses hide or fill the invite line, text and button.
 * Response cards show the sender's name followed by a status phrase.
 */
package net.lanranor.appgrade.mail;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.PersonCircleImageView;

public class MailThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Any value
     * other than 1 or 2 is built as a meeting response.
     */
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_MEETING = 2;
    private static final int TYPE_MEETING_RESPONSE = 3;

    private final BaseActivity mBaseActivity;
    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mYearFormat;
    private final int mListSectionColor;
    private final String mStringConfirmedMessage;
    private final String mStringDeclinedMessage;
    private final String mStringCancelledMessage;
    private final String mStringMeetingDetailButton;
    private final String mStringMeetingInviteDescription;
    private final String mStringMeetingYouInviteDescription;
    private final String mStringGroupMeetingInviteDescription;
    private final String mStringGroupMeetingYouInviteDescription;
    /**
     * Shows a loading placeholder while a photo is fetched, and an empty-person image when the URI
     * is empty or loading fails. Images are cached in memory and on disk.
     */
    private final DisplayImageOptions optionLoadingPhotoImage;

    private List<Mail> mMailList;

    public MailThreadAdapter(BaseActivity baseActivity, List<Mail> mailList) {
        mMailList = mailList;
        mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        mYearFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
        mListSectionColor = AppgradeApplication.listSectionColor;
        mStringConfirmedMessage = ResourceManager.getString(R.string.meeting_status_confirmed_message);
        mStringDeclinedMessage = ResourceManager.getString(R.string.meeting_status_declined_message);
        mStringCancelledMessage = ResourceManager.getString(R.string.meeting_status_cancelled_message);
        mStringMeetingDetailButton = ResourceManager.getString(R.string.meeting_detail_button);
        mStringMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_you_description);
        mStringMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_description);
        mStringGroupMeetingInviteDescription = ResourceManager.getString(R.string.meeting_invited_group_description);
        mStringGroupMeetingYouInviteDescription = ResourceManager.getString(R.string.meeting_you_invited_group_description);
        optionLoadingPhotoImage = new DisplayImageOptions.Builder().showImageOnLoading(Placeholder.loadingPersonImage())
                .showImageOnFail(Placeholder.emptyPersonImage()).showImageForEmptyUri(Placeholder.emptyPersonImage())
                .cacheInMemory(true).cacheOnDisk(true).build();
        mBaseActivity = baseActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // TYPE_MESSAGE and TYPE_MEETING inflate the same card_mail_thread_message layout; their
        // holders differ only in which views they show and fill.
        if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mail_thread_message, viewGroup, false);
            viewHolder = new MessageViewHolder(view);
        } else if (viewType == TYPE_MEETING) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mail_thread_message, viewGroup, false);
            viewHolder = new MeetingViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mail_thread_meeting_response, viewGroup, false);
            viewHolder = new MeetingResponseViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatch goes by holder class, not by view type. MessageViewHolder and MeetingViewHolder
        // are sibling subclasses, so neither instanceof check matches the other.
        if (viewHolder instanceof MessageViewHolder) {
            ((MessageViewHolder) viewHolder).onBindViewHolder(mMailList.get(i));
        } else if (viewHolder instanceof MeetingViewHolder) {
            ((MeetingViewHolder) viewHolder).onBindViewHolder(mMailList.get(i));
        } else {
            ((MeetingResponseViewHolder) viewHolder).onBindViewHolder(mMailList.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return mMailList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // A null type makes this String switch throw NullPointerException. Unknown strings fall to
        // TYPE_MEETING_RESPONSE.
        switch (mMailList.get(position).getType()) {
            case "message":
                viewType = TYPE_MESSAGE;
                break;
            case "meeting":
                viewType = TYPE_MEETING;
                break;
            default:
                viewType = TYPE_MEETING_RESPONSE;
                break;
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return mMailList.get(position).getId();
    }

    /**
     * Replaces the list reference rather than copying it, and redraws every row.
     */
    public void updateData(List<Mail> mailList) {
        mMailList = mailList;
        notifyDataSetChanged();
    }

    class MailViewHolder extends RecyclerView.ViewHolder {

        /**
         * Padded with a space on each side so it sits between the start and end hours in the
         * meeting date line.
         */
        private final String STRING_MESSAGE_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " ";
        SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        @Bind(R.id.text_send_button)
        ColoredTextView mailButtonView;

        @Bind(R.id.message_meeting_date)
        TextView mailDateMeeting;

        @Bind(R.id.message_create_date)
        TextView mailDateView;

        @Bind(R.id.message_invite)
        TextView mailInviteView;

        @Bind(R.id.message_text)
        TextView mailTextView;

        @Bind(R.id.message_person_image)
        PersonCircleImageView personImageView;

        @Bind(R.id.message_person_name)
        ColoredTextView personNameView;

        MailViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void onBindViewHolder(Mail mail) {

            personNameView.setText(mail.getFromPerson().getName());
            mailDateView.setText(mDateFormat.format(mail.getCreatedDate()));
            // Start and end both go through hourFormatter and DateFormatter.correctTime. The line
            // then reads: the start date in the year format, " - ", the start hour,
            // STRING_MESSAGE_HOUR, and the end hour.
            String startHour = DateFormatter.correctTime(hourFormatter.format(mail.getStartDate()));
            String endHour = DateFormatter.correctTime(hourFormatter.format(mail.getEndDate()));
            mailDateMeeting.setText(mYearFormat.format(mail.getStartDate()) + " - " + startHour + STRING_MESSAGE_HOUR + endHour);
            ImageLoader.getInstance().displayImage(mail.getFromPerson().getPhoto(), personImageView, optionLoadingPhotoImage);
            // Each bind makes a new listener holding that mail's sender id, so a recycled holder
            // never opens the previous sender.
            personImageView.setOnClickListener(new PersonClickListener(mail.getFrom()));
        }

        private class PersonClickListener implements View.OnClickListener {

            private final long mParticipantId;

            /**
             * The boxed Long is unboxed into a primitive field, so a null sender id throws
             * NullPointerException here.
             */
            public PersonClickListener(Long participantId) {
                mParticipantId = participantId;
            }

            @Override
            public void onClick(View view) {
                NavigationManager.open(mBaseActivity, "person", mParticipantId);
            }
        }
    }

    class MessageViewHolder extends MailViewHolder {

        MessageViewHolder(View view) {
            super(view);
            // Visibility is set once per holder in the constructor, not on each bind. RecyclerView
            // reuses holders only within the same view type, so a message card never shows the
            // meeting views.
            mailInviteView.setVisibility(View.GONE);
            mailButtonView.setVisibility(View.GONE);
            mailDateMeeting.setVisibility(View.GONE);
        }

        @Override
        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);
            mailTextView.setText(mail.getInfo());
        }
    }

    class MeetingViewHolder extends MailViewHolder {

        MeetingViewHolder(View view) {
            super(view);
            mailInviteView.setVisibility(View.VISIBLE);
            mailButtonView.setVisibility(View.VISIBLE);
            // The button's label, icon and padding are fixed per holder; only its click target
            // changes on bind.
            mailButtonView.setText(mStringMeetingDetailButton);
            mailButtonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization, 0, 0, 0);
            mailButtonView.setPadding(0,0,0,0);
        }

        @Override
        public void onBindViewHolder(Mail mail) {
            super.onBindViewHolder(mail);

            String description;

            // Two or fewer participants take the one-to-one text. Above two, the group text's %d
            // gets the size minus 2, so five participants give 3.
            List<Person> participants = mail.getPersons().get("participant");
            // If the current user sent the invite, the text names the invitee or counts the
            // others. Otherwise it starts with the sender's name.
            if (mail.getFrom() == User.getParticipantId()) {
                // With [user, X], index size-1 = 1 picks X; with [X, user], index 0 picks X. Only
                // the literal %s is replaced.
                if (mail.getPersons().get("participant").size() <= 2) {
                    // The one invitee's name: the participant who is not the user.
                    description = mStringMeetingYouInviteDescription.replace("%s", participants.get(participants.get(0).getId() == User.getParticipantId() ? participants.size() - 1 : 0).getName());
                } else {
                    description = mStringGroupMeetingYouInviteDescription.replace("%d", String.valueOf(mail.getPersons().get("participant").size() - 2));
                }
            } else {
                // The sender's name and a space come first. The one-to-one text follows as is, or
                // the group text follows with only %d filled.
                description = mail.getFromPerson().getName() + " " + (mail.getPersons().get("participant").size() <= 2 ?
                        mStringMeetingInviteDescription : mStringGroupMeetingInviteDescription.replace("%d", String.valueOf(mail.getPersons().get("participant").size() - 2)));
            }

            mailTextView.setText(description);
            mailInviteView.setText(mail.getName());

            // The listener reads the bound mail, so each bind makes a listener that opens
            // MailDetailFragment for that mail's id.
            mailButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaseActivity.switchContent(MailDetailFragment.newInstance(mail.getId()));
                }
            });
        }
    }

    class MeetingResponseViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.meeting_response_text)
        TextView mailTextView;

        MeetingResponseViewHolder(View view) {
            super(view);

            // The text view's background must be a GradientDrawable, or the cast after binding
            // throws ClassCastException. It is tinted with the section colour once per holder.
            ButterKnife.bind(this, view);

            ((GradientDrawable) mailTextView.getBackground()).setColor(mListSectionColor);
        }

        public void onBindViewHolder(Mail mail) {
            // An unknown status gives an empty phrase, so the card shows the name followed by a
            // single space.
            mailTextView.setText(mail.getFromPerson().getName() + " " + getStatusMessage(mail.getStatus()));
        }

        // status: 1 confirmed, 2 declined, 3 cancelled
        private String getStatusMessage(int status) {

            String statusMessage;

            switch (status) {
                case 1:
                    statusMessage = mStringConfirmedMessage;
                    break;
                case 2:
                    statusMessage = mStringDeclinedMessage;
                    break;
                case 3:
                    statusMessage = mStringCancelledMessage;
                    break;
                default:
                    statusMessage = "";
            }

            return statusMessage;
        }
    }
}
