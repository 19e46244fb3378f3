/*
 * Shows one mail thread, found by the parent id given to newInstance, as a RecyclerView of
 * MailThreadAdapter cards. The list starts at its last item, under a header with the thread's
 * title and participant names. All thread data is loaded from Mail in onCreateView, so it is read
 * again whenever the view is rebuilt. The first mail in the list serves as the thread head for the
 * title, the reply and the read marker. Tapping the reply area opens NewMessageFragment with the
 * thread's people and parent id; tapping the header opens their person list.
 */
package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class MailThreadFragment extends ContentFragment {

    private static final String PARENT_ID = "parent_id";

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerList;

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;

    @Bind(R.id.mail_header_add_person)
    ImageView mHeaderIconMeeting;

    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderTitle;

    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;

    @Bind(R.id.mail_thread_new_message_text)
    TextView mNewMessageTextView;

    @Bind(R.id.mail_thread_new_message_icon)
    ColoredImageView mNewMessageIconView;

    private List<Mail> mMails;
    private long mParentId;
    private long[] mPersonsId;
    private String mPersonsName = "";

    public MailThreadFragment() {

    }

    public static MailThreadFragment newInstance(long id) {
        MailThreadFragment fragment = new MailThreadFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(PARENT_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Bundle built by newInstance; if the PARENT_ID key is missing, getLong reads
        // 0.
        mParentId = getArguments().getLong(PARENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before inflating, so the header, adapter and reply action all see the same mails
        // and person ids. mMails must not be empty, since index 0 is read below.
        mMails = Mail.retrieveThread(mParentId);
        mPersonsId = Mail.retrievePersonsIdInThread(mParentId);

        loadPersonsName();

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.message));

        View view = inflater.inflate(R.layout.fragment_mail_thread, container, false);

        ButterKnife.bind(this, view);

        MailThreadAdapter adapter = new MailThreadAdapter(getBaseActivity(), mMails);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
        mRecyclerList.setAdapter(adapter);
        // Opens the thread at its last item rather than the first.
        mRecyclerList.scrollToPosition(mMails.size() - 1);

        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        // The header title and the read marker both use the first mail in the thread; a meeting's
        // title gets the prefix, as in the inbox.
        mHeaderTitle.setText((mMails.get(0).getType().equals("meeting") ? ResourceManager.getString(R.string.mail_meeting_prefix) + " " : "") + mMails.get(0).getName());

        mNewMessageTextView.setHint(ResourceManager.getString(R.string.mail_description_hint));
        mHeaderPersonList.setText(mPersonsName);

        mHeaderIconMeeting.setImageDrawable(getResources().getDrawable(R.drawable.icon_organization));
        markThreadAsRead();

        return view;
    }

    private void markThreadAsRead() {
        // The head mail is read again by id through Mail.retrieveData, not taken from the list
        // entry. It is then passed with action "read", an empty string, the read time and 1.
        Mail parentMail = Mail.retrieveData(mMails.get(0).getId());
        // Whole seconds since the epoch: 1500000123 ms becomes 1500000.
        long readDate = Calendar.getInstance().getTimeInMillis() / 1000L;
        BookmarkManager.saveActionAsync(parentMail, "read", "", readDate, 1);
    }

    @OnClick(R.id.mail_fragment_new_message)
    public void sendNewMessage() {
        // The reply carries mPersonsId, the joined names, the parent id and the head mail's name.
        getBaseActivity().switchContent(NewMessageFragment.newInstance(mPersonsId, mPersonsName, mParentId, mMails.get(0).getName()));
    }

    @OnClick(R.id.mail_header_layout)
    public void showParticipantList() {
        PersonListFragment personListFragment = PersonListFragment.newInstance("participant");
        // The person ids are set on the list fragment after it is created and before it is shown.
        personListFragment.setPersonIds(mPersonsId);

        getBaseActivity().switchContent(personListFragment);
    }

    private void loadPersonsName() {
        mPersonsName = "";
        List<String> names = Mail.retrievePersonsNameInThread(mParentId);

        // Names are joined with ", " and the trailing separator is cut off, e.g. ["A", "B"] gives
        // "A, B"; no names give "".
        for (String name : names) {
            // Names are appended in the order Mail.retrievePersonsNameInThread returns them.
            mPersonsName += name + ", ";
        }
        if (mPersonsName.length() > 0) {
            mPersonsName = mPersonsName.substring(0, mPersonsName.length() - 2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner that MailListFragment makes visible in its onCreateView.
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
