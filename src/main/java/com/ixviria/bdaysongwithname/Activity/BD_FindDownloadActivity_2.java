/*
 * Activity that takes a name typed by the user and fetches a birthday song for it. On submit, it
 * checks the network, strips spaces from the name, validates it, then starts FetchSongTask, which
 * queues a text request off the main thread. A successful response leads SongResponseListener to
 * build the song file address from the name (not from the response) and open BD_Play_Activity. A
 * failure shows a toast and posts a message to NotFoundHandler. Separately, a native ad is
 * requested in onCreate, drawn into adContainer once loaded, and destroyed in onDestroy.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.bdaysongwithname.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.RetrySettings;
import unnamed.RawResponse;
import unnamed.RequestCallbacks;
import unnamed.ServerFailure;
import unnamed.RequestFailure;
import unnamed.CharsetParser;
import unnamed.TextRequest;
import unnamed.RequestQueues;
import unnamed.InputValidator;

public class BD_FindDownloadActivity_2 extends BaseActivity {

    /**
     * Holds the ad unit inflated by displayNativeAd; it is replaced on each call.
     */
    LinearLayout adView;
    private static int loadDelay = 2000;
    /**
     * Created during activity construction, so this Handler is bound to the main thread's looper
     * and its toasts run on the UI thread.
     */
    private Handler messageHandler = new NotFoundHandler();
    /**
     * Static, so it is shared by every instance; each submit overwrites it, and the request task
     * and response listener read it afterwards.
     */
    public static String personName = "";
    private ImageView backButton;
    private Button submitButton;
    /**
     * Static; it is set by SongResponseListener just before the play screen starts and is exposed
     * as a public field.
     */
    public static String songUrl;
    private NativeAd nativeAd;
    private NativeAdLayout adContainer;
    /**
     * The initializer reads personName as it stands when the activity is constructed;
     * doInBackground rebuilds this value before any request is made.
     */
    public String requestUrl = "http://birthdaysongswithnames.com/person-names/" + personName + "/";
    public EditText nameInput;

    @SuppressLint("WrongViewCast")
    private void displayNativeAd(NativeAd nativeAd) {

        // Releases views registered for an earlier load so the new views below can be registered
        // for the same ad.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(BD_FindDownloadActivity_2.this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, adContainer, false);
        // Inflation used attachToRoot false, so the unit is attached here explicitly.
        adContainer.addView(adView);

        // Add the AdOptionsView
        NativeAdLayout adChoicesContainer = findViewById(R.id.ad_choices_containerbox);
        AdOptionsView adOptionsView = new AdOptionsView(BD_FindDownloadActivity_2.this, nativeAd, adContainer);
        if (adChoicesContainer != null) {
            // Clears any earlier options view so only one is shown.
            adChoicesContainer.removeAllViews();
        }
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and call-to-action button trigger the ad's click handling; the media and
        // icon views are registered for display.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Delegates entirely to InputValidator applied to the name field.
     */
    private boolean isNameValid() {
        if (!InputValidator.isValid(nameInput)) {
            return false;
        }
        return true;
    }

    /**
     * The placement id comes from a string resource. Of the listener's callbacks, only onAdLoaded
     * does anything.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(BD_FindDownloadActivity_2.this, getResources().getString(R.string.fbnative));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // Ignores a load callback from an ad object that is no longer the current one.
                    return;
                }
                // Inflate Native Ad into Container
                displayNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else return false;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 11 and RESULT_OK, passes success on to this activity's caller and
        // closes it.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The ad load starts before the buttons are wired, and the ad shows asynchronously when
     * loaded.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_download_2);
        adContainer = findViewById(R.id.native_ad_container_three);

        loadNativeAd();
        backButton = (ImageView) findViewById(R.id.btn_Back_ViewVideo);
        backButton.setOnClickListener(new BackClickListener());
        nameInput = (EditText) findViewById(R.id.editText);
        submitButton = (Button) findViewById(R.id.button);

        submitButton.setOnClickListener(new View.OnClickListener() {

            // The order matters: connectivity is checked first, then the name is normalized,
            // validated, and the fetch is started. Any exception is caught, so a failure here
            // shows nothing.
            public void onClick(View v) {
                try {
                    if (isNetworkAvailable()) {
                        personName = nameInput.getText().toString();
                        // Removes every space, not only outer ones; for example, "Mary Ann"
                        // becomes "MaryAnn".
                        personName = personName.replace(" ", "");
                        personName.trim();
                        if (isNameValid()) {
                            FetchSongTask fetchSongTask = new FetchSongTask();
                            // The task only enqueues the request, so the toast appears at once and
                            // the result arrives later through the listeners.
                            fetchSongTask.execute();
                            Toast.makeText(getApplicationContext(), "Please wait ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Type First Name !", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
    }

    public void onResume() { super.onResume(); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad that onCreate created.
        nativeAd.destroy();
    }

    /**
     * Closes the screen without setting a result.
     */
    class BackClickListener implements View.OnClickListener {
        public void onClick(final View view) {
            finish();
        }
    }

    /**
     * Runs one background step that builds the request URL from personName and hands the request
     * to the shared queue. The outcome is delivered to SongResponseListener or SongErrorListener.
     */
    class FetchSongTask extends AsyncTask<Void, Void, Void> {
        private FetchSongTask() {
            super();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rebuilds the URL from the current personName, overwriting the value set by the field
            // initializer.
            requestUrl = "http://www.1happybirthday.com/play_song.php?name/" + personName + "/";
            final SongRequest songRequest = new SongRequest(1, requestUrl, new SongResponseListener(),
                    new SongErrorListener());
            songRequest.setRetrySettings(new RetrySettings(60000, 1, 1.0f));
            // The queue is looked up with the application context, so it is not tied to this
            // activity's lifetime.
            RequestQueues.forContext(getApplicationContext()).add(songRequest);
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Acts only on message code 97, which shows a long toast. Other codes fall through the switch
     * with no effect.
     */
    class NotFoundHandler extends Handler {
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 97: {
                    Toast.makeText(getApplicationContext(), "Sorry name not found Please enter right name!!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * On any failure, shows a toast and posts code 99 to messageHandler. For server failures that
     * carry a response, the body is decoded and parsed as JSON, and decoding or parse errors are
     * printed.
     */
    class SongErrorListener implements RequestCallbacks.FailureListener {
        @Override
        public void onFailure(final RequestFailure error) {
            Toast.makeText(BD_FindDownloadActivity_2.this, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
            messageHandler.sendMessage(messageHandler.obtainMessage(99));
            final RawResponse networkResponse = error.response;
            if (error instanceof ServerFailure && networkResponse != null) {
                try {
                    // Decodes the raw bytes using the charset that CharsetParser derives from the
                    // response headers.
                    final JSONObject jsonObject = new JSONObject(new String(networkResponse.body, CharsetParser.parseCharset(networkResponse.headers)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any successful response triggers playback. The response text itself is never read, and the
     * file name is derived from personName.
     */
    class SongResponseListener implements RequestCallbacks.ResultListener<String> {
        @Override
        public void onResult(String response) {

            songUrl = personName;
            Log.d("song create", songUrl);
            // An empty name leaves the screen open and starts nothing.
            if (!songUrl.equalsIgnoreCase("")) {
                // Capitalizes the first letter and lowercases the rest; for example, "mARY"
                // becomes "Mary", then ".mp3" is appended to a fixed base address.
                songUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/" + songUrl.substring(0, 1).toUpperCase() + songUrl.substring(1).toLowerCase() + ".mp3";
                Log.d("song create", songUrl);
                startActivity(new Intent(BD_FindDownloadActivity_2.this, BD_Play_Activity.class));
                // Finishing here means pressing Back on the play screen does not return to this
                // form.
                finish();
            }
        }


    }

    /**
     * Adds nothing to TextRequest and passes every argument straight through.
     */
    class SongRequest extends TextRequest {
        SongRequest(final int method, final String url, final RequestCallbacks.ResultListener<String> responseListener, final RequestCallbacks.FailureListener errorListener) {
            super(method, url, responseListener, errorListener);
        }


    }

}
