/*
 * RequestQueues uses this for non-2xx statuses, so a listener can tell an error answer from no
 * answer at all.
 */
package unnamed;

/**
 * The server answered with an error status.
 */
public class ServerFailure extends RequestFailure {

    public ServerFailure(RawResponse response) {
        super(response);
    }
}
