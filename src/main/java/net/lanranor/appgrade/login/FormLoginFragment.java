/*
 * A login form that logs in, registers an attendee, or in edit mode updates the current user's
 * person. Its state sits in inherited fields: onCreate sets mEventSlug and, when editing, mUser.
 * The click handlers fill or build mUser from the trimmed field texts, and send hides the keyboard
 * before handing over to doRequest. onCreateView must bind the views before the edit branch fills
 * them.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

/**
 * The login form of the current event: log in with e-mail and password, or register with a name
 * too. Opened with "edit", it changes the logged-in user's person (name and e-mail), confirmed by
 * the user's password.
 */
public class FormLoginFragment extends FormCallbackFragment {

    private static final String ARG_EDIT = "edit";

    /**
     * The type of the people the form logs in, registers and edits.
     */
    private static final String ATTENDEE = "participant";

    @Bind(R.id.form_name)
    EditText mName;

    @Bind(R.id.form_email)
    EditText mEmail;

    @Bind(R.id.form_password)
    EditText mPassword;

    @Bind(R.id.form_login_button)
    BorderlessButton mLoginButton;

    @Bind(R.id.form_register_button)
    BorderlessButton mRegisterButton;

    private boolean mIsEdit;

    public static FormLoginFragment newInstance(boolean edit) {
        FormLoginFragment fragment = new FormLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT, edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        // No arguments, as with the bare constructor, gives the login form.
        mIsEdit = getArguments() != null && getArguments().getBoolean(ARG_EDIT);
        if (mIsEdit) {
            // Read only when editing, since only the edit branches of onCreateView and
            // loginOnClickListener use it.
            mUser = User.current();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_login, container, false);
        ButterKnife.bind(this, view);

        if (mIsEdit) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.profile_edit));
            // The fields start with the person's current name and e-mail; the password field stays
            // empty.
            mName.setText(mUser.getPerson().name);
            mEmail.setText(mUser.getPerson().mail);
            mLoginButton.setText(ResourceManager.getString(R.string.profile_save));
            // The edit form has a single action, so the register button is hidden.
            mRegisterButton.setVisibility(View.GONE);
        } else {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Logs in, or in the edit form sends the changed person with the user's login.
     */
    @OnClick(R.id.form_login_button)
    void loginOnClickListener() {
        if (mIsEdit) {
            PersonBody person = mUser.getPerson();
            person.name = text(mName);
            person.mail = text(mEmail);
            // The user id is held as a string and must be decimal digits here, or parseLong throws
            // NumberFormatException.
            person.user_id = Long.parseLong(mUser.getId());
            person.password = text(mPassword);
        } else {
            // No person is sent with a plain login.
            mUser = new User(text(mEmail), text(mPassword), null);
        }
        send();
    }

    /**
     * Registers a new attendee with that name.
     */
    @OnClick(R.id.form_register_button)
    void registerOnClickListener() {
        // The e-mail serves both as the login and as the new person's mail.
        mUser = new User(text(mEmail), text(mPassword), new PersonBody(ATTENDEE, text(mName), text(mEmail)));
        send();
    }

    private void send() {
        KeyboardResources.hideKeyboard(getActivity());
        doRequest();
    }

    private static String text(EditText field) {
        // Trims both ends, so "  Ana  " becomes "Ana"; the password is trimmed the same way.
        return field.getText().toString().trim();
    }
}
