/*
 * Downloads a song from a URL kept by another activity, saves it to external storage, then plays
 * it with a seek bar, play/pause and share controls. onCreate starts one DownloadTask. Its
 * background step writes the file and sets folderPath and fileName, and its UI-thread completion
 * uses them to prepare the MediaPlayer and show a dialog with the saved path. While the activity
 * is resumed, a Handler-posted runnable polls the player every 100 ms to keep the seek bar and
 * time labels in step. The player created in onCreate is shared by every control and released in
 * onDestroy.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.bdaysongwithname.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ContentUriHelper;

public class BD_Play_Activity extends BaseActivity {
    /**
     * Set by downloadFile on the background thread and read afterwards on the UI thread. Joined,
     * they give the full path used for preparing, sharing and the dialog, so they are null until a
     * download has reached that point.
     */
    public String folderPath;
    public String fileName;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView pathView;
    private Button playButton;
    private Button pauseButton;
    private LinearLayout shareLayout;
    /**
     * Playback position in milliseconds, recorded by onPause and onStop just before the player is
     * paused.
     */
    int savedPosition = 0;

    private ProgressDialog progressDialog;
    Handler handler;
    Runnable progressRunnable;
    /**
     * Whole seconds from the last progress tick; being static, they are shared by every instance
     * of this activity.
     */
    static int currentSecond;
    static int durationSecond;
    AdView adView;


    // Formats a duration in seconds as mm:ss, prefixed by the hours when non-zero.
    public static String formatTime(long seconds) {
        // Worked example for 3725 seconds: hour 1, minute 62 - 60 = 2, second 3725 - 3600 - 120 =
        // 5, giving "01:02:05"; 59 seconds gives "00:59". Hours of 100 or more are appended
        // without padding.
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds / 60 - hour * 60);
        int second = (int) (seconds - hour * 3600 - minute * 60);

        StringBuilder builder = new StringBuilder();
        if (hour != 0) {

            if (hour < 10) {
                builder.append("0" + hour + ":");
            } else {
                builder.append(hour + ":");
            }
        }

        builder.append((minute < 10 ? "0" : "") + minute + ":");

        if (second < 10) {
            builder.append("0" + second);
        } else {
            builder.append(second);
        }
        return builder.toString();
    }

    private void startDownload() {
        // Reads a static field of BD_FindDownloadActivity_2, so it must be set before this
        // activity is created.
        String url = BD_FindDownloadActivity_2.songUrl;
        hasNavigated = false;
        new DownloadTask().execute(url);

    }


    private static int dialogDelay = 2 * 1000;
    boolean hasNavigated = false;

    /**
     * Shows the saved path. OK dismisses the dialog and, only on the first press while
     * hasNavigated is false, opens BD_CreationActivity and finishes this activity.
     */
    private void showDownloadedDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.thankudialog1);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Log.e("file nu name", folderPath + fileName);
        pathView = dialog.findViewById(R.id.pathofsong);
        pathView.setText(folderPath + fileName);

        LinearLayout ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!hasNavigated) {
                    startActivity(new Intent(BD_Play_Activity.this, BD_CreationActivity.class));
                    finish();
                    hasNavigated = true;
                }
            }
        });

        dialog.show();
    }

    public void prepareMediaPlayer() {
        try {
            // prepare() is synchronous, so it runs on the UI thread after the file is complete.
            // The seek bar counts whole seconds, e.g. 95,400 ms gives a max of 95. Any IOException
            // is shown as a toast, and the seek bar stays disabled.
            mediaPlayer.setDataSource(folderPath + fileName);
            mediaPlayer.prepare();
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            seekBar.setProgress(0);
            currentTimeView.setText(formatTime(0));
            seekBar.setEnabled(true);
        } catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(BD_Play_Activity.this, "" + e, Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onBackPressed() {
        if (!mediaPlayer.equals(null)) {
            // stop then reset returns the player to its idle state before the activity finishes.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_);
        mediaPlayer = new MediaPlayer();
        // The stream type has to be set before a data source is given to the player.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The interstitial is loaded elsewhere by the splash screen; it is shown here only if it
        // has finished loading.
        if (BD_SplashActivity.interstitialAd != null && BD_SplashActivity.interstitialAd.isAdLoaded()) {
            BD_SplashActivity.interstitialAd.show();
        }
        LinearLayout adContainer = findViewById(R.id.fb_banner_one);
        adView = new AdView(getApplicationContext(), getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(adView);
        adView.loadAd();

        // The guard keeps the download to a single start for this instance. startDownload clears
        // the flag again, so that the dialog's OK can still navigate once.
        if (!hasNavigated) {
            hasNavigated = true;
            startDownload();
        }
        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.pause);
        seekBar = findViewById(R.id.sbVideo);
        currentTimeView = findViewById(R.id.txtCurrent);
        totalTimeView = findViewById(R.id.txtTotal);
        // Max stays 0 until prepareMediaPlayer sets it from the downloaded file's duration.
        seekBar.setProgress(0);
        seekBar.setMax(0);

        shareLayout = findViewById(R.id.btn_Share_ViewAudio);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused, not stopped: a stopped player would need preparing again before play.
                mediaPlayer.pause();
                // Wraps the saved file in a content URI under this provider authority. The
                // read-permission flag lets the receiving app open it.
                Uri songUri = ContentUriHelper.getUriForFile(
                        BD_Play_Activity.this,
                        "com.ixviria.bdaysongwithname.provider",
                        new File(folderPath + fileName));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, songUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "share audio file"));
            }});

        handler = new Handler();
        // Updates the seek bar and time labels every 100 ms and rewinds at the end.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {

                    // Integer division truncates to whole seconds, matching the seek bar's unit.
                    currentSecond = mediaPlayer.getCurrentPosition() / 1000;
                    durationSecond = mediaPlayer.getDuration() / 1000;
                    Log.i("message", "" + currentSecond);

                    seekBar.setProgress(currentSecond);
                    currentTimeView.setText(formatTime(currentSecond));
                    totalTimeView.setText(formatTime(durationSecond));

                    // The end is detected in whole seconds. With a 95,400 ms track it rewinds once
                    // the position reaches 95,000 ms, so up to a second of audio can be cut.
                    if (currentSecond == mediaPlayer.getDuration() / 1000) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.i_play);
                        seekBar.setProgress(0);
                    }
                }
                // Reposts itself, so polling continues until onPause or onStop removes the
                // callback.
                handler.postDelayed(progressRunnable, 100);

            }
        };
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                if (mediaPlayer != null && fromUser) {
                    // Progress is in seconds, so it is scaled to the milliseconds seekTo expects;
                    // only user drags seek, not updates from the runnable.
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows the action it offers next: the pause icon while playing, the
                // play icon while paused.
                if (mediaPlayer.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.i_play);
                    mediaPlayer.pause();
                } else {
                    playButton.setBackgroundResource(R.drawable.i_pause);
                    mediaPlayer.start();
                }
            }
        });

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BD_Play_Activity.this, BD_CreationActivity.class));
                finish();
            }
        });

        findViewById(R.id.btn_Back_ViewVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * For id 0, builds a horizontal, non-cancelable progress dialog in the outer progressDialog
     * field; any other id yields null. It is separate from the dialog DownloadTask uses.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file..");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }


    /**
     * Downloads on a background thread and publishes the percentage as a string. When it succeeds,
     * the player is prepared on the UI thread.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * The task's own dialog; it shadows the activity field of the same name.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... f_url) {
            return downloadFile(f_url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BD_Play_Activity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(String... progress) {
            // Parses the percentage string published by downloadFile.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            onDownloaded(message);
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed before the player is prepared; a
         * failed download only shows its message.
         */
        protected void onDownloaded(String message) {
            progressDialog.dismiss();
            // Failure is recognised by matching the exact string downloadFile returns, so both
            // literals must stay identical.
            if (message.equals("Something went wrong")) {
                Toast.makeText(BD_Play_Activity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            prepareMediaPlayer();
            // Labels are refreshed from the freshly prepared player before the progress runnable's
            // next tick.
            currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition() / 1000));
            totalTimeView.setText(formatTime(mediaPlayer.getDuration() / 1000));
            showDownloadedDialog();
        }


        // Saves the file from the given URL into the app folder, prefixing its name with "_".
        protected String downloadFile(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();
                // url.openStream opens a second connection; the first one is used only to read the
                // content length.
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                String currentDateandTime = sdf.format(new Date());
                // Takes the text after the last '/', e.g. ".../songs/happy.mp3" becomes
                // "happy.mp3", then "_happy.mp3".
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                fileName = "_" + fileName;

                // The folder sits under the external storage root; mkdirs also creates any missing
                // parents.
                folderPath = Environment.getExternalStorageDirectory() + File.separator + "B'daySongwithName/";
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(folderPath + fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow for large files; e.g.
                    // 512,000 of 1,024,000 bytes publishes "50".
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    Log.d("BD_Play_Activity", "Progress: " + (int) ((total * 100) / fileLength));
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // This message is only passed to onDownloaded; any exception above falls through
                // to the failure string instead.
                return "Downloaded at: " + folderPath + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return "Something went wrong";

        }
    }

    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressRunnable);
        playButton.setBackgroundResource(R.drawable.i_play);
        // The position is read before pausing so that it matches what was heard.
        savedPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
    }

    public void onResume() {
        super.onResume();
        playButton.setBackgroundResource(R.drawable.i_play);
        if (savedPosition != 0) {

        } else {
            mediaPlayer.seekTo(savedPosition);
            seekBar.setProgress(savedPosition / 1000);
        }
        // Restarts the polling loop that onPause and onStop remove.
        handler.postDelayed(progressRunnable, 100);
    }

    public void onStop() {
        super.onStop();
        handler.removeCallbacks(progressRunnable);
        playButton.setBackgroundResource(R.drawable.i_play);
        savedPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is unusable after release, so nothing may touch it from here on.
        mediaPlayer.release();
        adView.destroy();
    }

}
