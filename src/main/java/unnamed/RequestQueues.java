/*
 * Runs TextRequests over HttpURLConnection. add queues a request on a single worker thread;
 * perform makes the attempts and reads status, body and headers into a RawResponse; deliver then
 * runs on the main looper. There, a 2xx body is decoded with its charset, and any other outcome
 * reaches the failure listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one request queue: runs each request on a worker thread and answers on the main
 * looper.
 */
public class RequestQueues {

    /**
     * Created lazily under the class lock by forContext, which ignores its context argument, so
     * every caller shares this one instance.
     */
    private static RequestQueues queue;
    /**
     * A single thread, so requests run one after another in the order they were added, and a slow
     * retry delays every request queued behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestQueues forContext(Context context) {
        if (queue == null) {
            queue = new RequestQueues();
        }
        return queue;
    }

    public void add(final TextRequest request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final RawResponse response = perform(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, response);
                    }
                });
            }
        });
    }

    /**
     * Tries once, then once per retry while no answer comes, each retry with a longer timeout.
     * Returns null when no attempt got an answer.
     */
    private static RawResponse perform(TextRequest request) {
        RetrySettings retrySettings = request.retrySettings;
        int timeoutMs = retrySettings.timeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setRequestMethod(request.method == 2 ? "POST" : "GET");
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int status = connection.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream, which may be
                // null; a null stream becomes an empty body.
                InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                // Case-insensitive keys let CharsetParser find "Content-Type" in whatever case the
                // server sends it.
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection files the status line under a null key, which is skipped
                    // here.
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                return new RawResponse(status, body == null ? new byte[0] : ServiceHandler.readAll(body), headers);
            } catch (IOException e) {
                if (attempt >= retrySettings.maxRetries) {
                    return null;
                }
                // With a multiplier of 1, each retry doubles the timeout: the defaults give 2500
                // ms and then 5000 ms, and 100 ms with two retries gives attempts of 100, 200 and
                // 400 ms.
                timeoutMs += (int) (timeoutMs * retrySettings.backoffMultiplier);
            }
        }
    }

    private static void deliver(TextRequest request, RawResponse response) {
        if (response == null) {
            request.failureListener.onFailure(new RequestFailure(null));
        } else if (response.status < 200 || response.status > 299) {
            request.failureListener.onFailure(new ServerFailure(response));
        } else {
            try {
                request.resultListener.onResult(new String(response.body, CharsetParser.parseCharset(response.headers)));
            } catch (UnsupportedEncodingException e) {
                // A charset name that Java cannot decode gives a plain RequestFailure, which still
                // carries the response.
                request.failureListener.onFailure(new RequestFailure(response));
            }
        }
    }
}
