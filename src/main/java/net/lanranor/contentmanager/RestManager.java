package net.lanranor.contentmanager;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Makes the backend clients.
 */
public class RestManager {

    /**
     * The address of an event on the backend: base + slug. The base is the system property
     * appgrade.backend.url, by default the event backend's own address.
     */
    public static String getEventUrl(String eventSlug) {
        return System.getProperty("appgrade.backend.url", "https://backend.example/api/v1_1/event/") + eventSlug;
    }

    /**
     * A client of the backend at url, whose requests give up after timeout seconds.
     */
    public static RalfRequest createRalfClient(String url, int timeout) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(timeout, TimeUnit.SECONDS);
        client.setReadTimeout(timeout, TimeUnit.SECONDS);
        client.setWriteTimeout(timeout, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(new OkClient(client))
                .build()
                .create(RalfRequest.class);
    }
}
