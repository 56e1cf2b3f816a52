package sticker.ui;

import com.zaldavex.maker.model.CategoryList;
import com.google.android.material.snackbar.Snackbar;

import cover.maker.heart.crown.photo.editor.R;

import java.util.ArrayList;

import l.b_2;
import l.d0;
import l.d_2;

public class CategoryCallback implements d_2<CategoryList> {
    public final StickerFragment fragment;

    public CategoryCallback(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(b_2<CategoryList> call, d0<CategoryList> response) {
        CategoryList list = response.b;
        // templateNames is filled in the same order as templateLists, so one index names and
        // selects the same category.
        fragment.templateLists = list.getData();
        fragment.templateNames = new ArrayList<>();
        for (int i = 0; i < fragment.templateLists.size(); i++) {
            fragment.templateNames.add(fragment.templateLists.get(i).getTemplateName());
        }
        fragment.loadGroup(0);
        fragment.initGroupList();
        // initGroupList must run before this because it creates groupAdapter.
        fragment.groupAdapter.setSelectedPosition(0);
        fragment.initStickerList();
        fragment.hideLoading();
    }

    @Override
    public void a(b_2<CategoryList> call, Throwable t) {
        // On failure the fragment closes itself after showing the error.
        Snackbar.a(fragment.rootView, fragment.q().getString(R.string.lable_error), 2000)
                .e();
        fragment.hideLoading();
        fragment.removeSelf();
    }
}
