/*
 * Shows the file names in the app's song folder as a plain list, and opens the play screen for the
 * tapped one with its absolute path as "audiopath" and "fromList" set to true. The names are read
 * once in onCreate, so files added later appear only when the screen is created again.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixviria.bdaysongwithname.R;

import java.io.File;

import unnamed.BaseActivity;

/**
 * Lists the songs in the app folder; tapping one plays it.
 */
public class BD_CreationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        final File folder = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");
        // With no folder the list starts empty. The same array backs both the adapter and the
        // click handler, so a row's position always indexes its own name.
        final String[] names = folder.isDirectory() ? folder.list() : new String[0];
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BD_CreationActivity.this, BD_Play_Screenview.class);
                intent.putExtra("audiopath", new File(folder, names[position]).getAbsolutePath());
                intent.putExtra("fromList", true);
                startActivity(intent);
            }
        });
    }
}
