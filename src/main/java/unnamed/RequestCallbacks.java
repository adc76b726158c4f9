/*
 * Callbacks that RequestQueues calls on the main looper, with the decoded text or a failure.
 */
package unnamed;

public class RequestCallbacks {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public interface FailureListener {
        void onFailure(RequestFailure failure);
    }
}
