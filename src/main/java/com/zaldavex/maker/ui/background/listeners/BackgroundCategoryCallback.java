/*
 * Fills BackgroundActivity from a category list response. It stores the categories and a parallel
 * list of their template names, selects the first category, builds the group list and the picture
 * grid, and hides the loading indicator. A missing body or a transport failure hides the loading
 * indicator and shows a connection error.
 */
package com.zaldavex.maker.ui.background.listeners;

import android.widget.Toast;

import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.ui.background.BackgroundActivity;

import cover.maker.heart.crown.photo.editor.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundCategoryCallback implements Callback<CategoryList> {

    public final BackgroundActivity activity;

    public BackgroundCategoryCallback(BackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<CategoryList> call, Response<CategoryList> response) {
        // An error status has no body and is shown as a failure.
        if (response.body() == null) {
            // onFailure does not read its Throwable, so passing null is enough here.
            onFailure(call, null);
            return;
        }
        activity.categories = response.body().getData();
        // templateNames has one entry per category, at the same index.
        activity.templateNames = new ArrayList<>();
        for (int i = 0; i < activity.categories.size(); i++) {
            activity.templateNames.add(activity.categories.get(i).getTemplateName());
        }
        // categoryItems is emptied before selectCategory(0) and the list setup run.
        activity.categoryItems = new ArrayList<>();
        activity.selectCategory(0);
        activity.initGroupList();
        activity.initPictureGrid();
        activity.hideLoading();
    }

    @Override
    public void onFailure(Call<CategoryList> call, Throwable t) {
        activity.hideLoading();
        Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
    }
}
