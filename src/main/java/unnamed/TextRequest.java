/*
 * Bundles a request's method, URL and two callbacks. Only the retry settings can change after
 * construction.
 */
package unnamed;

/**
 * A request whose answer is text. Method 1 is GET and 2 is POST, as in ServiceHandler.
 */
public class TextRequest {

    final int method;
    final String url;
    final RequestCallbacks.ResultListener<String> resultListener;
    final RequestCallbacks.FailureListener failureListener;
    /**
     * Read by the queue's worker when the request runs; set it before add.
     */
    RetrySettings retrySettings = new RetrySettings(2500, 1, 1f);

    public TextRequest(int method, String url, RequestCallbacks.ResultListener<String> resultListener,
                       RequestCallbacks.FailureListener failureListener) {
        this.method = method;
        this.url = url;
        this.resultListener = resultListener;
        this.failureListener = failureListener;
    }

    /**
     * Replaces the default of 2500 ms with one doubling retry, which gives attempts of 2500 ms and
     * then 5000 ms.
     */
    public void setRetrySettings(RetrySettings retrySettings) {
        this.retrySettings = retrySettings;
    }
}
