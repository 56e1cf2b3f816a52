/*
 * Shows a non-cancelable loading dialog with an animation, then requests topic templates from the
 * "link" argument and stores the "span" argument. TopicListCallback later fills topicRecyclerView
 * through the public fields and closes the dialog, so the view is returned before any data
 * arrives. Both arguments must be present in the fragment's arguments.
 */
package com.zaldavex.maker.ui.topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zaldavex.maker.model.TopicTemplate;

import app.adapter.TopicTemplateAdapter;
import app.api.TemplateApi;
import app.base.RemovableFragment;

import app.util.DisplayUtil;

import cover.maker.heart.crown.photo.editor.R;

import java.util.List;

/**
 * Public fields let TopicListCallback fill the list and close the dialog.
 */
public class TopicFragment extends RemovableFragment {
    public RecyclerView topicRecyclerView;
    public List<TopicTemplate> topicTemplates;
    public TopicTemplateAdapter topicAdapter;
    public int spanCount;
    public LottieAnimationView loadingAnimation;
    public Dialog loadingDialog;

    // Builds the topic list view, shows a loading dialog and requests the topics
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topic_fragment, container, false);
        topicRecyclerView = v.findViewById(R.id.reTopic);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_loading, null);
        builder1.setView(view);

        LottieAnimationView animation_view = view.findViewById(R.id.animation_view);
        loadingAnimation = animation_view;
        animation_view.setVisibility(View.VISIBLE);
        animation_view.setAnimation("loading.json");
        animation_view.playAnimation();

        // This first dialog is replaced by the second create(), which is built after
        // setCancelable(false), so only the shown dialog blocks dismissal.
        loadingDialog = builder1.create();
        builder1.setCancelable(false);
       loadingDialog = builder1.create();
        loadingDialog.show();
       loadingAnimation.playAnimation();
       // A null background removes the default window frame, so only the loading layout shows.
       loadingDialog.getWindow().setBackgroundDrawable(null);

        // getArguments() must be set, or this throws a NullPointerException.
        String link = getArguments().getString("link");
        spanCount = getArguments().getInt("span");
        TopicListCallback callback = new TopicListCallback(this);
        // enqueue runs the request in the background; Retrofit on Android calls the callback on
        // the main thread.
        DisplayUtil.getApiClient().create(TemplateApi.class)
                .fetchTopics(link)
                .enqueue(callback);
        return v;
    }
}
