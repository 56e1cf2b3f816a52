/*
 * Sticker picker shown over the edit screen. onCreateView opens a blocking loading dialog and then
 * either requests the category list online, which CategoryCallback stores here, or reads the local
 * sticker folder names offline. Both paths then run loadGroup(0), initGroupList(), select row 0
 * and run initStickerList() in that order. Tapping a group rebuilds photoModels and hands it to
 * the sticker adapter. Tapping a sticker either downloads it through StickerDownloadCallback or,
 * if it is on disk, passes its bitmap to EditActivity through applySticker, which then removes the
 * fragment.
 */
package sticker.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaldavex.maker.model.PhotoModel;
import com.zaldavex.maker.model.TemplateList;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.google.android.material.snackbar.Snackbar;

import cover.maker.heart.crown.photo.editor.R;

import app.adapter.StickerDetailsAdapter;
import app.adapter.StickerGroupAdapter;
import app.api.TemplateApi;
import app.base.RemovableFragment;
import app.net.download.TemplateLoader;
import app.config.AppConfig;
import app.util.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends RemovableFragment {
    public RecyclerView groupRecycler, detailRecycler;
    public StickerGroupAdapter groupAdapter;
    public StickerDetailsAdapter stickerAdapter;
    public List<String> templateNames;
    /**
     * Stickers of the selected group. loadGroup may swap this for a new list object, so any
     * adapter holding the old reference has to be given the new one.
     */
    public List<PhotoModel> photoModels = new ArrayList<>();
    /**
     * One entry per online category. Offline it stays the empty list created in onCreateView.
     */
    public List<TemplateList> templateLists;
    public AlertDialog loadingDialog;
    public LottieAnimationView loadingAnimation, emptyAnimation;
    public TextView noDataText;
    public View rootView;
    /**
     * Set in onCreateView; when false, loadGroup lists only files already on disk.
     */
    public boolean isOnline = true;
    // Selects which EditActivity method receives the chosen sticker (124 or 125)
    public int targetMode = EditActivity.ACTION_FRAGMENT_ADD;

    /**
     * Wraps the current photoModels list, so loadGroup must have run first.
     */
    public final void initStickerList() {
        stickerAdapter = new StickerDetailsAdapter(photoModels);
        stickerAdapter.spanCount = 4;
        stickerAdapter.listener = position -> {
            PhotoModel photo = photoModels.get(position);
            if (!photo.isDownloaded()) {
                // The row is redrawn in its downloading state before the request is sent;
                // StickerDownloadCallback clears the flag on either outcome.
                photo.isDownloading = true;
                stickerAdapter.notifyItemChanged(position);

                String url = AppConfig.STICKER_BASE + photo.getPathToDownload();
                StickerDownloadCallback callback = new StickerDownloadCallback(this, photo, position);
                DisplayUtil.getApiClient().create(TemplateApi.class)
                        .fetchRaw(url)
                        .enqueue(callback);
            } else {
                applySticker(photo);
            }
        };
        // Four columns, matching the adapter's spanCount.
        detailRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false));
        detailRecycler.setAdapter(stickerAdapter);
    }

    public final void initGroupList() {
        groupAdapter = new StickerGroupAdapter(templateNames);
        // Any exception is swallowed and leaves the row without a thumbnail. This happens, for
        // example, offline where templateLists is empty, or for a category with no templates.
        groupAdapter.binder = (position, holder) -> {
            try {
                // The group thumbnail is the first template's thumbnail
                Glide.with(this).load(AppConfig.STICKER_BASE
                                + templateLists.get(position).getListTemplate().get(0).getThumbLink())
                        .apply(new RequestOptions().override(200, 200))
                        .into(holder);
            } catch (Exception ex) {

            }
        };

        groupAdapter.listener = position -> {
            // Keep the old selection before overwriting it so both the old and the new row are
            // passed to notifyItemChanged().
            groupAdapter.previousPosition = groupAdapter.selectedPosition;
            groupAdapter.selectedPosition = position;
            groupAdapter.notifyItemChanged(position);
            groupAdapter.notifyItemChanged(groupAdapter.previousPosition);
            // loadGroup may replace photoModels with a new list, so the adapter is pointed at the
            // current list before the full refresh.
            loadGroup(position);
            stickerAdapter.photos = photoModels;
            stickerAdapter.notifyDataSetChanged();
        };
        groupRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        groupRecycler.setAdapter(groupAdapter);
    }

    /**
     * Reads the sticker from the same path StickerDownloadCallback writes to. On an IOException
     * the trace is printed and the bitmap stays null. The fragment is removed afterwards whether
     * or not the activity is present.
     */
    public final void applySticker(PhotoModel photoModel) {
        Bitmap bitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream("/data/data/cover.maker.heart.crown.photo.editor/file/sticker/"
                + photoModel.getNamePackage() + "/" + photoModel.getName())) {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        EditActivity activity = (EditActivity) getActivity();
        if(activity != null) {
            // A targetMode other than the two known values applies nothing.
            if(targetMode == EditActivity.ACTION_FRAGMENT_REPLACE) {
                activity.applyStickerBitmap(bitmap);
            } else if(targetMode == EditActivity.ACTION_FRAGMENT_ADD) {
                activity.addStickerFromBitmap(bitmap);
            }
        }
        removeSelf();
    }

    public final void loadGroup(int position) {
        // When there are no group names, photoModels stays this emptied list. Otherwise it is
        // replaced below by a fresh list of files found on disk.
        photoModels.clear();

        if (templateNames.size() > 0) {
            String nameGroup = templateNames.get(position);
            List<PhotoModel> downloaded = new ArrayList<>();
            File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/sticker/" + nameGroup);
            // With no folder for the group yet, the group starts with no downloaded entries.
            if (file.exists()) {
                String[] items = file.list();
                for (int i = 0; i < items.length; i++) {
                    // Local entries are marked downloaded and given empty strings in the first and
                    // last arguments, so tapping them goes straight to applySticker.
                    downloaded.add(new PhotoModel("", true, nameGroup, items[i], ""));
                }
            }
            photoModels = downloaded;
        }
        if (isOnline) {
            // Online, every remote sticker of the group is considered, and only those not yet on
            // disk are appended after the local ones.
            for (int i = 0; i < templateLists.get(position).getListTemplate().size(); i++) {
                String temp = templateLists.get(position).getListTemplate().get(i).getLink();
                // Take the file name after the last '/' of the link
                int current = temp.length() - 1;
                String nameItem = "";
                // Collects characters from the end back to the last '/', then reverses them. For
                // example, "x/y/star.png" gathers "gnp.rats", which becomes "star.png".
                while (current > 0) {
                    if (temp.charAt(current) != '/') {
                        nameItem += temp.charAt(current);
                        current--;
                    } else {
                        break;
                    }
                }
                StringBuilder sb = new StringBuilder(nameItem);
                nameItem = sb.reverse().toString();

                PhotoModel photoModel = new PhotoModel(templateLists.get(position).getListTemplate().get(i).getThumbLink(),
                        false,
                        templateLists.get(position).getTemplateName(),
                        nameItem,
                        templateLists.get(position).getListTemplate().get(i).getLink());
                File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/sticker/"
                        + photoModel.getNamePackage() + "/" + photoModel.getName());
                boolean exists = file.exists();
                photoModel.setDownloaded(exists);
                // Files already on disk were added by the scan above, so appending only the
                // missing ones keeps each sticker listed once. Appended entries therefore always
                // carry downloaded = false.
                if (!exists) {
                    photoModels.add(photoModel);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A throwaway RelativeLayout is passed as parent only so the layout params resolve; the
        // view is not attached to it.
        View view = inflater.inflate(R.layout.sticker_fragment, new RelativeLayout(getContext()), false);
        detailRecycler = view.findViewById(R.id.reDetailsSticker);
        groupRecycler = view.findViewById(R.id.reGroupSticker);
        // Snackbars are anchored to the edit screen's root view, not to this fragment's view.
        rootView = getActivity().findViewById(R.id.rootEdit);
        emptyAnimation = view.findViewById(R.id.animation_view);
        emptyAnimation.setAnimation("em.json");
        noDataText = view.findViewById(R.id.txt_save_nodata);

        // Starts as an empty list so the offline path and the group binder never read a null list.
        templateLists = new ArrayList<>();

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getLayoutInflater();
        View alertView = layoutInflater.inflate(R.layout.layout_dialog_loading, null);
        alert.setView(alertView);
        loadingAnimation = alertView.findViewById(R.id.animation_view);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.playAnimation();

        loadingDialog = alert.create();
        alert.setCancelable(false);
        // The dialog that is shown is the one built after setCancelable(false), so the back key
        // cannot dismiss it.
        loadingDialog = alert.create();
        loadingDialog.show();
        loadingAnimation.playAnimation();
        // Removes the default window background so only the loading layout shows.
        loadingDialog.getWindow().setBackgroundDrawable(null);

        if (getContext() != null) {
            if (DisplayUtil.isNetworkAvailable(getContext())) {
                isOnline = true;
                // List setup is left to CategoryCallback, and the loading dialog stays open until
                // it answers.
                TemplateLoader.fetchCategories(AppConfig.stickerLink,
                        new CategoryCallback(this));
            } else {
                isOnline = false;
                // Offline, the groups are the folder names under the sticker directory. When there
                // are none, the empty-state animation and text are shown.
                templateNames = DisplayUtil.listFolders("/data/data/cover.maker.heart.crown.photo.editor/file/sticker");
                if (templateNames.isEmpty()) {
                    emptyAnimation.playAnimation();
                    emptyAnimation.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    emptyAnimation.pauseAnimation();
                    emptyAnimation.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                }
                // Same setup order as CategoryCallback.onResponse, because initStickerList needs
                // the photoModels that loadGroup fills.
                loadGroup(0);
                initGroupList();
                groupAdapter.setSelectedPosition(0);
                initStickerList();
                hideLoading();
                Snackbar.make(rootView, getResources().getString(R.string.error_no_network), 2000)
                        .show();
            }
        }

        return view;
    }

    /**
     * Used by the offline path here and by both outcomes of CategoryCallback to close the dialog.
     */
    public void hideLoading() {
        loadingDialog.cancel();
        loadingAnimation.pauseAnimation();
    }

    @Override
    public void removeSelf() {
        // After the base removal, the edit screen's sticker tab gets its white label and default
        // icon back.
        super.removeSelf();

        // Reset the sticker tab of the edit screen
        EditActivity activity = (EditActivity)getActivity();
        if(activity != null) {
            activity.stickerLabel.setTextColor(activity.getResources().getColor(R.color.white));
            activity.stickerIcon.setImageResource(R.drawable.ic_sticker);
        }
    }
}
