/*
 * Lists songs fetched from a web service and lets the user stream or share each one. onCreate
 * warns when offline, then starts FetchSongsTask, which parses the JSON reply into the shared
 * songs list off the main thread and then hands it to a SongListAdapter. Rows drive one shared
 * MediaPlayer: a play tap resets it and runs PrepareSongTask, which prepares the stream in the
 * background and starts it on the UI thread, while playingPosition records which row the player
 * belongs to. A share tap stores the row's URL in shareUrl, then ShareSongTask downloads it to a
 * fixed file and opens a share chooser.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.bdaysongwithname.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.FileUriHelper;
import unnamed.NetworkChecker;
import unnamed.ServiceHandler;
import unnamed.Song;

public class BD_Activity_List_of_server_song extends BaseActivity {

    /**
     * Filled by FetchSongsTask on the background thread; the adapter is built from it only in
     * onPostExecute, after the fill has finished.
     */
    ArrayList<Song> songs = new ArrayList<Song>();
    private ListView listView;
    NetworkChecker internetChecker;
    RelativeLayout progressLayout;
    SongListAdapter adapter = null;
    private MediaPlayer mediaPlayer;
    /**
     * Index of the row the player was last started for; getView compares it to pick the pause
     * icon, and the play listener uses it to tell "stop this song" from "switch song".
     */
    int playingPosition;
    /**
     * Set by a row's share tap just before ShareSongTask runs; downloadSong reads it instead of
     * taking a parameter.
     */
    String shareUrl = "";

    /**
     * The button has no action of its own; tapping it only closes the dialog.
     */
    class InternetDialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Only warns: the dialog is shown but onCreate carries on and still starts the fetch.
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

    void initListView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_day_list);

        mediaPlayer = new MediaPlayer();

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);

        //Check net Chnage
        internetChecker = new NetworkChecker(getApplicationContext());
        checkInternet();

        initListView();

        // An empty array is passed because fetchSongs uses a fixed URL and ignores its parameters.
        new FetchSongsTask().execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; this activity creates one player in onCreate and
        // reuses it for every row.
        mediaPlayer.release();
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute cast their arguments to call the typed
     * helpers.
     */
    class FetchSongsTask extends AsyncTask {

        ProgressDialog progressDialog;
        boolean started = false;
        String status = "";

        /**
         * Runs on the background thread. Each element of the "AllDetails" array becomes a Song,
         * and optString gives an empty string for a missing "name" or "url". A null reply leaves
         * songs empty, and malformed JSON keeps whatever was added before the exception; the list
         * is then shown with that. It always returns null.
         */
        protected String fetchSongs(String... params) {

            String url = "http://api.example/service/get_happy_birthday_songs";

            ServiceHandler serviceHandler = new ServiceHandler();
            String jsonStr = serviceHandler.makeServiceCall(url, 1);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject responseJSONObject = new JSONObject(jsonStr);
                    JSONArray songsJSONArray = responseJSONObject.getJSONArray("AllDetails");

                    for (int i = 0; i < songsJSONArray.length(); i++) {
                        JSONObject songJSONObject = songsJSONArray.getJSONObject(i);
                        Song song = new Song();
                        song.setName(songJSONObject.optString("name"));
                        song.setUrl(songJSONObject.optString("url"));
                        songs.add(song);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the fetch; the adapter copies songs here, so later changes
         * to songs do not show until a new adapter is made.
         */
        protected void populateList(String result) {
            progressDialog.dismiss();
            adapter = new SongListAdapter(BD_Activity_List_of_server_song.this, R.layout.layout_list_item, songs);
            listView.setAdapter(adapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateList((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background fill starts, so a repeat run does not
            // append to old entries.
            songs.clear();
            progressDialog = new ProgressDialog(BD_Activity_List_of_server_song.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Cancellation is switched off so the dialog stays up until populateList dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }
    }

    class PrepareSongTask extends AsyncTask {

        private ProgressDialog bufferDialog;

        /**
         * Runs on the background thread because prepare blocks while the stream is buffered.
         * setDataSource needs the player in its idle state, which the row click ensures by calling
         * reset before executing this task. Any of the four caught exceptions gives false, and
         * onPrepared then does not start the player.
         */
        protected Boolean prepareAudio(String... params) {
            Boolean prepared;
            try {
                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.setOnCompletionListener(new PlaybackCompleteListener());
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        /**
         * Stop then reset returns the player to its idle state, so the next play tap can set a new
         * data source; isPlaying reports false from then on.
         */
        class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
            }
        }

        /**
         * Called from onPostExecute on the UI thread. It closes the buffering dialog, starts
         * playback when the player was prepared and redraws the list.
         */
        protected void onPrepared(Boolean prepared) {
            super.onPostExecute(prepared);
            if (bufferDialog.isShowing()) {
                bufferDialog.cancel();
            }
            Log.d("Prepared", "//" + prepared);
            if (prepared) {
                mediaPlayer.start();
            }
            // Redrawing after start lets getView see isPlaying true and mark the playingPosition
            // row with the pause icon and share button.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return prepareAudio((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPrepared((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the loading dialogs, this one is left cancelable; onPrepared therefore
            // cancels it only if it is still showing.
            bufferDialog = new ProgressDialog(BD_Activity_List_of_server_song.this);
            bufferDialog.setMessage("Buffering...");
            bufferDialog.show();
        }
    }

    class SongListAdapter extends ArrayAdapter<Song> {

        /**
         * A copy of the list passed in, so getCount and getView reflect the songs as they were at
         * construction.
         */
        private ArrayList<Song> items = new ArrayList<Song>();

        public SongListAdapter(Context context, int textViewResourceId, ArrayList<Song> objects) {
            super(context, textViewResourceId, objects);
            items.addAll(objects);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.v("ConvertView", String.valueOf(position));

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored and a new row is inflated on every call, so each row's holder
            // and listeners belong to that call alone.
            convertView = vi.inflate(R.layout.layout_list_item, null);

            final ViewHolder holder  = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTextColor(Color.parseColor("#33b5e5"));

            holder.playButton = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.share);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.title.setText(items.get(position).getName());
            // Hidden by default. The playing row keeps it, with its pause icon, through redraws.
            holder.shareButton.setVisibility(View.GONE);
            if (mediaPlayer.isPlaying() && position == playingPosition) {
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.pause___);
            }

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three cases: nothing playing starts this row; a tap on the playing row stops
                    // it; a tap on another row while playing switches to it. Starting and
                    // switching both reset the player before PrepareSongTask, which needs the idle
                    // state to accept a new data source.
                    if (!mediaPlayer.isPlaying()) {
                        holder.shareButton.setVisibility(View.VISIBLE);

                        holder.playButton.setImageResource(R.drawable.pause___);
                        mediaPlayer.reset();

                        adapter.notifyDataSetChanged();
                        PrepareSongTask prepareSongTask = new PrepareSongTask();
                        prepareSongTask.execute(new String[]{items.get(position).getUrl()});
                        playingPosition = position;

                    } else {
                        if (position == playingPosition) {
                            holder.playButton.setImageResource(R.drawable.play____);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.title.setTextColor(Color.parseColor("#33b5e5"));

                            playingPosition = position;
                            // Stop without reset; the next start tap takes the first branch, whose
                            // reset returns the player to idle.
                            mediaPlayer.stop();
                        } else {
                            holder.shareButton.setVisibility(View.VISIBLE);

                            // Set before the redraw so getView compares against the new row; the
                            // reset below makes isPlaying false, so the old row is redrawn without
                            // its pause icon.
                            playingPosition = position;
                            adapter.notifyDataSetChanged();
                            mediaPlayer.reset();
                            PrepareSongTask prepareSongTask = new PrepareSongTask();
                            prepareSongTask.execute(new String[]{items.get(position).getUrl()});
                        }
                    }
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stored in the field that downloadSong reads; the task itself is given no
                    // parameters.
                    shareUrl = items.get(position).getUrl();
                    new ShareSongTask().execute(new String[0]);

                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView subtitle;
            ImageView playButton;
            ImageView shareButton;
        }
    }

    class ShareSongTask extends AsyncTask {

        ProgressDialog progressDialog;
        // The song is downloaded into this file and the same file is shared.
        String path = Environment.getExternalStorageDirectory()+ File.separator+"B'daySongwithName/jay.mp3";

        /**
         * Runs on the background thread. The first connection only supplies the content length;
         * url.openStream opens a second connection for the bytes, which are copied in 1 KB chunks.
         * Any exception makes it return null, which shareSong turns into a toast.
         */
        protected String downloadSong(String... params) {

            try {

                URL url = new URL(shareUrl);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // total size, used to compute the download progress
                int lenghtOfFile = conexion.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream());
                // Creates the folder when it is missing, since FileOutputStream does not create
                // parent directories.
                new File(path).getParentFile().mkdirs();
                OutputStream output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new Integer[]{(int) (total * 100 / lenghtOfFile)});
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return path;
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the UI thread after the download. The file is shared through a content URI from
         * FileUriHelper under the given authority; a failed download (null) shares nothing.
         */
        protected void shareSong(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(BD_Activity_List_of_server_song.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.e("paathh", path);

            Uri shareUri = Uri.parse("content://" + new File(path).getAbsolutePath());

            Uri uri = FileUriHelper.getUriForFile(BD_Activity_List_of_server_song.this, "com.ixviria.bdaysongwithname.provider", new File(path));

            // The file travels as EXTRA_STREAM, and the read-permission flag lets the app picked
            // in the chooser read that content URI.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("audio/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share audio File"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadSong((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            shareSong((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BD_Activity_List_of_server_song.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Not cancelable from the dialog; shareSong dismisses it on both success and failure.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }
    }
}
