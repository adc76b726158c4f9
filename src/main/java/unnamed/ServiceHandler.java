/*
 * Blocking HTTP helper. makeServiceCall makes one request on the calling thread and decodes the
 * body as UTF-8. readAll drains a stream, both for it and for RequestQueues.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceHandler {

    /**
     * Method 1 is GET and 2 is POST. Returns the answer's body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == 2 ? "POST" : "GET");
            // getInputStream throws for error statuses, so those calls also return null.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The stream is closed here, so callers hand over ownership of it.
        in.close();
        return out.toByteArray();
    }
}
