/*
 * Fixed retry values that a TextRequest carries and that RequestQueues reads once per request.
 */
package unnamed;

/**
 * Each attempt's timeout, how many retries follow a first attempt that got no answer, and the
 * share of the last timeout that each retry adds to it.
 */
public class RetrySettings {

    final int timeoutMs;
    final int maxRetries;
    /**
     * For example, 0.5 turns a 1000 ms timeout into 1500 ms for the next retry, and 0 keeps every
     * timeout the same.
     */
    final float backoffMultiplier;

    public RetrySettings(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
