/*
 * Helpers shared by the Robolectric tests: a wait loop that drives the main looper, shadow setup
 * for media and the network, and two local HTTP servers. The setup helpers are meant to run before
 * any activity is built, since activities may create players or check the connection while
 * starting.
 */
package com.ixviria.bdaysongwithname;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import songserver.SongServer;

final class TestSupport {

    /** Runs the main looper until the condition holds: the app's tasks answer from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all; a condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs what other threads posted to the main thread; the short sleep gives them
            // time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Robolectric's players know no media until told: every source lasts a second. A device ignores
     * a seek on a player that has no source yet, which BD_Play_Activity's first resume makes; here
     * seeks never complete, so such a seek finds no media to complete on.
     */
    static void knowAllMedia() {
        // The second argument is the preparation delay, zero here, so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // This is set on each player as it is created, since the seek delay belongs to each
        // shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setSeekDelay(-1));
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo then returns null.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The song server stand-in over a new folder of files, each holding its own name's bytes. */
    static SongServer serveSongs(String... names) throws Exception {
        // A new folder on every call, so each server lists only the names given.
        File folder = Files.createTempDirectory("songs").toFile();
        for (String name : names) {
            Files.write(new File(folder, name).toPath(), name.getBytes());
        }
        return new SongServer(folder);
    }

    /** A server on this machine's port that answers every request with that status and body. */
    static HttpServer answer(int port, final int status, final String body) throws IOException {
        // Bound to loopback only; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The length is counted in chars, which equals the byte count only for ASCII
                // bodies like these tests' JSON.
                exchange.sendResponseHeaders(status, body.length());
                exchange.getResponseBody().write(body.getBytes());
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
