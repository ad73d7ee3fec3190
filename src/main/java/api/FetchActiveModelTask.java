package api;

/**
 * A GET of a model's active version: a TrackEventsTask given a request without a body.
 */
public class FetchActiveModelTask extends TrackEventsTask {
    public FetchActiveModelTask(Session session, ResponseHandler handler) {
        super(session, handler);
    }
}
