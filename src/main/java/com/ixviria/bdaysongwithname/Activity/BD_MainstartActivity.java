/*
 * Start screen whose one button opens the home screen. It does not finish, so Back from the home
 * screen returns here.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixviria.bdaysongwithname.R;

import unnamed.BaseActivity;

public class BD_MainstartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainstart);
        // findViewById returns null when the layout has no view with this id, so R.id.start must
        // be in activity_mainstart.
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BD_MainstartActivity.this, BD_Activity_home.class));
            }
        });
    }
}
