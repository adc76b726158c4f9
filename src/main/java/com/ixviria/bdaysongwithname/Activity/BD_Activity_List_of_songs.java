/*
 * Plays bundled birthday songs from raw resources and opens an editor screen for a chosen song.
 * loadSongs makes one Song per entry of songTitles, and a row's position indexes rawIdsSetOne, so
 * both arrays must stay in the same order. The play button calls playSong, which replaces the
 * mediaPlayer field with a new player, and playingPosition tells getView which row to draw as
 * playing. Tapping a row stops playback, stores the row position and an "audio" flag in shared
 * preferences, and launches the editor by class name.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviria.bdaysongwithname.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.NetworkChecker;
import unnamed.Song;

public class BD_Activity_List_of_songs extends BaseActivity {

    ArrayList<Song> songs = new ArrayList<Song>();
    private ListView listView;
    NetworkChecker internetChecker;
    ImageView backButton;
    RelativeLayout progressLayout;
    SongListAdapter adapter = null;
    private MediaPlayer mediaPlayer;
    int playingPosition;
    /**
     * Indexed by list position in playSong; entry i must be the recording for songTitles[i].
     */
    int[] rawIdsSetOne = new int[]{R.raw.happy1, R.raw.happpy_bday1, R.raw.girl_wish1,R.raw.remix1};
    int[] rawIdsSetTwo = new int[]{R.raw.happy2, R.raw.happpy_bday2, R.raw.girl_wish2,R.raw.remix2};
    /**
     * One list row per entry, in this order.
     */
    String[] songTitles = new String[]{"Happy Birthday Song", "Bar Bar din ye aye", "Happy Birthday to you ","Remix song of Happy Birthday"};
    AdView adView;

    /**
     * MediaPlayer.create returns an already prepared player, so start can follow directly. The
     * previous player is released and the field then points at the new instance.
     */
    public void playSong(int position) {
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, rawIdsSetOne[position]);
        mediaPlayer.start();
        // Each player built here needs its own completion listener, because the replaced player's
        // listener does not carry over.
        mediaPlayer.setOnCompletionListener(new PlaybackCompleteListener());
    }

    /**
     * Once playback ends isPlaying is false, so the redraw gives every row the layout's default
     * icon and title color.
     */
    class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has no action; the OK button just closes the dialog.
     */
    class InternetDialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Only warns; the list is still loaded and the bundled songs can still be played offline.
     */
    void checkInternet() {
        internetChecker = new NetworkChecker(getApplicationContext());
        if (!internetChecker.isConnected()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
            alertDialog.setTitle("Internet Connection Required");
            alertDialog
                    .setMessage("Please connect to working Internet connection");
            alertDialog.setPositiveButton("Ok", new InternetDialogOkListener());

            alertDialog.show();
        }

    }

    void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        TextView lblTv = (TextView) findViewById(R.id.tvlbl);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        lblTv.startAnimation(animation);
    }

    void loadSongs() {
        for (String title : songTitles) {
            Song song = new Song();
            song.setName(title);
            songs.add(song);
        }
        // The adapter copies songs at this point, so all titles must be added before it is built.
        adapter = new SongListAdapter(BD_Activity_List_of_songs.this, R.layout.layout_list_item, songs);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_day_list);
        backButton = (ImageView) findViewById(R.id.iv_Back);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fb_banner_four);
        adView = new AdView(getApplicationContext(), getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(adView);
        adView.loadAd();
        // Static field on the splash screen; shown only when it exists and has finished loading,
        // otherwise nothing happens.
        if (BD_SplashActivity.interstitialAd != null && BD_SplashActivity.interstitialAd.isAdLoaded()) {
            BD_SplashActivity.interstitialAd.show();
        }
        backButton.setOnClickListener(new BackClickListener());
        // A placeholder player so isPlaying and release are valid before any song is chosen;
        // playSong replaces it.
        mediaPlayer = new MediaPlayer();

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);

        //Check net Chnage
        internetChecker = new NetworkChecker(getApplicationContext());
        checkInternet();

        initViews();

        loadSongs();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        // The banner ad view is destroyed together with the activity.
        adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class SongListAdapter extends ArrayAdapter<Song> {

        private ArrayList<Song> items = new ArrayList<Song>();

        public SongListAdapter(Context context, int textViewResourceId, ArrayList<Song> objects) {
            super(context, textViewResourceId, objects);
            items.addAll(objects);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class ViewHolder {
            TextView title;
            TextView subtitle;
            ImageView playButton;
            ImageView musicIcon;
            ImageView equalizerImage;
            LinearLayout playLayout;
            LinearLayout shareLayout;
            LinearLayout createLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            Log.v("ConvertView", String.valueOf(position));
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.layout_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.playButton = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.equalizerImage = (ImageView) convertView.findViewById(R.id.eq_image);
            holder.musicIcon = (ImageView) convertView.findViewById(R.id.music);

            holder.playLayout = (LinearLayout) convertView.findViewById(R.id.play_layout);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
            holder.createLayout = (LinearLayout) convertView.findViewById(R.id.create_layout);

            holder.shareLayout.setVisibility(View.GONE);
            holder.title.setText(items.get(position).getName());

            // Only while something plays: the playing row gets the pause icon and the dark title,
            // every other row the grey title; when idle, rows keep the layout's defaults.
            if (mediaPlayer.isPlaying()) {
                if (position == playingPosition) {
                    holder.playButton.setImageResource(R.drawable.pause___);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                } else {
                    holder.title.setTextColor(Color.parseColor("#8A8A8A"));
                }
            }

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not playing starts this row; a tap on the playing row stops it and returns
                    // early so the last line does not turn the title dark again; a tap on another
                    // row redraws the list and switches songs.
                    if (!mediaPlayer.isPlaying()) {
                        holder.title.setTextColor(Color.parseColor("#000000"));
                        playSong(position);
                        playingPosition = position;
                        holder.playButton.setImageResource(R.drawable.pause___);
                    } else {
                        if (position == playingPosition) {
                            holder.playButton.setImageResource(R.drawable.play____);
                            holder.title.setTextColor(Color.parseColor("#8A8A8A"));
                            playingPosition = position;
                            // A stopped player cannot start again without preparing, but the next
                            // play tap calls playSong, which builds a fresh one.
                            mediaPlayer.stop();
                            return;
                        } else {
                            // The redraw runs after playSong and the new playingPosition are in
                            // place, so only the new row shows the pause icon.
                            adapter.notifyDataSetChanged();
                            playSong(position);
                            playingPosition = position;
                        }
                    }
                    holder.title.setTextColor(Color.parseColor("#000000"));
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing needs a connection; offline the tap only shows the warning dialog.
                    if (internetChecker.isConnected()) {
                        // Stops playback before leaving; with isPlaying now false the redraw
                        // clears the playing row's marks.
                        mediaPlayer.stop();
                        adapter.notifyDataSetChanged();
                        SharedPreferences sharedPreferences = getSharedPreferences("file", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("audio", "2");
                        // commit writes synchronously, so both values are stored before the editor
                        // starts; BD_Activity_home wipes the "file" preferences whenever it
                        // resumes.
                        editor.commit();
                        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor loginEditor = loginPreferences.edit();
                        loginEditor.putString("position", String.valueOf(position));
                        loginEditor.commit();

                        try {

                            Intent editIntent = new Intent(
                                    "android.intent.action.EDIT",
                                    Uri.parse("record"));
                            editIntent.putExtra("was_get_content_intent", true);
                            // The target is given by package and full class name, so the intent
                            // goes to that one activity; request code 1 identifies its result.
                            editIntent.setClassName("com.ixviria.bdaysongwithname",
                                    "com" + "." + "ixviria" + "." + "bdaysongwithname" + "." + "Activity" + "." + "BD_RingdroidEditActivity");
                            startActivityForResult(editIntent, 1);
                        } catch (Exception e) {
                            // If the editor cannot be started, the failure is only logged and the
                            // list stays as it is.
                            Log.e("Ringdroid", e.toString());
                            Log.e("Ringdroid",
                                    "Couldn't start editor");
                            return;
                        }
                    }
                    else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                BD_Activity_List_of_songs.this);
                        alertDialog.setTitle("Internet Connection Required");
                        alertDialog
                                .setMessage("Please connect to working Internet connection");
                        alertDialog.setPositiveButton("Ok", new InternetDialogOkListener());

                        alertDialog.show();

                    }
                }

                class InternetDialogOkListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
            });
            return convertView;
        }

    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closing the screen triggers onDestroy, which releases the player and the ad view.
            finish();
        }
    }
}
