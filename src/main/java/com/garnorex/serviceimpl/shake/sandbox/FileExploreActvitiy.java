/*
 * Browses the app's private files directory as a list. init sets up the list and the
 * parent-directory row, then loads the root. Tapping a directory reloads the list in place, and
 * tapping a file opens FileContentActivity with its path. Going up, by the row or by Back, trims
 * the last path segment, and Back at the root leaves the screen.
 */
package com.garnorex.serviceimpl.shake.sandbox;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.base.ui.BaseActivity;
import com.garnorex.serviceimpl.shake.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;

public class FileExploreActvitiy extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private FileListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here, then
     * notifying, is what redraws the list.
     */
    private ArrayList files = new ArrayList();
    private File rootDir;
    /**
     * The directory being shown. It is set by each loadDirectory call and read by navigation and
     * Back.
     */
    private File currentDir;
    private TextView topDirView;

    private void loadDirectory(String path) {
        new StringBuilder().append(" getData:").append(path);
        currentDir = new File(path);
        // The "up" row is hidden at the root, so the user cannot tap above it.
        topDirView.setVisibility(path.equals(rootDir.getAbsolutePath()) ? View.GONE : View.VISIBLE);
        File[] fileList = currentDir.listFiles();
        files.clear();
        // listFiles() is null for a directory that can't be read: it lists nothing
        for (int i = 0; fileList != null && i < fileList.length; i++) {
            files.add(fileList[i]);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cuts at the last '/', e.g. ".../files/logs" becomes ".../files". Callers only reach this
     * below the root, via the visible row or the Back check.
     */
    private void goToParentDirectory() {
        String currentPath = currentDir.getAbsolutePath();
        String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
        loadDirectory(parentPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_explore;
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void init() {

        listView = findViewById(R.id.listView);
        adapter = new FileListAdapter(this, files);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(view -> {
            FileExploreActvitiy.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        listView.setOnItemClickListener(this);
        topDirView = findViewById(R.id.tv_top_dir);
        topDirView.setOnClickListener(v -> {
            goToParentDirectory();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // This must run before loadDirectory, which compares the path against rootDir. topDirView
        // must also already be assigned.
        rootDir = getFilesDir();
        loadDirectory(rootDir.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            super.onBackPressed();
        } else {
            goToParentDirectory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is untyped, so each entry is cast back to File.
        File file = (File) files.get(position);
        if (file.isDirectory()) {
            loadDirectory(file.getAbsolutePath());
        } else {
            Intent intent = new Intent(this, FileContentActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
