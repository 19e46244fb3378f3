package net.lanranor.contentmanager.callback.put;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The answer to an edit of the user's person: the backend's stored person replaces the local row.
 * The outcome goes to the form as FORM_LOGIN_BROADCAST.
 */
public class EditPersonCallback implements Callback<List<PersonBody>> {

    private final RequestParams mParams;

    /**
     * person is the one the form sent; the answer's persons are stored.
     */
    public EditPersonCallback(RequestParams params, PersonBody person) {
        mParams = params;
    }

    @Override
    public void success(List<PersonBody> persons, Response response) {
        for (PersonBody person : persons) {
            person.save(mParams.eventSlug);
        }
        UserAttendeeCallback.sendResult(0);
    }

    @Override
    public void failure(RetrofitError error) {
        UserAttendeeCallback.sendResult(UserAttendeeCallback.errorOf(error));
    }
}
