package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The answer to a login or a registration: the backend's user (participant id, team, premium and
 * person) becomes the session. The outcome goes to the form as FORM_LOGIN_BROADCAST.
 */
public class UserAttendeeCallback implements Callback<User> {

    private final RequestParams mParams;

    /**
     * user is the one the form sent; the answer's user is stored.
     */
    public UserAttendeeCallback(RequestParams params, User user) {
        mParams = params;
    }

    @Override
    public void success(User user, Response response) {
        user.store(mParams.eventSlug);
        sendResult(0);
    }

    @Override
    public void failure(RetrofitError error) {
        sendResult(errorOf(error));
    }

    /**
     * The form's error for a failed request: no connection, or the backend's status (401 wrong
     * login, 403 an edit with a wrong login, 409 a registered e-mail); anything else is generic.
     */
    public static int errorOf(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return FormCallbackFragment.ERROR_BAD_CONNECTION;
        }
        int status = error.getResponse() == null ? 0 : error.getResponse().getStatus();
        switch (status) {
            case 401:
                return FormCallbackFragment.ERROR_WRONG_LOGIN;
            case 403:
                return FormCallbackFragment.ERROR_WRONG_EDIT_LOGIN;
            case 409:
                return FormCallbackFragment.ERROR_CONFLICT_REGISTER;
            default:
                return FormCallbackFragment.ERROR_GENERIC;
        }
    }

    /**
     * Tells the form the outcome: 0 or its error.
     */
    public static void sendResult(int error) {
        Intent intent = new Intent(FormCallbackFragment.FORM_LOGIN_BROADCAST);
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
