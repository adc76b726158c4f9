/*
 * Drives the home screen and the online song list, checking which screen each button starts, the
 * offline warning, and how list rows play, switch, stop and share served songs. The list tests
 * start a local server through TestSupport and poll with waitFor, because the list and the player
 * answer from other threads. They stop the server in finally, so a failed assertion still stops
 * it. Rows are read by asking the adapter for a fresh view, so no layout pass is needed.
 */
package com.ixviria.bdaysongwithname;

import static com.ixviria.bdaysongwithname.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixviria.bdaysongwithname.Activity.BD_Activity_List_of_server_song;
import com.ixviria.bdaysongwithname.Activity.BD_Activity_home;
import com.ixviria.bdaysongwithname.Activity.BD_Activity_merge;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class HomeAndServerSongsTest {

    @Before
    public void setUp() {
        // Without a media info provider the shadow players reject every data source, so no song
        // could play.
        TestSupport.knowAllMedia();
    }

    @Test
    public void homeOpensListAndMergeOnlineAndHidesOverlayOnReturn() {
        // The controller is kept so the same home instance can be paused and resumed below.
        ActivityController<BD_Activity_home> controller = Robolectric.buildActivity(BD_Activity_home.class).setup();
        BD_Activity_home home = controller.get();
        home.findViewById(R.id.Next).performClick();
        assertEquals(BD_Activity_List_of_server_song.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Next shows the progress overlay; pausing and resuming, as on return from the list, must
        // hide it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_progressbar_main).getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.rl_progressbar_main).getVisibility());
        // getNextStartedActivity removed the list intent above, so this reads only what merge
        // started.
        home.findViewById(R.id.merge).performClick();
        assertEquals(BD_Activity_merge.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeWarnsOfflineAndOpensNothing() {
        TestSupport.goOffline();
        BD_Activity_home home = Robolectric.setupActivity(BD_Activity_home.class);
        for (int id : new int[]{R.id.Next, R.id.merge}) {
            // The home screen already shows a warning when opened offline. Dismissing the latest
            // dialog first means isShowing below holds only for a dialog this click raised.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            home.findViewById(id).performClick();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(warning.isShowing());
            assertEquals("Internet Connection Required", shadowOf(warning).getTitle());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void listShowsServedTitlesPlaysStopsSwitchesAndShares() throws Exception {
        SongServer server = TestSupport.serveSongs("alpha.mp3", "beta.mp3");
        try {
            BD_Activity_List_of_server_song activity = Robolectric.setupActivity(BD_Activity_List_of_server_song.class);
            ListView list = activity.findViewById(R.id.listview);
            // The list arrives from another thread, so the adapter may be missing or empty at
            // first.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            assertEquals("alpha", title(list, 0));
            assertEquals("beta", title(list, 1));

            // Playing row 1 must hide row 0's share. Tapping the playing row again stops it and
            // hides its share at once, with no wait.
            row(list, 0).findViewById(R.id.btn_play).performClick();
            waitFor(() -> shareShown(list, 0));
            row(list, 1).findViewById(R.id.btn_play).performClick();
            waitFor(() -> shareShown(list, 1) && !shareShown(list, 0));
            row(list, 1).findViewById(R.id.btn_play).performClick();
            assertFalse(shareShown(list, 1));

            row(list, 0).findViewById(R.id.btn_play).performClick();
            waitFor(() -> shareShown(list, 0));
            row(list, 0).findViewById(R.id.share).performClick();
            // A one-element array lets the lambda store the intent it found.
            Intent[] chooser = new Intent[1];
            waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            // The chooser wraps the send intent in EXTRA_INTENT, whose EXTRA_STREAM Uri must read
            // back as alpha.mp3's bytes.
            Uri uri = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertArrayEquals("alpha.mp3".getBytes(), in.readAllBytes());
            }

            // setDataSource for exactly this source now throws, so the tap below takes the failure
            // path: the buffering dialog closes and no row offers share.
            ShadowMediaPlayer.addException(DataSource.toDataSource("http://api.example/beta.mp3"), new IOException("unreachable"));
            row(list, 1).findViewById(R.id.btn_play).performClick();
            Dialog buffering = ShadowDialog.getLatestDialog();
            waitFor(() -> !buffering.isShowing());
            assertFalse(shareShown(list, 0) || shareShown(list, 1));

            row(list, 0).findViewById(R.id.btn_play).performClick();
            waitFor(() -> shareShown(list, 0));
            // With the server stopped, sharing fails and must end in the error toast, starting no
            // chooser.
            server.stop();
            row(list, 0).findViewById(R.id.share).performClick();
            waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void answerWithoutAllDetailsLeavesListEmpty() throws Exception {
        // Every request on loopback port 80 gets status 200 and an empty songs array; the list
        // still gets an adapter, with zero rows.
        HttpServer server = TestSupport.answer(80, 200, "{\"songs\":[]}");
        try {
            BD_Activity_List_of_server_song activity = Robolectric.setupActivity(BD_Activity_List_of_server_song.class);
            ListView list = activity.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }

    /**
     * No convertView is passed, so each call inflates a new row that reflects the adapter's
     * current state.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static boolean shareShown(ListView list, int position) {
        return row(list, position).findViewById(R.id.share).getVisibility() == View.VISIBLE;
    }
}
