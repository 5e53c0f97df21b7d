package result;

/**
 * The answer to a push of user data: the HTTP status and the body the collector returned.
 */
public class PushResult {
    public final int status;
    public final String body;

    public PushResult(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
