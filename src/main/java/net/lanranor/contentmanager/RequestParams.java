package net.lanranor.contentmanager;

/**
 * A request to the backend with what its callback needs to report the outcome.
 */
public class RequestParams {

    public final RalfRequest request;
    /**
     * True for a sync the app runs on its own, false for a request the user waits for.
     */
    public final boolean isSync;
    public String eventSlug;
    /**
     * The app platform, sent with the requests that create or change data.
     */
    public String source = "android";

    public RequestParams(RalfRequest request, boolean isSync) {
        this.request = request;
        this.isSync = isSync;
    }
}
