/*
 * Plays the media file named by the "audiopath" extra in a VideoView, with a play/pause toggle, a
 * millisecond seek bar and a button that shares a bundled image. A placeholder layout is shown
 * until the first play, is swapped for the video view then, and returns on completion. The seek
 * bar's max is set once the video is prepared. While playing, a Handler runnable advances the bar
 * every 500 ms, and releasing the thumb seeks the video. A rating prompt is shown on every create,
 * and a toast as well unless the "fromList" extra is true.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixviria.bdaysongwithname.R;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.PromptDialog;

public class BD_Play_Screenview extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    VideoView videoView;
    Button playButton;
    Button shareButton;
    LinearLayout imageLayout;
    ImageView backButton;
    TextView titleView;
    SeekBar seekBar;
    String audioPath = "";
    int videoDuration = 0;
    Handler handler = new Handler();
    /**
     * True while the placeholder layout is visible instead of the video view.
     */
    boolean showingImage = true;
    Runnable hideRunnable = new HideRunnable();
    Runnable progressRunnable = new ProgressRunnable();
    boolean fromList = false;
    /**
     * Tracks the toggle's own state rather than asking the VideoView; onCompletion resets it to
     * false.
     */
    boolean playing = false;

    private void showRatingPrompt() {
        // Prompt configured with a threshold of 3.0 and the primary color, built and shown
        // immediately.
        new PromptDialog.Builder(this).setThreshold(3.0f).setColor(R.color.colorPrimary).setListener(new PromptDialog.Builder.OnSubmitListener() {
            @Override
            public void onSubmit(String text) {
            }
        }).build().show();
    }

    private class PlayToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The first play after create or completion swaps the placeholder out for the video
            // view.
            if (showingImage) {
                imageLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                showingImage = false;
            }


            if (playing) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setBackgroundResource(R.drawable.video_play);
            } else {
                // Playback resumes from the seek bar position in milliseconds, so a drag made
                // while paused is honoured.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressRunnable, 500);

                playButton.setBackgroundResource(R.drawable.i_pause);

            }
            playing = !playing;

        }
    }

    private class ShareImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Inserts the bundled banner into MediaStore images on every share, so each share adds
            // a new gallery entry. A refused insert gives no URI, and then nothing is shared.
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null);
            if (imageUri == null) {
                Toast.makeText(getApplicationContext(), "Could not share the image", Toast.LENGTH_SHORT).show();
                return;
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            startActivity(Intent.createChooser(shareIntent, "Share Image using"));
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            // Only removes its own pending posts from the shared handler.
            handler.removeCallbacks(hideRunnable);
        }
    }

    // Moves the seek bar along with playback every 500 ms while the video plays.
    private class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            // While playing, the bar follows the position and the loop reposts itself. Otherwise
            // the bar is set to the full duration and the loop ends.
            if (videoView.isPlaying()) {
                seekBar.setProgress(videoView.getCurrentPosition());

                handler.postDelayed(progressRunnable, 500);
            } else {
                seekBar.setProgress(videoDuration);
                handler.removeCallbacks(progressRunnable);

            }

        }
    }

    private void bindViews() {

        videoView = (VideoView) findViewById(R.id.vvScreen);
        imageLayout = (LinearLayout) findViewById(R.id.ivScreen);
        shareButton = (Button) findViewById(R.id.btn_Share_ViewAudio);
        shareButton.setOnClickListener(new ShareImageClickListener());

        backButton = (ImageView) findViewById(R.id.btn_Back_ViewVideo);
        backButton.setOnClickListener(new BackClickListener());

        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = (Button) findViewById(R.id.btn_PlayVideo_ViewVideo);
        playButton.setOnClickListener(new PlayToggleClickListener());

        titleView = (TextView) findViewById(R.id.tvVideoTitle);


        // new File needs a non-null path, so the "audiopath" extra must be present. The title
        // shows the full path only if the file exists.
        File sourceFile = new File(audioPath);
        if (sourceFile.exists()) {
            titleView.setText(sourceFile.toString());
        } else {
            titleView.setText("");
        }


    }

    @Override
    @SuppressLint({"NewApi", "DefaultLocale"})
    @TargetApi(9)
    public void onBackPressed() {
        // Reports RESULT_OK to the caller whenever the screen is left this way.
        setResult(Activity.RESULT_OK);
        finish();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display on during playback; onDestroy clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play__screenview);
        Intent intent = getIntent();
        audioPath = intent.getStringExtra("audiopath");

        this.fromList = intent.getBooleanExtra("fromList",
                false);

        if (!fromList) {
            Toast.makeText(getApplicationContext(), "Your song has been created\nCheck your application folder", Toast.LENGTH_LONG).show();
        }

        // Must run before videoView is used below, since it assigns all view fields.
        bindViews();
        showRatingPrompt();
        showingImage = true;
        videoView.setVideoPath(audioPath);
        seekBar.setProgress(0);
        videoView.setOnErrorListener(new OnVideoErrorListener());
        videoView.setOnPreparedListener(new OnVideoPreparedListener());
        videoView.setOnCompletionListener(new OnVideoCompletionListener());

    }

    class OnVideoErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(),
                    "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            return true;
        }

    }

    class OnVideoCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            playButton.setBackgroundResource(R.drawable.video_play);
            seekBar.setProgress(0);
            handler.removeCallbacks(progressRunnable);
            playing = false;
            imageLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            showingImage = true;
        }

    }

    class OnVideoPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Duration is in milliseconds, the same unit as getCurrentPosition and seekTo, so the
            // bar needs no scaling.
            videoDuration = videoView.getDuration();
            seekBar.setMax(videoDuration);
        }

    }


    // CUSTOM SEEK BAR CHANGE LISTENER - START.
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the thumb is released, not during the drag.
        videoView.seekTo(seekBar.getProgress());

    }

    @SuppressLint("NewApi")
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoView.isActivated()) {
            videoView.suspend();
            videoView.destroyDrawingCache();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
