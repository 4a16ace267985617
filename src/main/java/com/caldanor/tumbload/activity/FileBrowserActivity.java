/*
 * Lets the user walk the folder tree and pick one folder. showFolder is the one place that changes
 * currentDir and refills entries, the list the adapter shows. A tap on a row calls showFolder with
 * the parent or the child folder. The choose button returns whatever currentDir holds at that
 * moment.
 */
package com.caldanor.tumbload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldanor.tumbload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker. Opens at the folder given in the "...directoryPath" extra, lists its sub-folders
 * (with ".." to go up) and returns the shown folder in "...directoryPathRet" with RESULT_OK. Back
 * returns RESULT_CANCELED.
 */
public class FileBrowserActivity extends AppCompatActivity {

    public static final String EXTRA_START_PATH = "com.caldanor.socialvideos.activity.directoryPath";
    public static final String EXTRA_RETURN_PATH = "com.caldanor.socialvideos.activity.directoryPathRet";

    File currentDir;
    TextView currentPath;
    ListView folderList;
    List<String> entries = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        currentPath = findViewById(R.id.current_path);
        folderList = findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = entries.get(position);
                // A ".." row is only added when the folder has a parent, so getParentFile() is not
                // null here.
                showFolder(name.equals("..") ? currentDir.getParentFile() : new File(currentDir, name));
            }
        });
        findViewById(R.id.choose_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(EXTRA_RETURN_PATH, currentDir.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        // Without the start extra, the browser opens at the file system root.
        showFolder(new File(start != null ? start : "/"));
    }

    private void showFolder(File dir) {
        currentDir = dir;
        currentPath.setText(dir.getAbsolutePath());
        entries.clear();
        if (dir.getParentFile() != null) {
            entries.add("..");
        }
        // listFiles gives null for a folder that cannot be read or is not a directory. The list
        // then holds at most the ".." row, so the user can still go back up.
        File[] files = dir.listFiles();
        if (files != null) {
            List<String> names = new ArrayList<String>();
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) {
                    names.add(f.getName());
                }
            }
            // Only the folder names are sorted; "..", added first, stays at the top.
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            entries.addAll(names);
        }
        // entries is the adapter's own backing list, so the ListView redraws from it only after
        // this call.
        adapter.notifyDataSetChanged();
    }
}
