/*
 * Records a spoken name and splices it into a bundled birthday song. The Record button toggles on
 * whether a recorder exists: the first tap starts recording into the scratch folder, and the
 * second stops it, builds the song from the pair chosen by the "position" preference, saves the
 * song's name in the "file" preferences, opens the play screen and finishes with RESULT_OK. The
 * recorder field is the state the two taps share, and a stop always releases and clears it.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixviria.bdaysongwithname.R;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BaseActivity;

/**
 * Started with data "record". Record takes the name from the microphone; Stop makes the song:
 * half 1 of the chosen song, the recording and half 2, appended into one file in the app folder.
 */
public class BD_RingdroidEditActivity extends BaseActivity {

    /**
     * The halves of the four bundled songs, in the song list's order; the "position" preference
     * picks the pair.
     */
    int[] firstSongRes = new int[]{R.raw.happy1, R.raw.happpy_bday1, R.raw.girl_wish1, R.raw.remix1};
    /**
     * Index i here pairs with index i of firstSongRes, so both arrays must keep the same length
     * and order.
     */
    int[] secondSongRes = new int[]{R.raw.happy2, R.raw.happpy_bday2, R.raw.girl_wish2, R.raw.remix2};
    Button recordButton;
    /**
     * Null between recordings. A non-null value means a recording is running, which is what the
     * click listener tests.
     */
    MediaRecorder recorder;
    /**
     * Scratch folder for the recording and the copied halves; the finished song is written to the
     * app folder instead.
     */
    File songsFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        songsFolder = new File(Environment.getExternalStorageDirectory(), "Birthdaysongs");
        recordButton = (Button) findViewById(R.id.record);
        recordButton.setOnClickListener(new RecordClickListener());
    }

    class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    }

    /**
     * AAC in MPEG-4 at the halves' sample rate and channel count, so that the three parts append.
     */
    void startRecording() {
        // The recorder cannot create its output file in a folder that does not exist, so the
        // folder is made first; mkdirs does nothing when it already exists.
        songsFolder.mkdirs();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(22050);
            recorder.setAudioChannels(1);
            recorder.setOutputFile(new File(songsFolder, "record.m4a").getPath());
            recorder.prepare();
            recorder.start();
            // The label changes only after start succeeds, so a failed start leaves it as it was.
            recordButton.setText("Stop");
        } catch (IOException | RuntimeException e) {
            recorder.release();
            // Clearing the field makes the next tap try startRecording again, instead of calling
            // stop on a recorder that never started.
            recorder = null;
            Toast.makeText(this, "Recording failed: " + e, Toast.LENGTH_SHORT).show();
        }
    }

    void stopRecording() {
        recordButton.setText("Record");
        try {
            recorder.stop();
            // The song index is stored as a string. With no stored value, the first pair (index 0)
            // is used.
            int position = Integer.parseInt(getSharedPreferences("Login", MODE_PRIVATE).getString("position", "0"));
            File song = makeSong(position);
            SharedPreferences preferences = getSharedPreferences("file", MODE_PRIVATE);
            // The key is "file" plus the "audio" value; for example, audio "2" writes "file2".
            // commit writes synchronously, so the value is stored before this screen finishes.
            preferences.edit().putString("file" + preferences.getString("audio", ""), song.getName()).commit();
            Intent intent = new Intent(this, BD_Play_Screenview.class);
            intent.putExtra("audiopath", song.getAbsolutePath());
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            // Any failure, whether a throwing stop or a failed append, only shows a toast and
            // leaves this screen open for another try.
            Toast.makeText(this, "Could not make the song: " + e, Toast.LENGTH_SHORT).show();
        }
        // Reached on both paths, so the next tap always builds a fresh recorder.
        recorder.release();
        recorder = null;
    }

    /**
     * The file is opened only once the three parts are appended, so a failed append leaves none.
     */
    File makeSong(int position) throws IOException {
        File firstHalf = new File(songsFolder, "0.m4a");
        File secondHalf = new File(songsFolder, "1.m4a");
        // MovieCreator reads from a file path, so each raw half is copied out first.
        // REPLACE_EXISTING lets every run overwrite the previous copies.
        Files.copy(getResources().openRawResource(firstSongRes[position]), firstHalf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(getResources().openRawResource(secondSongRes[position]), secondHalf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only the first track of each file is taken. AppendTrack joins the tracks in array order:
        // first half, recording, second half.
        Track[] parts = new Track[]{
                MovieCreator.build(firstHalf.getPath()).getTracks().get(0),
                MovieCreator.build(new File(songsFolder, "record.m4a").getPath()).getTracks().get(0),
                MovieCreator.build(secondHalf.getPath()).getTracks().get(0)};
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(parts));
        Container container = new DefaultMp4Builder().build(movie);

        File folder = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");
        folder.mkdirs();
        // Each song is named by the second it was made, so the names sort by time.
        File song = new File(folder, new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()) + ".m4a");
        FileOutputStream out = new FileOutputStream(song);
        container.writeContainer(out.getChannel());
        out.close();
        // The tracks are closed only after the container is written, because writing reads their
        // samples.
        for (Track part : parts) {
            part.close();
        }
        return song;
    }
}
