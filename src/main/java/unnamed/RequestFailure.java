/*
 * Base failure passed to a FailureListener. ServerFailure narrows it to error statuses.
 */
package unnamed;

/**
 * A request that got no usable answer; response is null when no answer came at all.
 */
public class RequestFailure {

    public final RawResponse response;

    public RequestFailure(RawResponse response) {
        this.response = response;
    }
}
