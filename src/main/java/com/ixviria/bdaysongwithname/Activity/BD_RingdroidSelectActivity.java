/*
 * Lets the user pick an existing song from the app folder for one of two slots. The tapped file's
 * name is written to the "file" preferences under the slot key, and the screen closes at once,
 * leaving the caller to read the choice.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixviria.bdaysongwithname.R;

import java.io.File;
import java.io.FilenameFilter;

import unnamed.BaseActivity;

/**
 * Lists the app folder's audio files. Tapping one stores its name under "file1" or "file2", as
 * the "audio" value of the "file" preferences says, for the merge screen's label.
 */
public class BD_RingdroidSelectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        File folder = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");
        // Only names ending in .m4a or .mp3 are listed, matched case-sensitively. A missing folder
        // gives an empty list.
        final String[] names = folder.isDirectory() ? folder.list(new AudioFilter()) : new String[0];
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences preferences = getSharedPreferences("file", MODE_PRIVATE);
                // commit writes synchronously, so the value is stored before the calling screen
                // resumes.
                preferences.edit().putString("file" + preferences.getString("audio", ""), names[position]).commit();
                finish();
            }
        });
    }

    class AudioFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".m4a") || name.endsWith(".mp3");
        }
    }
}
