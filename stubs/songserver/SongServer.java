// Stand-in for the song and name servers that the app calls (api.example, www.1happybirthday.com,
// s3-us-west-2.amazonaws.com): serves a folder of song files on this machine, HTTP on port 80 and
// HTTPS on port 443. The hosts reach it through stubs/hosts (-Djdk.net.hosts.file); HTTPS uses the
// JVM's default key store (-Djavax.net.ssl.keyStore).
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Both servers share this one handler on context "/", so a request on either port takes the same
 * route through handle.
 */
public class SongServer implements HttpHandler {

    private final File folder;
    private final HttpServer http;
    private final HttpsServer https;

    public SongServer(File folder) throws Exception {
        this.folder = folder;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Backlog 0 asks for the system default, and a port already in use makes the constructor
        // throw.
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        // getDefault reads the javax.net.ssl properties once, when first called, so they must be
        // set before this runs.
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/", this);
        https.createContext("/", this);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * /service/get_happy_birthday_songs lists the folder; /play_song.php?name/NAME/ answers 200
     * when NAME.mp3 is there; any other path serves the file named by its last segment.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/service/get_happy_birthday_songs")) {
            StringBuilder json = new StringBuilder("{\"AllDetails\":[");
            for (String name : folder.list()) {
                // Drops only the last extension: "Happy.Birthday.mp3" gives "Happy.Birthday", and
                // a name without a dot stays whole.
                String title = name.replaceFirst("\\.[^.]*$", "");
                // URLEncoder writes spaces as "+", so they become %20: "My Song.mp3" gives
                // ".../My%20Song.mp3", which getPath decodes back when the last branch serves it.
                String url = "http://api.example/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                        .append("{\"name\":").append(quote(title)).append(",\"url\":").append(quote(url)).append("}");
            }
            send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/play_song.php")) {
            // A query of "name/Anna/" gives "Anna"; with no query, String.valueOf yields "null",
            // so "null.mp3" is looked up.
            String name = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll("^name/|/$", "");
            // The match ignores case, and the reply echoes the requested name rather than the
            // file's.
            if (find(name + ".mp3") != null) {
                send(exchange, 200, ("{\"name\":" + quote(name) + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "{\"error\":\"Name not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            // "/songs/Anna.mp3" looks up "Anna.mp3"; a path ending in "/" looks up an empty name
            // and gets 404.
            File file = find(path.substring(path.lastIndexOf('/') + 1));
            if (file != null) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    /** The folder's file of that name, in any case, or null. */
    private File find(String name) {
        // listFiles, like list above, gives null when the folder is not a directory, which throws
        // NullPointerException here.
        for (File file : folder.listFiles()) {
            if (file.getName().equalsIgnoreCase(name)) {
                return file;
            }
        }
        return null;
    }

    private static String quote(String text) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked body;
        // closing the stream ends the exchange.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        // args[0] must name the folder; the servers keep running on their own threads after main
        // returns.
        new SongServer(new File(args[0]));
        System.out.println("Song server on ports 80 and 443, serving " + args[0]);
    }
}
