package com.zaldavex.maker.ui.quanoRex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.LayoutSave;

import cover.maker.heart.crown.photo.editor.R;

import app.adapter.QuanoRexAdapter;
import app.quanorex.QuanoRexCallback;
import app.util.DisplayUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My edits: every edit the editor saved, newest first; a tap reopens it in the editor.
 */
public class QuanoRexActivity extends AppCompatActivity {
    private static final String EDITED_FOLDER = "/data/data/cover.maker.heart.crown.photo.editor/file/edited/";

    public List<LayoutSave> saves = new ArrayList<>();
    /**
     * The edit last opened in the editor; QuanoRexAdapter sets it.
     */
    public int selectedPosition = -1;
    public QuanoRexAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanorex_activity);
        loadSaves();
        adapter = new QuanoRexAdapter(new QuanoRexCallback(this));
        RecyclerView saveList = findViewById(R.id.reSaves);
        saveList.setLayoutManager(new GridLayoutManager(this, 2));
        saveList.setAdapter(adapter);
    }

    /**
     * Reads every edit file (edit_<time>.txt) as the editor's LoadLayoutTask does; a file that
     * does not parse is left out.
     */
    public void loadSaves() {
        saves.clear();
        File[] files = new File(EDITED_FOLDER + "edit/").listFiles();
        if (files != null) {
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                try {
                    LayoutSave save = DisplayUtil.parseLayoutSave(new JSONObject(DisplayUtil.readFile(file.getAbsolutePath())));
                    save.pathJson = file.getAbsolutePath();
                    saves.add(save);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the edit's file and preview and its row. Its background and effect pictures are
     * named after the edit's name, which edits of one template share, so they go with the last
     * edit of that name.
     */
    public static void removeItem(QuanoRexActivity activity, int position) {
        LayoutSave save = activity.saves.remove(position);
        new File(save.pathJson).delete();
        new File(EDITED_FOLDER + "preview/" + save.id).delete();
        boolean shared = false;
        for (LayoutSave other : activity.saves) {
            shared |= save.getName().equals(other.getName());
        }
        if (!shared) {
            new File(EDITED_FOLDER + "background/" + save.getName()).delete();
            new File(EDITED_FOLDER + "effect/" + save.getName()).delete();
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reopened edit saved again returns RESULT_OK: the list is read again.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            loadSaves();
            adapter.notifyDataSetChanged();
        }
    }
}
