/*
 * Sends a user's form data to the event's server and reacts to the result. doRequest needs
 * mEventSlug and mUser set; it creates an attendee when the user has no id or the id "0", and
 * otherwise edits the user's person. The outcome comes back as a FORM_LOGIN_BROADCAST local
 * broadcast with an "error" extra, heard only between onResume and onPause. A zero code leads to
 * post-login sync for new users and then the profile screen, while any other code shows an error
 * dialog. mIsCreating, set by doRequest and read by the receiver, links the request to its
 * outcome.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class FormCallbackFragment extends ContentFragment {

    public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";

    protected String mEventSlug;

    /**
     * Set by doRequest and read by mLoginReceiver to pick the analytics label and whether to run
     * the post-creation sync.
     */
    private boolean mIsCreating;

    /**
     * Codes expected in the broadcast's "error" extra; 0 means success, and any unlisted value is
     * shown as the generic error.
     */
    public static final int ERROR_WRONG_LOGIN = 1;
    public static final int ERROR_BAD_CONNECTION = 2;
    public static final int ERROR_WRONG_EDIT_LOGIN = 3;
    public static final int ERROR_CONFLICT_REGISTER = 4;
    public static final int ERROR_GENERIC = 5;

    protected User mUser;

    protected void doRequest() {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));

        RalfRequest request = RestManager.createRalfClient(
                RestManager.getEventUrl(mEventSlug), 60);

        RequestParams params = new RequestParams(request, false);
        params.eventSlug = mEventSlug;
        // Example: an id of "" or "0" creates an attendee, while "42" edits the existing person.
        mIsCreating = TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0");

        if (mIsCreating) {
            boolean isLinkedToPerson = (mUser.getPerson() == null);
            params.request.userAttendee(mUser, isLinkedToPerson, params.source, new UserAttendeeCallback(params, mUser));
        } else {
            ArrayList<PersonBody> persons = new ArrayList<PersonBody>();
            persons.add(mUser.getPerson());
            // The edit path needs a non-null person; a user with an id but no person throws here.
            params.request.edit(mUser.getPerson().getType(), persons, params.source, new EditPersonCallback(params, mUser.getPerson()));
        }
    }

    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        // With a person two back-stack entries are popped, otherwise one, before the profile
        // screen replaces the content.
        if (mUser.getPerson() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        getActivity().getSupportFragmentManager().popBackStack();
        getBaseActivity().switchContent(new ProfileFragment());

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(MainActivity.LOGIN_BROADCAST));
    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog from doRequest is dismissed before either branch runs, so it
            // never stays up after a result.
            getBaseActivity().dismissProgressDialog();

            int error = intent.getIntExtra("error", 0); // 0 is success case

            if (error == 0) {
                if (mIsCreating) {
                    Analytics.sendEvent("Login", "Login", "Success", "User");

                    // Runs only after a creation, so bookmarks get the new user id before the
                    // user's data is synced.
                    AppgradeDatabase.getInstance().updateUserIdFromBookmarks();
                    User.syncData();
                } else {
                    Analytics.sendEvent("Login", "Edit login", "Success", "User");
                }

                openNextScreen();
            } else {
                showError(error);
            }
        }
    };

    /**
     * The Integer is unboxed by the switch, so a null code throws. Both wrong-login cases leave
     * the title null, so their dialogs show only a message.
     */
    public void showError(Integer error) {
        String errorTitle;
        String errorDescription;

        switch (error) {
            case ERROR_WRONG_LOGIN:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG LOGIN");
                errorTitle = null;
                errorDescription = ResourceManager.getString(R.string.login_error_wrong_login_text);
                break;
            case ERROR_BAD_CONNECTION:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR BAD CONNECTION");
                errorTitle = ResourceManager.getString(R.string.login_error_bad_connection_title);
                errorDescription = ResourceManager.getString(R.string.login_error_bad_connection_description);
                break;
            case ERROR_WRONG_EDIT_LOGIN:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG EDIT LOGIN");
                errorTitle = null;
                errorDescription = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
                break;
            case ERROR_CONFLICT_REGISTER:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR CONFLICT LOGIN");
                errorTitle = ResourceManager.getString(R.string.login_error_conflict_title);
                errorDescription = ResourceManager.getString(R.string.login_error_conflict_description);
                break;
            case ERROR_GENERIC:
            default:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR GENERIC");
                errorTitle = ResourceManager.getString(R.string.login_error_generic_title);
                errorDescription = ResourceManager.getString(R.string.login_error_generic_description);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(errorTitle)
                .setMessage(errorDescription)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        // Registered while resumed and removed in onPause, so a result broadcast sent while paused
        // is not handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver,
                new IntentFilter(FORM_LOGIN_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        super.onPause();
    }
}
