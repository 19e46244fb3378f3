package net.lanranor.contentmanager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The calls the app makes to its event's backend; the client is made by RestManager for the
 * address of one event (RestManager.getEventUrl).
 */
public interface RalfRequest {

    /**
     * The rows of one content table changed after since (seconds; 0 for all):
     * {"time": server time of the answer, "rows": [{column: value, …, "active": 0 or 1}]}. With a
     * participant (0 when logged out), only the rows from that person and those for everyone
     * (from_person 0); null asks for all.
     */
    @GET("/content/{table}")
    JsonObject getContent(@Path("table") String table, @Query("since") long since, @Query("participant") Long participantId);

    /**
     * One person of the event: its row of table person (404 when there is none).
     */
    @GET("/person/{id}")
    JsonObject getPerson(@Path("id") long id);

    /**
     * Logs in an attendee (linked: no person sent, the account's person answers) or registers one
     * with the person sent: the user with participant id, team, premium and person. 401 for a wrong
     * login, 409 for an e-mail already registered.
     */
    @POST("/user/attendee")
    void userAttendee(@Body User user, @Query("linked") boolean isLinkedToPerson, @Query("source") String source, Callback<User> callback);

    /**
     * Changes persons of that type, each sent with the login of the user who edits it (its own
     * person only): the stored persons. 403 for a wrong login or another's person.
     */
    @PUT("/person/{type}")
    void edit(@Path("type") String type, @Body List<PersonBody> persons, @Query("source") String source, Callback<List<PersonBody>> callback);

    /**
     * Stores the user's bookmarks (rows of table bookmark; one with an _id changes that one): the
     * stored bookmarks, in the same order, each with the backend's _id.
     */
    @POST("/bookmark")
    void sendBookmarks(@Body JsonArray bookmarks, @Query("source") String source, Callback<JsonArray> callback);

    /**
     * Stores a lead of the user's team (a row of table lead; one with an _id changes that one): the
     * stored lead with the backend's _id.
     */
    @POST("/lead")
    void sendLead(@Body JsonObject lead, @Query("source") String source, Callback<JsonObject> callback);

    /**
     * The participant's mails changed after since (seconds; 0 for all), with the people in them:
     * {"time": server time of the answer, "mail": [rows], "rel_person_mail": [rows], "person": [rows]}.
     */
    @GET("/mail")
    JsonObject getMails(@Query("participant") long participantId, @Query("since") long since);

    /**
     * Sends a mail from its from_person to its persons: the stored mail with the backend's _id, in
     * the shape of getMails. 400 with {"message": …} when one of them is no participant.
     */
    @POST("/mail")
    void sendMail(@Body CreateMail mail, @Query("source") String source, Callback<JsonObject> callback);
}
