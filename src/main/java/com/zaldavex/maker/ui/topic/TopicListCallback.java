/*
 * Handles the topic list response. It stores the templates on the fragment, builds an adapter with
 * a click listener inside a vertical list, and closes the loading dialog. A missing body or a
 * transport failure also closes the dialog and shows a connection error.
 */
package com.zaldavex.maker.ui.topic;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.TopicTemplateJson;

import app.adapter.TopicTemplateAdapter;

import cover.maker.heart.crown.photo.editor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicListCallback implements Callback<TopicTemplateJson> {
    public final TopicFragment fragment;
    public TopicListCallback(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<TopicTemplateJson> call, Response<TopicTemplateJson> response) {
        // An error status has no body and is shown as a failure.
        if (response.body() == null) {
            // onFailure does not read its Throwable, so passing null is enough here.
            onFailure(call, null);
            return;
        }
        fragment.topicTemplates = response.body().topicTempates;
        fragment.topicAdapter = new TopicTemplateAdapter(fragment.topicTemplates);
        fragment.topicAdapter.listener = new TopicItemClickListener(fragment);
        fragment.topicRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), RecyclerView.VERTICAL, false));
        fragment.topicRecyclerView.setAdapter(fragment.topicAdapter);
        // setHasFixedSize means adapter changes do not resize the list itself, and up to 20
        // off-screen item views stay bound for reuse.
        fragment.topicRecyclerView.setHasFixedSize(true);
        fragment.topicRecyclerView.setItemViewCacheSize(20);
        // The dialog closes and the animation pauses on every path, so loading never stays on
        // screen.
        fragment.loadingDialog.cancel();
        fragment.loadingAnimation.pauseAnimation();
    }

    @Override
    public void onFailure(Call<TopicTemplateJson> call, Throwable t) {
        fragment.loadingDialog.cancel();
        fragment.loadingAnimation.pauseAnimation();
        Toast.makeText(fragment.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
    }
}
