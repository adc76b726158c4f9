/*
 * Entry screen that checks the connection again on every button tap, so a connection gained after
 * launch is honored while the launch check only warns. progressLayout is shared between the click
 * listeners, which show it as the next screen opens, and onResume, which hides it.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixviria.bdaysongwithname.R;

import unnamed.BaseActivity;
import unnamed.NetworkChecker;

/**
 * Home screen. With a connection, "Next" opens the server song list and "Merge" the merge screen,
 * each behind the progress overlay; without one, both show the same warning dialog.
 */
public class BD_Activity_home extends BaseActivity {

    NetworkChecker internetChecker;
    RelativeLayout progressLayout;

  /**
   * No action; the OK button just dismisses the dialog.
   */
  class InternetDialogOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    void checkInternet() {
        // Replaces the checker made in onCreate, so both listeners use this instance.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_main);
        //Check net Chnage
        internetChecker = new NetworkChecker(getApplicationContext());
        // Runs once per creation; later connection changes are caught by the per-tap checks in the
        // listeners.
        checkInternet();

        //NEXT button oClick listener
        final Button btnnext = (Button) findViewById(R.id.Next);
        // The listeners read internetChecker and progressLayout, so both are set above before any
        // tap can arrive.
        btnnext.setOnClickListener(new NextClickListener());

      Button btnmarge = (Button) findViewById(R.id.merge);
      btnmarge.setOnClickListener(new MergeClickListener());


    }



  class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (internetChecker.isConnected()) {
                // The overlay stays until onResume hides it on return.
                progressLayout.setVisibility(View.VISIBLE);
                startActivity(new Intent(BD_Activity_home.this, BD_Activity_List_of_server_song.class));

            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        BD_Activity_home.this);
                alertDialog.setTitle("Internet Connection Required");
                alertDialog
                        .setMessage("Please connect to working Internet connection");
                alertDialog.setPositiveButton("Ok", new InternetDialogOkListener());
                alertDialog.show();
            }
        }
    }

    class MergeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same check as NextClickListener; the overlay shown here is hidden by onResume when
            // the user comes back.
            if (internetChecker.isConnected()) {
                progressLayout.setVisibility(View.VISIBLE);
                startActivity(new Intent(BD_Activity_home.this, BD_Activity_merge.class));
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        BD_Activity_home.this);
                alertDialog.setTitle("Internet Connection Required");
                alertDialog
                        .setMessage("Please connect to working Internet connection");

                alertDialog.setPositiveButton("Ok", new InternetDialogOkListener());

                alertDialog.show();
            }
        }
    }
  /**
   * Every return to the home screen hides the overlay and wipes all of the "file" preferences, so
   * the "audio" flag written by the song list does not carry into the next flow.
   */
  @Override
  public void onResume() {
    super.onResume();
    progressLayout.setVisibility(View.GONE);
    SharedPreferences sharedPreferences = getSharedPreferences("file", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.clear();
    editor.commit();
  }
}
