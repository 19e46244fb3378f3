/*
 * A compose screen for a mail message. It reads recipients, an optional parent mail id and an
 * optional title from its arguments, fills the form, and on send builds a CreateMail that it hands
 * to RequestsManager. The outcome comes back as a local "send_mail_broadcast". The receiver for it
 * stays registered from onCreate to onDestroy. On a result it dismisses the progress dialog, then
 * either shows an error or pops the back stack. A result that arrives while the fragment is not
 * resumed is held in mSendResult and replayed in onResume. A nonzero parent id makes the screen a
 * reply: the subject is locked and the recipient picker is hidden.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class NewMessageFragment extends ContentFragment implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Keys for the argument Bundle, written by the newInstance methods and read back in onCreate.
	 */
	private static final String PERSON_ID = "personId";
	private static final String PERSON_NAME = "personName";
	private static final String PARENT_ID = "parentId";
	private static final String TITLE = "title";

	@Bind(R.id.mail_layout_header) LinearLayout mHeader;
	@Bind(R.id.mail_header_person_list) TextView mHeaderPersonList;
	@Bind(R.id.mail_header_add_person) ImageView mHeaderAddPerson;
	@Bind(R.id.mail_header_person_list_label) TextView mHeaderPersonListLabel;

	@Bind(R.id.message_subject_label) TextView mSubjectLabel;
	@Bind(R.id.message_content_label) TextView mContentLabel;

	@Bind(R.id.message_subject_edit_text) EditText mSubjectEditText;
	@Bind(R.id.message_content_edit_text) EditText mContentEditText;

	@Bind(R.id.message_send_button) BorderlessButton sendButton;

	@Bind(R.id.message_content_layout) LinearLayout mContentLayout;

    /**
     * Returned as the page name and passed as the first two arguments of every analytics event
     * sent here.
     */
    private String mScreenName = "New Mail";
    private String mPersonsName;
    /**
     * Recipient ids, replaced when the picker returns RESULT_OK. sendMessage reads its length
     * before any check, so it must be non-null by the time the user sends.
     */
    private long[] mPersonsId;
    /**
     * Bundle.getLong yields 0 when PARENT_ID is absent, so 0 means a new thread and any other
     * value is the mail being replied to.
     */
    private long mParentMailId;
    private String mMailTitle;
    /**
     * A send result that came while the screen was away, shown when it resumes.
     */
    private Intent mSendResult;

    @OnClick(R.id.message_send_button)
    public void sendMessage() {
        // The message is built from the current field text before the connectivity and empty
        // checks run.
        CreateMail message = new CreateMail();
        message.name = mSubjectEditText.getText().toString();
        message.info = mContentEditText.getText().toString();
        message.from_person = User.getParticipantId();
        message.parent = mParentMailId;
        message.type = "message";
        // Boxes each id into a list in the same order, for example {4, 9} becomes [4, 9].
        List<Long> personListIds = new ArrayList<>(mPersonsId.length);
        for (long personId: mPersonsId) {
            personListIds.add(Long.valueOf(personId));
        }
        message.person = personListIds;

        // Connectivity is checked first, so a user who is offline with empty fields sees the
        // connection dialog, not the empty-message toast.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmptyMessage()) {
            showEmptyMessageError();
        } else {
            // The progress dialog is dismissed only by mSendMailBroadcastReceiver, which is
            // registered from onCreate to onDestroy.
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.mail_send_loading), true);
            RequestsManager.sendMessage(message);
        }
    }

    @OnClick(R.id.mail_header_person_list)
    public void openParticipantList() {
        // Recipients can be changed only where the add icon shows (see configHeader).
        if (mHeaderAddPerson.getVisibility() != View.VISIBLE) {
            return;
        }
        // Passes the current selection to the picker; the chosen ids and names come back through
        // onActivityResult.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra(EntityListActivity.PARAM_PARTICIPANTS_ID, mPersonsId);
        intent.putExtra(EntityListActivity.PARAM_PARTICIPANTS_NAME, mPersonsName);
        intent.putExtra(EntityListActivity.PARAM_ENTITY_TYPE, "message");
        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
    }
	
	/**
	 * New-thread variant: PARENT_ID and TITLE are left out, so onCreate reads them as 0 and "".
	 */
	public static NewMessageFragment newInstance(long[] personsId, String personsName) {
		NewMessageFragment fragment = new NewMessageFragment();
		Bundle args = new Bundle();
		args.putLongArray(PERSON_ID, personsId);
		args.putString(PERSON_NAME, personsName);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Reply variant: a nonzero parentId disables the subject field and hides the add-recipient
     * icon.
     */
    public static NewMessageFragment newInstance(long[] personsId, String personsName, long parentId, String title) {
        NewMessageFragment fragment = new NewMessageFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personsId);
        args.putString(PERSON_NAME, personsName);
        args.putLong(PARENT_ID, parentId);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must be non-null here, so the fragment has to be created through one of
		// the newInstance methods.
		mPersonsId = getArguments().getLongArray(PERSON_ID);
		mPersonsName = getArguments().getString(PERSON_NAME);
        mParentMailId = getArguments().getLong(PARENT_ID);
        // A null or empty title becomes "", so addCardFormMail always sets a non-null subject.
        mMailTitle = (TextUtils.isEmpty(getArguments().getString(TITLE))) ? "" : getArguments().getString(TITLE);
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime rather than only while resumed, so a result
		// that arrives in the background is still caught and stashed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver, new IntentFilter("send_mail_broadcast"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_message, container, false);
		ButterKnife.bind(this, view);

		// Both helpers use views bound by ButterKnife, so they must run after bind.
		configHeader();
		addCardFormMail();

		return view;
	}

    private void addCardFormMail() {
		mSubjectLabel.setText(ResourceManager.getString(R.string.mail_subject));
		mContentLabel.setText(ResourceManager.getString(R.string.mail_description));
		// In reply mode the subject cannot be edited and its label is dimmed to 70% alpha, so
		// focus goes to the body instead.
		if (mParentMailId == 0) {
			mSubjectEditText.requestFocus();
			KeyboardResources.showKeyboard(getActivity());
		} else {
			mSubjectEditText.setEnabled(false);
			mSubjectLabel.setAlpha(0.70f);
			mContentEditText.requestFocus();
			KeyboardResources.showKeyboard(getActivity());
		}

		mSubjectEditText.setHint(ResourceManager.getString(R.string.mail_subject_hint));
		mContentEditText.setHint(ResourceManager.getString(R.string.mail_description_hint));
		// For a new thread mMailTitle is "", which leaves the subject empty and its hint visible.
		mSubjectEditText.setText(mMailTitle);
		sendButton.setText(ResourceManager.getString(R.string.mail_send_button));
		// Sets the starting state; a reply with a title but no body starts disabled.
		// onGlobalLayout keeps this state current afterwards.
		sendButton.setEnabled(!TextUtils.isEmpty(mSubjectEditText.getText()) && !TextUtils.isEmpty(mContentEditText.getText()));
	}

	private void configHeader() {
		setHasOptionsMenu(true);
		mHeader.setBackgroundColor(AppgradeApplication.mainColor);

		mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.mail_recipient));
		mHeaderPersonList.setText(mPersonsName);

		// The resource flag hides the picker in every case; otherwise it shows only for a new
		// thread (parent id 0).
		if (ResourceManager.getFlag("message_group_disable")) {
			mHeaderAddPerson.setVisibility(View.GONE);
		} else {
			mHeaderAddPerson.setVisibility((mParentMailId == 0) ? View.VISIBLE : View.GONE);
		}

		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_new_message));
	}

    private void showEmptyMessageError() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "send error: empty message");
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send_empty),
                android.widget.Toast.LENGTH_LONG).show();
    }

	private boolean isEmptyMessage() {
		// Both subject and body are required, so the message counts as empty if either field has
		// no text.
		return (TextUtils.isEmpty(mSubjectEditText.getText()) || TextUtils.isEmpty(mContentEditText.getText())) ? true : false;
	}

	private void showNoConnectionDialog() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "send error: no connection");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
			   .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
			   .setCancelable(true)
			   .setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
				   new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   dialog.dismiss();
					   }
				   });
		builder.show();
	}

	/**
	 * Reads the result from the extras: "mail_id" equal to 0 means failure, with an optional
	 * "error_message", and any other id means success. The extras must be non-null.
	 */
	private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the latest result is kept; a second one arriving before resume overwrites the
			// first. The progress dialog stays up until the result is replayed.
			if (!isResumed()) {
				mSendResult = intent;
				return;
			}
			getBaseActivity().dismissProgressDialog();

			if (intent.getExtras().getLong("mail_id") == 0) {
				showNotSentError(intent.getExtras().getString("error_message"));
			} else {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send),
						android.widget.Toast.LENGTH_LONG).show();
				// After a successful send the compose screen closes by popping the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries ids updates the recipients; a cancelled picker keeps the
		// previous selection. The request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			if (data.hasExtra(EntityListActivity.PARAM_PARTICIPANTS_ID)) {
				mPersonsId = data.getExtras().getLongArray(EntityListActivity.PARAM_PARTICIPANTS_ID);
				mPersonsName = data.getExtras().getString(EntityListActivity.PARAM_PARTICIPANTS_NAME);
				mHeaderPersonList.setText(mPersonsName);
			}
		}
	}

	private void showNotSentError(String error) {
		new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTitle(ResourceManager.getString(R.string.mail_send_error_title))
				.setMessage(TextUtils.isEmpty(error) ? ResourceManager.getString(R.string.mail_send_error_content) : error)
				.setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public void onGlobalLayout() {
		// Uses the same rule as isEmptyMessage, inverted: the button is enabled only when both
		// fields hold text. It is rechecked on every global layout pass of mContentLayout.
		sendButton.setEnabled(!TextUtils.isEmpty(mSubjectEditText.getText()) && !TextUtils.isEmpty(mContentEditText.getText()));
	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().setBannerBehavior(View.GONE);
		// isResumed() is now true, so replaying the stashed intent takes the full path through the
		// receiver. The field is cleared so the result is shown only once.
		if (mSendResult != null) {
			mSendMailBroadcastReceiver.onReceive(getActivity(), mSendResult);
			mSendResult = null;
		}
		// The window resizes for the keyboard while this screen is visible; onPause sets it back
		// to pan.
		getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onPause() {
		// The keyboard is hidden and pan mode is restored before the screen leaves.
		KeyboardResources.hideKeyboard(getActivity());
		getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Added in onStart and removed in onStop, so onGlobalLayout runs only while the fragment
		// is started.
		mContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onStop() {
		mContentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; after this, any later send result is not
		// received.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

}
