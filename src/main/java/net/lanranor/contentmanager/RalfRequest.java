package net.lanranor.contentmanager;

import com.google.gson.JsonObject;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The calls the app makes to its event's backend; the client is made by RestManager for the
 * address of one event (RestManager.getEventUrl).
 */
public interface RalfRequest {

    /**
     * The rows of one content table changed after since (seconds; 0 for all):
     * {"time": server time of the answer, "rows": [{column: value, …, "active": 0 or 1}]}.
     */
    @GET("/content/{table}")
    JsonObject getContent(@Path("table") String table, @Query("since") long since);

    /**
     * One person of the event: its row of table person (404 when there is none).
     */
    @GET("/person/{id}")
    JsonObject getPerson(@Path("id") long id);
}
