/*
 * Robolectric tests for the find, download, play, creation and rating screens, and for the request
 * queue. Network tests run against local servers, and background work is awaited by polling a
 * condition with waitFor. The screens are driven by clicking their views, and the results are
 * checked through the started intents, toasts, dialogs and result codes that Robolectric's shadows
 * record.
 */
package com.ixviria.bdaysongwithname;

import static com.ixviria.bdaysongwithname.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixviria.bdaysongwithname.Activity.BD_CreationActivity;
import com.ixviria.bdaysongwithname.Activity.BD_FindDownloadActivity_2;
import com.ixviria.bdaysongwithname.Activity.BD_GenericFileProvider;
import com.ixviria.bdaysongwithname.Activity.BD_Play_Activity;
import com.ixviria.bdaysongwithname.Activity.BD_Play_Screenview;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import songserver.SongServer;
import unnamed.PromptDialog;
import unnamed.RequestFailure;
import unnamed.RequestQueues;
import unnamed.RetrySettings;
import unnamed.ServerFailure;
import unnamed.TextRequest;

@RunWith(RobolectricTestRunner.class)
public class FindAndPlayTest {

    /**
     * The folder where the player saves downloads and that the creations list reads.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");

    @Before
    public void setUp() {
        TestSupport.knowAllMedia();
    }

    @Test
    public void foundNameOpensPlayerWithCapitalisedSongUrlAndUnknownNameGivesToast() throws Exception {
        // The typed "jOHN" is expected to come out capitalised, as "John", in the song URL that
        // the find screen stores.
        SongServer server = TestSupport.serveSongs("john.mp3");
        try {
            BD_FindDownloadActivity_2 find = findName("jOHN");
            Intent[] player = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
            // array for the asserts that follow.
            waitFor(() -> (player[0] = shadowOf(find).getNextStartedActivity()) != null);
            assertEquals(BD_Play_Activity.class.getName(), player[0].getComponent().getClassName());
            assertEquals("https://s3-us-west-2.amazonaws.com/1hbcf/John.mp3", BD_FindDownloadActivity_2.songUrl);
            assertTrue(find.isFinishing());

            // A name with no served song must show the validation toast and start nothing.
            BD_FindDownloadActivity_2 unknown = findName("Zed");
            waitFor(() -> "Please Enter Valid Name".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(unknown).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyNameAndOfflineGiveToasts() {
        // Whitespace alone counts as an empty name.
        findName("   ");
        assertEquals("Please Type First Name !", ShadowToast.getTextOfLatestToast());
        // Offline is set after the empty-name check, so the second toast comes from the network
        // check with a valid name.
        TestSupport.goOffline();
        findName("John");
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerDownloadsServedSongAndShowsPath() throws Exception {
        SongServer server = TestSupport.serveSongs("John.mp3");
        try {
            // The static URL is set before setup, so the player reads it when created.
            BD_FindDownloadActivity_2.songUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/John.mp3";
            BD_Play_Activity play = Robolectric.setupActivity(BD_Play_Activity.class);
            // Waits for a dialog that holds the path view, which only the success case shows, as
            // the last assertion checks.
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.pathofsong) != null);
            // The saved file is named with a leading underscore and holds the served bytes.
            File saved = new File(appFolder, "_John.mp3");
            assertArrayEquals("John.mp3".getBytes(), Files.readAllBytes(saved.toPath()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(saved.getPath(), ((TextView) dialog.findViewById(R.id.pathofsong)).getText().toString());
            MediaPlayer player = ReflectionHelpers.getField(play, "mediaPlayer");
            // EMULATE makes calls made in a wrong state behave as on a device, instead of throwing
            // in the test.
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            play.findViewById(R.id.play).performClick();
            play.findViewById(R.id.btn_Share_ViewAudio).performClick();
            // After play, share and play again, the player is expected to be playing.
            play.findViewById(R.id.play).performClick();
            assertTrue(player.isPlaying());
            // The share goes through a chooser, so the stream URI sits inside the chooser's
            // wrapped EXTRA_INTENT.
            Uri shared = shadowOf(play).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = play.getContentResolver().openInputStream(shared)) {
                assertArrayEquals("John.mp3".getBytes(), in.readAllBytes());
            }
            // OK on the path dialog is expected to open the creations list.
            dialog.findViewById(R.id.ok).performClick();
            assertEquals(BD_CreationActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

            BD_FindDownloadActivity_2.songUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/Nobody.mp3";
            Robolectric.setupActivity(BD_Play_Activity.class);
            // A URL that the server does not serve ends in the error toast.
            waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.pathofsong));
        } finally {
            server.stop();
        }
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThere() {
        // 75 s is 1 min 15 s. 3725 s is 1 h 2 min 5 s, with the hour shown only when non-zero.
        // 36000 s is 10 h.
        assertEquals("01:15", BD_Play_Activity.formatTime(75));
        assertEquals("01:02:05", BD_Play_Activity.formatTime(3725));
        assertEquals("10:00:00", BD_Play_Activity.formatTime(36000));
    }

    @Test
    public void creationsOpenPlayerFromList() throws Exception {
        appFolder.mkdirs();
        // One byte is enough: the list shows only names, so row 0 is this file.
        Files.write(new File(appFolder, "song.m4a").toPath(), new byte[]{1});
        BD_CreationActivity creations = Robolectric.setupActivity(BD_CreationActivity.class);
        ((ListView) creations.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent player = shadowOf(creations).getNextStartedActivity();
        assertEquals(BD_Play_Screenview.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(appFolder, "song.m4a").getAbsolutePath(), player.getStringExtra("audiopath"));
        assertTrue(player.getBooleanExtra("fromList", false));
    }

    @Test
    public void createdSongPlaysPausesAndBackReturnsOk() {
        // The path does not exist; the screen is exercised only through its controls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BD_Play_Screenview.class)
                .putExtra("audiopath", "/song.m4a").putExtra("fromList", true);
        BD_Play_Screenview screen = Robolectric.buildActivity(BD_Play_Screenview.class, intent).setup().get();
        // Opening a created song shows the rating prompt at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivScreen).getVisibility());
        // The play button hides the still image and starts the video view, and a second click
        // pauses it.
        screen.findViewById(R.id.btn_PlayVideo_ViewVideo).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ivScreen).getVisibility());
        assertTrue(((VideoView) screen.findViewById(R.id.vvScreen)).isPlaying());
        screen.findViewById(R.id.btn_PlayVideo_ViewVideo).performClick();
        assertFalse(((VideoView) screen.findViewById(R.id.vvScreen)).isPlaying());
        screen.findViewById(R.id.btn_Share_ViewAudio).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // A provider registered under the "media" authority, with an insert that returns null,
        // makes the second share start nothing.
        ShadowContentResolver.registerProviderInternal("media", new BD_GenericFileProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
        });
        screen.findViewById(R.id.btn_Share_ViewAudio).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Back is expected to set RESULT_OK and finish.
        screen.findViewById(R.id.btn_Back_ViewVideo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingUnderThresholdHandsFeedbackOnAndAtThresholdCloses() {
        String[] submitted = new String[1];
        PromptDialog low = prompt(submitted);
        ViewGroup form = (ViewGroup) low.findViewById(android.R.id.content);
        // The content frame's first child is the dialog's LinearLayout, whose children are the
        // rating bar, the field and the button, in that order.
        form = (ViewGroup) form.getChildAt(0);
        ((RatingBar) form.getChildAt(0)).setRating(2);
        // Rating 2 is below the threshold of 3 set in prompt, so the dialog stays and the form
        // shows.
        assertTrue(low.isShowing());
        ((EditText) form.getChildAt(1)).setText("more songs");
        form.getChildAt(2).performClick();
        assertEquals("more songs", submitted[0]);
        assertFalse(low.isShowing());

        PromptDialog high = prompt(submitted);
        form = (ViewGroup) ((ViewGroup) high.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, form.getChildAt(1).getVisibility());
        ((RatingBar) form.getChildAt(0)).setRating(3);
        // Rating 3 equals the threshold and so is not below it, which closes the dialog.
        assertFalse(high.isShowing());
    }

    @Test
    public void serverErrorReachesFailureListenerWithBody() throws Exception {
        // The server set up here is expected to answer 500 with this JSON body, which must reach
        // the failure unchanged.
        HttpServer server = TestSupport.answer(0, 500, "{\"error\":\"down\"}");
        try {
            RequestFailure[] failure = new RequestFailure[1];
            // No result listener is passed, because a 500 must reach only the failure listener.
            RequestQueues.forContext(RuntimeEnvironment.getApplication()).add(new TextRequest(1,
                    "http://localhost:" + server.getAddress().getPort() + "/", null, f -> failure[0] = f));
            waitFor(() -> failure[0] != null);
            assertTrue(failure[0] instanceof ServerFailure);
            assertEquals(500, failure[0].response.status);
            assertEquals("{\"error\":\"down\"}", new String(failure[0].response.body));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void silentServerIsRetriedWithGrowingTimeoutsThenFails() throws Exception {
        // The socket listens but never accepts or answers, so each connection is made and then
        // every read times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            RequestFailure[] failure = new RequestFailure[1];
            TextRequest request = new TextRequest(1, "http://localhost:" + silent.getLocalPort() + "/", null,
                    f -> failure[0] = f);
            // 100 ms, two retries and a multiplier of 1 give attempts of 100, 200 and 400 ms,
            // hence at least 700 ms before the failure.
            request.setRetrySettings(new RetrySettings(100, 2, 1f));
            long start = System.currentTimeMillis();
            RequestQueues.forContext(RuntimeEnvironment.getApplication()).add(request);
            waitFor(() -> failure[0] != null);
            assertTrue(System.currentTimeMillis() - start >= 100 + 200 + 400);
            assertFalse(failure[0] instanceof ServerFailure);
            // No answer at all gives a plain RequestFailure with a null response.
            assertNull(failure[0].response);
        }
    }

    /**
     * Types the name into a fresh find screen and taps its find button.
     */
    private static BD_FindDownloadActivity_2 findName(String name) {
        BD_FindDownloadActivity_2 find = Robolectric.setupActivity(BD_FindDownloadActivity_2.class);
        ((EditText) find.findViewById(R.id.editText)).setText(name);
        find.findViewById(R.id.button).performClick();
        return find;
    }

    private static PromptDialog prompt(String[] submitted) {
        // With a threshold of 3, ratings 1 and 2 open the form, and 3 and above close the dialog.
        PromptDialog dialog = new PromptDialog.Builder(RuntimeEnvironment.getApplication()).setThreshold(3.0f)
                .setColor(R.color.colorPrimary).setListener(text -> submitted[0] = text).build();
        dialog.show();
        return dialog;
    }
}
