/*
 * Covers making a named birthday song: choosing a song from the fixed list, previewing it, the
 * merge screen's record and picker flows, and the editor that joins a song's two halves around a
 * recording into one new file. The tests reach the app through the preference files "file" and
 * "Login" and through two external-storage folders. Expected audio comes from the app's raw
 * resources, and durations are measured with mp4parser, so results are checked by content and
 * length.
 */
package com.ixviria.bdaysongwithname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.ixviria.bdaysongwithname.Activity.BD_Activity_List_of_songs;
import com.ixviria.bdaysongwithname.Activity.BD_Activity_merge;
import com.ixviria.bdaysongwithname.Activity.BD_Play_Screenview;
import com.ixviria.bdaysongwithname.Activity.BD_RingdroidEditActivity;
import com.ixviria.bdaysongwithname.Activity.BD_RingdroidSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class SongMakingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The merge screen writes the chosen song's halves here as 0.m4a and 1.m4a, and the editor
     * takes the recording from record.m4a here.
     */
    private final File songs = new File(Environment.getExternalStorageDirectory(), "Birthdaysongs");
    /**
     * Finished songs land here; tests look at its files to see whether a song was made.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");

    @Before
    public void setUp() {
        TestSupport.knowAllMedia();
    }

    @Test
    public void rowTapStoresChoiceAndOpensEditor() {
        BD_Activity_List_of_songs list = Robolectric.setupActivity(BD_Activity_List_of_songs.class);
        ListView listView = list.findViewById(R.id.listview);
        assertEquals(4, listView.getAdapter().getCount());
        View decor = list.getWindow().getDecorView();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // ListView creates child views only in a layout pass, so the window is measured and laid
        // out at screen size before children are read.
        decor.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        // These match the titles exactly as displayed, including the third title's trailing space.
        String[] titles = {"Happy Birthday Song", "Bar Bar din ye aye", "Happy Birthday to you ", "Remix song of Happy Birthday"};
        assertEquals(4, listView.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) listView.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The fourth row ending within the list's height means all four fit without scrolling.
        assertTrue(listView.getChildAt(3).getBottom() <= listView.getHeight());
        // The row view itself is clicked, so this exercises a click listener set on each row, not
        // the ListView's item click.
        listView.getAdapter().getView(2, null, listView).performClick();
        assertEquals("2", preferences("file").getString("audio", ""));
        assertEquals("2", preferences("Login").getString("position", ""));
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(BD_RingdroidEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("record", editor.getDataString());
    }

    @Test
    public void playButtonPreviewsAndStops() {
        BD_Activity_List_of_songs list = Robolectric.setupActivity(BD_Activity_List_of_songs.class);
        ListView listView = list.findViewById(R.id.listview);
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.btn_play).performClick();
        assertTrue(player(list).isPlaying());
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.btn_play).performClick();
        assertFalse(player(list).isPlaying());
        // Starting row 2 must release this stopped player, putting its shadow in END, and play
        // through another one.
        MediaPlayer stopped = player(list);
        listView.getAdapter().getView(2, null, listView).findViewById(R.id.btn_play).performClick();
        assertTrue(player(list).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void recordNeedsChosenSongThenOpensPickerAndEditor() {
        ActivityController<BD_Activity_merge> controller = Robolectric.buildActivity(BD_Activity_merge.class).setup();
        BD_Activity_merge merge = controller.get();
        // Merge asks for permissions when created; taking that intent off the queue leaves only
        // what the record tap starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(merge).getNextStartedActivity().getAction());
        merge.findViewById(R.id.btn_record).performClick();
        // With no Login/position saved, record only shows this toast.
        assertEquals("Please Choose Birthday Song", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());

        preferences("Login").edit().putString("position", "0").commit();
        // The saved position takes effect only after a resume.
        controller.pause().resume();
        merge.findViewById(R.id.btn_record).performClick();
        // One record tap starts the editor and then the picker.
        assertEquals(BD_RingdroidEditActivity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BD_RingdroidSelectActivity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BD_Activity_merge withStorage = Robolectric.setupActivity(BD_Activity_merge.class);
        // Even with storage granted, merge still requests permissions on creation.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(withStorage).getNextStartedActivity().getAction());
    }

    @Test
    public void resumeCopiesChosenSongHalves() throws Exception {
        // For position 2, creating merge copies the girl_wish1 and girl_wish2 raw files unchanged
        // into 0.m4a and 1.m4a.
        preferences("Login").edit().putString("position", "2").commit();
        Robolectric.setupActivity(BD_Activity_merge.class);
        assertArrayEquals(raw(R.raw.girl_wish1), Files.readAllBytes(new File(songs, "0.m4a").toPath()));
        assertArrayEquals(raw(R.raw.girl_wish2), Files.readAllBytes(new File(songs, "1.m4a").toPath()));
    }

    @Test
    public void editorAppendsHalvesAndRecordingIntoNewSong() throws Exception {
        BD_RingdroidEditActivity editor = startEditorFromSongList(0);
        // Between the two record taps the test writes remix1 where the editor reads the recording,
        // so the joined length is known.
        editor.findViewById(R.id.record).performClick();
        copyRaw(R.raw.remix1, new File(songs, "record.m4a"));
        editor.findViewById(R.id.record).performClick();

        File[] made = appFolder.listFiles();
        assertEquals(1, made.length);
        // The new song must last first half plus recording plus second half, measured from copies
        // of the same raw files. With halves of 4 s and 6 s and a 3 s clip, it must last 13 s,
        // within a millisecond.
        double expected = seconds(copyRaw(R.raw.happy1, File.createTempFile("half", ".m4a")))
                + seconds(new File(songs, "record.m4a"))
                + seconds(copyRaw(R.raw.happy2, File.createTempFile("half", ".m4a")));
        assertEquals(expected, seconds(made[0]), 0.001);
        // The new file's name is stored as file/file2, and its full path is handed to the player
        // screen.
        assertEquals(made[0].getName(), preferences("file").getString("file2", ""));
        Intent player = shadowOf(editor).getNextStartedActivity();
        assertEquals(BD_Play_Screenview.class.getName(), player.getComponent().getClassName());
        assertEquals(made[0].getAbsolutePath(), player.getStringExtra("audiopath"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void failedAppendShowsToastAndMakesNoFile() throws Exception {
        BD_RingdroidEditActivity editor = startEditorFromSongList(1);
        editor.findViewById(R.id.record).performClick();
        Files.write(new File(songs, "record.m4a").toPath(), "not audio".getBytes());
        editor.findViewById(R.id.record).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not make the song"));
        // A missing or an empty app folder both count as no song made, and the editor stays open.
        assertFalse(appFolder.exists() && appFolder.list().length > 0);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void pickerChoiceShowsOnMergeLabel() throws Exception {
        // One finished song gives the picker exactly one row.
        appFolder.mkdirs();
        Files.write(new File(appFolder, "made.m4a").toPath(), new byte[]{1});
        ActivityController<BD_Activity_merge> controller = Robolectric.buildActivity(BD_Activity_merge.class).setup();
        BD_Activity_merge merge = controller.get();
        shadowOf(merge).getNextStartedActivity();
        merge.findViewById(R.id.audio1).performClick();
        Intent pickerIntent = shadowOf(merge).getNextStartedActivity();
        // The picker is built from the intent merge started, so it runs as merge asked.
        BD_RingdroidSelectActivity picker = Robolectric.buildActivity(BD_RingdroidSelectActivity.class, pickerIntent).setup().get();
        ListView files = picker.findViewById(R.id.listview);
        // A null view with position 0 still fires the list's item listener for the first file.
        files.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The label is filled in on merge's resume, as on return from the picker.
        controller.pause().resume();
        assertEquals("made.m4a", ((TextView) merge.findViewById(R.id.audio1)).getText().toString());
    }

    /**
     * Taps a song row and builds the editor from the intent that tap started, so the editor sees
     * the saved choice and the intent data.
     */
    private BD_RingdroidEditActivity startEditorFromSongList(int position) {
        BD_Activity_List_of_songs list = Robolectric.setupActivity(BD_Activity_List_of_songs.class);
        ListView listView = list.findViewById(R.id.listview);
        listView.getAdapter().getView(position, null, listView).performClick();
        return Robolectric.buildActivity(BD_RingdroidEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private SharedPreferences preferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The player is read by reflection from the activity's mediaPlayer field.
     */
    private static MediaPlayer player(BD_Activity_List_of_songs list) {
        return ReflectionHelpers.getField(list, "mediaPlayer");
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /**
     * Creates missing parent folders and replaces any file already at the target.
     */
    private File copyRaw(int id, File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.copy(context.getResources().openRawResource(id), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Track length in seconds is duration units over timescale units per second: 132300 units at a
     * timescale of 44100 gives 3.0.
     */
    private static double seconds(File file) throws Exception {
        Track track = MovieCreator.build(file.getPath()).getTracks().get(0);
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }
}
