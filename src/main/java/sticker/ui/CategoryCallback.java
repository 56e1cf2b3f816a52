/*
 * Handles the Retrofit reply to the sticker category request for a StickerFragment. With a body,
 * it copies the categories and their names into the fragment, builds the group and sticker lists
 * with the first group selected, and closes the loading dialog. A missing body or a failed call
 * shows an error snackbar, closes the dialog and removes the fragment.
 */
package sticker.ui;

import com.zaldavex.maker.model.CategoryList;
import com.google.android.material.snackbar.Snackbar;

import cover.maker.heart.crown.photo.editor.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryCallback implements Callback<CategoryList> {
    public final StickerFragment fragment;

    public CategoryCallback(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<CategoryList> call, Response<CategoryList> response) {
        CategoryList list = response.body();
        // An error status has no body and is shown as a failure.
        if (list == null) {
            onFailure(call, null);
            return;
        }
        fragment.templateLists = list.getData();
        fragment.templateNames = new ArrayList<>();
        for (int i = 0; i < fragment.templateLists.size(); i++) {
            fragment.templateNames.add(fragment.templateLists.get(i).getTemplateName());
        }
        // This order matters: templateNames must exist before initGroupList builds its adapter
        // from it, and loadGroup(0) must fill photoModels before initStickerList hands that list
        // to the sticker adapter.
        fragment.loadGroup(0);
        fragment.initGroupList();
        fragment.groupAdapter.setSelectedPosition(0);
        fragment.initStickerList();
        fragment.hideLoading();
    }

    @Override
    public void onFailure(Call<CategoryList> call, Throwable t) {
        Snackbar.make(fragment.rootView, fragment.getResources().getString(R.string.lable_error), 2000)
                .show();
        fragment.hideLoading();
        fragment.removeSelf();
    }
}
