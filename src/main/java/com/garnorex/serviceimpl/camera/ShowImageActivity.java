/*
 * Builds its list of paths once, in onCreate, and shows it in a horizontal RecyclerView that a
 * PagerSnapHelper pages one item at a time. The list is shared with ShowImageAdapter, so
 * deleteCurrent removes the entry from it and then refreshes the adapter. The current page is read
 * back from the layout manager whenever the scroll state changes, which keeps the title on the
 * shown file's name and the empty text in step with the list.
 */
package com.garnorex.serviceimpl.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The album's viewer: one page a file, pictures and videos, from extra "images" (paths) opened at
 * extra "index"; without them, the snapshots and recordings the live view wrote, newest first. A
 * long press on a picture offers to save it; delete removes the shown file; a tap on a picture hides
 * or shows the title bar.
 */
public class ShowImageActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_INDEX = "index";

    private final List<String> images = new ArrayList<>();
    private ShowImageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View titleLayout;
    private TextView titleView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // A given list, even an empty one, is used as it is; the folder is read only when the
        // extra is absent.
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (given != null) {
            images.addAll(given);
        } else {
            // A missing ipc folder gives a null listing and an empty album.
            File[] files = new File(getExternalFilesDir(null), "ipc").listFiles();
            if (files != null) {
                // Compares b to a, so the most recently modified file comes first.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    images.add(file.getPath());
                }
            }
        }
        titleLayout = findViewById(R.id.layout_title);
        titleView = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.tv_no_event);
        RecyclerView pages = findViewById(R.id.rv_images);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pages);
        adapter = new ShowImageAdapter(this, images, true, true);
        pages.setAdapter(adapter);
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                showTitle();
            }
        });
        // Clamps the index into the list: 5 with 3 items opens the last page, a negative index
        // opens the first, and an empty list gives 0.
        pages.scrollToPosition(Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), images.size() - 1)));
        findViewById(R.id.tv_del).setOnClickListener(v -> deleteCurrent());
        showTitle();
    }

    private int currentIndex() {
        // During a swipe no page may be fully visible (-1); the first partly visible page is then
        // taken, and 0 when none is laid out.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index < 0) {
            index = layoutManager.findFirstVisibleItemPosition();
        }
        return Math.max(0, index);
    }

    private void showTitle() {
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        // The min keeps the index valid after the last page has been deleted.
        titleView.setText(images.isEmpty() ? "" : new File(images.get(Math.min(currentIndex(), images.size() - 1))).getName());
    }

    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        int index = Math.min(currentIndex(), images.size() - 1);
        // A file that is already gone is still dropped from the list; one that exists but cannot
        // be deleted stays.
        if (new File(images.get(index)).delete() || !new File(images.get(index)).exists()) {
            images.remove(index);
            // Refreshes the whole list, since the adapter holds this same list.
            adapter.notifyDataSetChanged();
        }
        showTitle();
    }

    /** A tap on a picture hides the title bar, or shows it again. */
    public void handlePhotoTap() {
        titleLayout.setVisibility(titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy(), so the adapter's popup is closed while the window still
        // exists.
        adapter.dismissPopup();
        super.onDestroy();
    }
}
