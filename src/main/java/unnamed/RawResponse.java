/*
 * Holds one HTTP answer as RequestQueues reads it. The headers keep only the first value of each
 * name.
 */
package unnamed;

import java.util.Map;

/**
 * A server's answer: status, body and headers (header names in any case).
 */
public class RawResponse {

    public final int status;
    public final byte[] body;
    public final Map<String, String> headers;

    public RawResponse(int status, byte[] body, Map<String, String> headers) {
        this.status = status;
        this.body = body;
        this.headers = headers;
    }
}
