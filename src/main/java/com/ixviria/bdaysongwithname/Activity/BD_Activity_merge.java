/*
 * Runs the screen where a birthday song is paired with the user's own audio. onResume reads a song
 * index from the "Login" preferences, copies that song's two raw parts to Birthdaysongs/0.m4a and
 * 1.m4a on external storage, and stores their paths. Its labels show the "file1" and "file2"
 * values from the "file" preferences. The two click listeners write a slot marker ("1" or "2") to
 * the "audio" key of those preferences and then open the selection screen. onDestroy clears the
 * "Login" preferences, so the song choice lasts only while this activity lives.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.PermissionChecker;
import unnamed.PermissionUtils;

public class BD_Activity_merge extends BaseActivity implements TextToSpeech.OnInitListener
{
    LinearLayout addButton, playButton, recordButton;
    /**
     * Static, so it refers to the view set by whichever instance of this activity last ran
     * onCreate.
     */
    static TextView audioOneView;
    TextView audioTwoView;
    /**
     * Set by onResume to the absolute paths of the two copied parts, and empty until a song has
     * been copied.
     */
    String firstFilePath = "", secondFilePath = "";
    public static String pendingFileName = "";
    ImageView chooseSongView,backView;
    LinearLayout adView;
    /**
     * Song index as text from "Login"/"position". The empty string means no song is chosen, and
     * RecordClickListener refuses to continue in that case.
     */
    String songPosition;
    /**
     * Parallel to secondSongRes: the same index gives the first and second part of one song. For
     * example, position "2" selects girl_wish1 and girl_wish2, so valid positions are 0 to 3.
     */
    int[] firstSongRes = new int[]{R.raw.happy1, R.raw.happpy_bday1, R.raw.girl_wish1, R.raw.remix1};
    int[] secondSongRes = new int[]{R.raw.happy2, R.raw.happpy_bday2, R.raw.girl_wish2, R.raw.remix2};
    /**
     * Kept so onAdLoaded can check that the callback belongs to the current ad and onDestroy can
     * destroy it.
     */
    private NativeAd nativeAd;
    private NativeAdLayout adContainer;

    /**
     * Streams a raw resource into a file in 1 KB chunks, replacing any existing file with that
     * name. IOExceptions go to the caller.
     */
    private void copyRawResource(int resourceId, String filename)
            throws IOException
    {
        FileOutputStream out = new FileOutputStream(filename);
        InputStream in = getResources().openRawResource(resourceId);
        byte buff[] = new byte[1024];

        try
        {
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buff)) > 0)
            {
                out.write(buff, 0, len);
            }
        }
        finally
        {
            // Runs in finally, so both streams are closed even when a read or write throws.
            in.close();
            out.close();
        }
    }

    /**
     * Builds the ad view: inflates native_ad_unit into adContainer, puts an AdOptionsView first in
     * the choices box, fills the text fields from the loaded ad, and registers the view so the SDK
     * can track it.
     */
    @SuppressLint("WrongViewCast")
    private void populateNativeAd(NativeAd nativeAd)
    {
        // Drops any earlier view registration before the ad is bound to the newly inflated view.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false and then added explicitly on the next line.
        this.adView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, this.adContainer, false);
        this.adContainer.addView(this.adView);

        // Searched from the activity's content, which already includes the ad unit added just
        // above.
        NativeAdLayout nativeAdLayout =  findViewById(R.id.ad_choices_containerbox);

        AdOptionsView adOptionsView = new AdOptionsView(this,nativeAd, this.adContainer);
        if(nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
        }

        nativeAdLayout.addView(adOptionsView,0);


        AdIconView nativeAdIcon = (AdIconView)
                this.adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = (TextView)
                this.adView.findViewById(R.id.native_ad_title);

        MediaView nativeAdMedia = (MediaView)
                this.adView.findViewById(R.id.native_ad_media);

        TextView nativeAdSocialContext = (TextView)
                this.adView.findViewById(R.id.native_ad_social_context);

        TextView nativeAdBody = (TextView)
                this.adView.findViewById(R.id.native_ad_body);

        TextView sponsoredLabel = (TextView)
                this.adView.findViewById(R.id.native_ad_sponsored_label);

        Button nativeAdCallToAction = (Button)
                this.adView.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's layout space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE: View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the media and icon views
        // are passed to registration separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(
                this.adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Creates the ad with the placement id from R.string.fbnative and loads it asynchronously. The
     * view is built only in onAdLoaded, and errors are ignored.
     */
    private void loadNativeAd()
    {
        this.nativeAd = new NativeAd(this,getResources().getString(R.string.fbnative));
        this.nativeAd.setAdListener(new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {}

            public void onError(Ad ad, AdError error) {}

            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one now held in the field.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAd(nativeAd);
            }

            public void onAdClicked(Ad ad) {}

            public void onLoggingImpression(Ad ad) {}
        });
        this.nativeAd.loadAd();
    }


    /**
     * Shows the interstitial from the splash screen if it has loaded, then sets up ads,
     * permissions and click handlers.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merge);

        if (BD_SplashActivity.interstitialAd != null) {
            if (BD_SplashActivity.interstitialAd.isAdLoaded()) {
                BD_SplashActivity.interstitialAd.show();
            }
        }

        // Must be assigned before the ad loads, because populateNativeAd adds its view to this
        // container.
        this.adContainer = (NativeAdLayout) findViewById(R.id.native_ad_container_two);

        loadNativeAd();
        requestStoragePermissions();
        ImageView iv=(ImageView)findViewById(R.id.img_borthday);
        Animation anim= AnimationUtils.loadAnimation(this,R.anim.blink);
        iv.startAnimation(anim);
        addButton = (LinearLayout) findViewById(R.id.btn_add);
        playButton = (LinearLayout) findViewById(R.id.btn_play);
        audioOneView = (TextView) findViewById(R.id.audio1);
        audioTwoView = (TextView) findViewById(R.id.audio2);
        recordButton = (LinearLayout) findViewById(R.id.btn_record);
        audioOneView.setOnClickListener(new FirstAudioClickListener());
        recordButton.setOnClickListener(new RecordClickListener());
        chooseSongView = (ImageView) findViewById(R.id.tv_choose_song);
        ImageView tv_all_song=(ImageView)findViewById(R.id.tv_all_song);
        tv_all_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BD_Activity_merge.this, BD_FindDownloadActivity_2.class);
                startActivity(intent);

            }
        });

        backView=(ImageView)findViewById(R.id.merge_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BD_Activity_merge.this, BD_MainstartActivity.class);
                startActivity(i);
            }
        });

        chooseSongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(BD_Activity_merge.this, BD_Activity_List_of_songs.class);
                startActivity(i);
            }
        });
    }




    /**
     * Destroys the ad, then clears every key in "Login", including "position". The next instance
     * starts with no song until that key is written again.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        nativeAd.destroy();
        SharedPreferences Login  =    getSharedPreferences("Login", Context.MODE_PRIVATE);
        Login.edit().clear().commit();
    }

    /**
     * If any of the four permissions is missing, it requests all four with request code 1. When
     * the rationale check holds for all four at once, nothing is requested.
     */
    void requestStoragePermissions()
    {
        if ((PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                || (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED))
        {
            // Should we show an explanation?
            if ((PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtils.shouldShowRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                    PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO) &&
                    PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_SETTINGS))
            {

            }
            else
            {

                // Request code 1 is the value onRequestPermissionsResult compares against.
                PermissionUtils.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS}, 1);
            }
        }

    }
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Every branch only logs under tag "pe"; no result changes the screen's state.
        if (requestCode != 1)
        {
            Log.e("pe", "no1");
        } else if (permissions.length == 1 && permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length == 2
                && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && permissions.length == 3
                && permissions[2] == Manifest.permission.RECORD_AUDIO
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && permissions.length == 4
                && permissions[3] == Manifest.permission.WRITE_SETTINGS
                && grantResults[3] == PackageManager.PERMISSION_GRANTED)
        {
            Log.e("pe", "yes");
        }
        else
         {
                 // User refused to grant permission.
                 Log.e("pe", "no");

         }
    }

        @Override
        public void onInit(int i)
        {

        }

    /**
     * Runs each time the screen returns to the front, so label text and copied files reflect
     * choices made on other screens.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("file", Context.MODE_PRIVATE);
        // Both labels fall back to "Record audio" when their key has not been stored.
        audioOneView.setText(preferences.getString("file1", "Record audio"));
        audioTwoView.setText(preferences.getString("file2", "Record audio"));
        SharedPreferences Login=getSharedPreferences("Login",Context.MODE_PRIVATE);
        songPosition =Login.getString("position","");
        if(!songPosition.equals("")) {
            // Needs a numeric string from 0 to 3. Other text throws NumberFormatException, and
            // other numbers go past the ends of the song arrays.
            int index = Integer.parseInt(songPosition);
            int song[] = new int[]{firstSongRes[index], secondSongRes[index]};
            for(int i=0; i<song.length;i++) {
                try {
                    // The folder sits at the root of external storage, which relies on the storage
                    // permissions requested in onCreate.
                    String folderPath = Environment.getExternalStorageDirectory() + "/Birthdaysongs";
                    File folder = new File(folderPath);
                    // mkdirs returns false when the folder already exists, so isDirectory covers
                    // that case. If both are false, this part is skipped and its path field keeps
                    // its earlier value.
                    if (folder.mkdirs() || folder.isDirectory()) {
                        // The file is named after the loop index. For example, position "1" copies
                        // happpy_bday1 to 0.m4a and happpy_bday2 to 1.m4a, and these files are
                        // overwritten on every resume.
                        copyRawResource(
                                song[i],
                                folderPath + File.separator + i + ".m4a");
                        if (i == 0) {
                            firstFilePath = folder.getAbsolutePath()+"/"+i+".m4a";
                        } else {
                            secondFilePath = folder.getAbsolutePath()+"/"+i+".m4a";
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

        /**
         * Marks slot "1" in the "file" preferences, then opens the selection screen. commit writes
         * synchronously, so the value is stored before the activity starts.
         */
        class FirstAudioClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferences.Editor editor = getSharedPreferences("file", MODE_PRIVATE).edit();
                editor.putString("audio", "1");
                editor.commit();
                Intent intent = new Intent(BD_Activity_merge.this, BD_RingdroidSelectActivity.class);
                startActivity(intent);
            }
        }
        /**
         * Needs a chosen song, checked through songPosition as last read in onResume.
         */
        class RecordClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                if(songPosition.equals("")) {
                    Toast.makeText(BD_Activity_merge.this, "Please Choose Birthday Song", Toast.LENGTH_SHORT).show();
                } else {

                    // Marks slot "2" in the same key that FirstAudioClickListener sets to "1".
                    SharedPreferences.Editor editor = getSharedPreferences("file", MODE_PRIVATE).edit();
                    editor.putString("audio", "2");
                    editor.commit();
                    Intent intent = new Intent(BD_Activity_merge.this, BD_RingdroidSelectActivity.class);
                    startActivity(intent);
                    try {
                        // Started right after the selection screen, so the editor opens on top of
                        // it. It uses ACTION_EDIT with the URI "record" and the flag extra, under
                        // request code 1.
                        Intent editIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
                        editIntent.putExtra("was_get_content_intent", true);
                        // An explicit component inside this app's own package, so no other app
                        // handles the intent.
                        editIntent.setClassName("com.ixviria.bdaysongwithname","com.ixviria.bdaysongwithname.Activity.BD_RingdroidEditActivity");
                        startActivityForResult(editIntent,1);
                    } catch (Exception e) {
                        // Any failure to start the editor is only logged; the selection screen
                        // opened above stays.
                        Log.e("Ringdroid", "Couldn't start editor");
                    }
                }
            }
        }
    }
