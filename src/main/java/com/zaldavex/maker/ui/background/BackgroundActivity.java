package com.zaldavex.maker.ui.background;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import com.zaldavex.maker.model.PhotoModel;
import com.zaldavex.maker.model.Template;
import com.zaldavex.maker.model.TemplateList;

import cover.maker.heart.crown.photo.editor.R;

import app.adapter.BackgroundDetailsAdapter;
import app.adapter.GroupAdapter;
import app.api.TemplateApi;
import app.config.AppConfig;
import app.net.download.TemplateLoader;
import app.util.DisplayUtil;

import com.zaldavex.maker.ui.background.listeners.BackgroundCategoryCallback;
import com.zaldavex.maker.ui.background.listeners.BackgroundDialogClickListener;
import com.zaldavex.maker.ui.background.listeners.BackgroundDownloadCallback;
import com.zaldavex.maker.ui.background.listeners.ColorPickListener;
import com.zaldavex.maker.ui.background.listeners.CustomImageSaveCallback;

import java.io.File;
import java.util.List;

/**
 * Picks the background of a new canvas (from 112, size w x h) or of the editor's canvas (from 145):
 * a colour, an online picture or a picture from the gallery.
 */
public class BackgroundActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_GALLERY = 1001;
    private static final String BACKGROUND_FOLDER = "/data/data/cover.maker.heart.crown.photo.editor/file/background/";

    public int requestCode, imageWidth, imageHeight;
    public boolean isStopped;
    public List<TemplateList> categories;
    public List<String> templateNames;
    public List<PhotoModel> categoryItems;
    public GroupAdapter groupAdapter;
    public BackgroundDetailsAdapter backgroundAdapter;
    public RecyclerView groupRecycler, backgroundRecycler;
    public AlertDialog loadingDialog;
    public LottieAnimationView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_activity);
        requestCode = getIntent().getIntExtra("from", 0);
        imageWidth = getIntent().getIntExtra("w", 0);
        imageHeight = getIntent().getIntExtra("h", 0);
        groupRecycler = findViewById(R.id.reGroup);
        backgroundRecycler = findViewById(R.id.reBackground);

        // Cancelable, so a request that never answers does not lock the colour and gallery buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
        builder.setView(dialogView);
        loadingView = dialogView.findViewById(R.id.animation_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimation("loading.json");
        loadingDialog = builder.create();

        findViewById(R.id.btnColor).setOnClickListener(v -> ColorPickerDialogBuilder.with(this)
                .setTitle("Color Picker")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("OK", new ColorPickListener(this))
                .setNegativeButton("Cancel", (dialog, which) -> {})
                .build()
                .show());

        findViewById(R.id.btnGallery).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        });

        // fetchCategories does nothing for an empty link (no config yet), so nothing is awaited then.
        if (!DisplayUtil.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setMessage("No internet connection: online backgrounds are not available.")
                    .setPositiveButton("OK", new BackgroundDialogClickListener(this))
                    .show();
        } else if (!DisplayUtil.isEmpty(AppConfig.backgroundLink)) {
            showLoading();
            TemplateLoader.fetchCategories(AppConfig.backgroundLink, new BackgroundCategoryCallback(this));
        }
    }

    /**
     * Fills categoryItems with the pictures of one category; a picture already on disk shows from
     * its file (empty path), any other from its thumbnail.
     */
    public void selectCategory(int position) {
        categoryItems.clear();
        String group = templateNames.get(position);
        for (Template template : categories.get(position).getListTemplate()) {
            String link = template.getLink();
            String name = link.substring(link.lastIndexOf('/') + 1);
            boolean downloaded = new File(BACKGROUND_FOLDER + group + "/" + name).exists();
            categoryItems.add(new PhotoModel(downloaded ? "" : template.getThumbLink(), downloaded, group, name, link));
        }
        if (backgroundAdapter != null) {
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The group list; a group's thumbnail is its first picture's.
     */
    public void initGroupList() {
        groupAdapter = new GroupAdapter(templateNames);
        groupAdapter.selectedPosition = 0;
        groupAdapter.thumbnailLoader = (position, thumbnail) -> Glide.with(this)
                .load(DisplayUtil.toFileUrl(categories.get(position).getListTemplate().get(0).getThumbLink()))
                .into(thumbnail);
        groupAdapter.itemClickListener = position -> {
            int previous = groupAdapter.selectedPosition;
            groupAdapter.selectedPosition = position;
            groupAdapter.notifyItemChanged(previous);
            groupAdapter.notifyItemChanged(position);
            selectCategory(position);
        };
        groupRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        groupRecycler.setAdapter(groupAdapter);
    }

    /**
     * The picture grid: a picture on disk opens at once, any other is downloaded first
     * (BackgroundDownloadCallback saves it and opens it).
     */
    public void initPictureGrid() {
        backgroundAdapter = new BackgroundDetailsAdapter(categoryItems);
        backgroundAdapter.columns = 3;
        backgroundAdapter.itemClickListener = position -> {
            PhotoModel photo = categoryItems.get(position);
            if (photo.isDownloaded()) {
                openBackground(photo);
            } else {
                photo.isDownloading = true;
                backgroundAdapter.notifyItemChanged(position);
                DisplayUtil.getApiClient().create(TemplateApi.class)
                        .fetchRaw(DisplayUtil.toFileUrl(photo.getPathToDownload()))
                        .enqueue(new BackgroundDownloadCallback(this, photo, position));
            }
        };
        backgroundRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        backgroundRecycler.setAdapter(backgroundAdapter);
    }

    public void showLoading() {
        loadingDialog.show();
        loadingView.playAnimation();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
        loadingView.pauseAnimation();
    }

    /**
     * Goes on with a downloaded picture as with one from the gallery: written to tmp.jpg, then the
     * editor opens on it ("custom"), or for 145 it goes back to the editor.
     */
    public void openBackground(PhotoModel photoModel) {
        new CustomImageSaveCallback(this).onBitmapLoaded(
                BitmapFactory.decodeFile(BACKGROUND_FOLDER + photoModel.getNamePackage() + "/" + photoModel.getName()),
                null, null, null);
    }

    /**
     * A download failed: the callback does not say which, so every row still downloading is reset.
     */
    public void onDownloadFailed() {
        for (int i = 0; i < categoryItems.size(); i++) {
            if (categoryItems.get(i).isDownloading) {
                categoryItems.get(i).isDownloading = false;
                backgroundAdapter.notifyItemChanged(i);
            }
        }
        Toast.makeText(this, "Error! Try another background", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 141) {
            // Home from the share screen: the editor closed, this closes too, and the caller's
            // ratio fragment with it.
            setResult(141, new Intent());
            finish();
        } else if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null) {
            showLoading();
            // A width under 20 is a ratio (as the editor reads it): the picture then keeps 1080 or more.
            int width = imageWidth < 20 ? 1080 : imageWidth;
            int height = imageWidth < 20 ? 1080 : imageHeight;
            BitmapLoadUtils.decodeBitmapInBackground(this, data.getData(),
                    Uri.fromFile(new File(getCacheDir(), "background.jpg")), width, height,
                    new CustomImageSaveCallback(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }
}
