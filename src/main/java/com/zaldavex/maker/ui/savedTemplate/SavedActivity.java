/*
 * Fills a two-column grid with the absolute paths of the .png files in the app's image folder on
 * external storage, sorted in descending path-name order. The list and the adapter share the same
 * savedPaths instance. removeItem shrinks that list in place and deletes the file, so row
 * positions and list indices always match. A result of 141 for request 141 closes this screen as
 * well.
 */
package com.zaldavex.maker.ui.savedTemplate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cover.maker.heart.crown.photo.editor.R;

import app.adapter.SavedThumbnailAdapter;
import app.config.AppConfig;

import savedtemplate.listeners.SavedActivityListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My saves: the PNGs the editor's save wrote to the app's picture folder, newest first.
 */
public class SavedActivity extends AppCompatActivity {
    /**
     * Holds the display order of the grid. Position i here is row i of the adapter, which is why
     * removeItem can remove by position.
     */
    public List<String> savedPaths = new ArrayList<>();
    public SavedThumbnailAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_activity);
        // listFiles returns null when the folder is missing or cannot be listed. In that case the
        // list stays empty and the grid shows no rows.
        File[] files = new File(Environment.getExternalStorageDirectory(),
                AppConfig.APP_FOLDER + File.separator + AppConfig.IMAGE_FOLDER).listFiles();
        if (files != null) {
            // File orders by its path name, so the reverse order is descending by name: "b.png"
            // comes before "a.png". It is newest first only as far as the names sort that way.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // endsWith is case-sensitive, so a file named "x.PNG" is left out.
                if (file.getName().endsWith(".png")) {
                    savedPaths.add(file.getAbsolutePath());
                }
            }
        }
        // The adapter shares savedPaths, so its rows and the list stay index-aligned.
        adapter = new SavedThumbnailAdapter(savedPaths);
        adapter.listener = new SavedActivityListener(this);
        RecyclerView savedList = findViewById(R.id.reSaved);
        savedList.setLayoutManager(new GridLayoutManager(this, 2));
        savedList.setAdapter(adapter);
    }

    /**
     * position must be within 0..size-1, or remove throws IndexOutOfBoundsException before any
     * file is touched. The removed path is the one that gets deleted.
     */
    public static void removeItem(SavedActivity activity, int position) {
        new File(activity.savedPaths.remove(position)).delete();
        // Every row after the removed one shifts down by one, so all rows are rebound.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Home on the share screen (request 141) goes back to the home screen.
        if (requestCode == 141 && resultCode == 141) {
            finish();
        }
    }
}
