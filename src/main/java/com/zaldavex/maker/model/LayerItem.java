package com.zaldavex.maker.model;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A row of a layer list: a text layer has a title, an image layer a thumbnail.
 */
public class LayerItem {
    public String title;
    public View view;
    public Bitmap thumbnail;
    public String thumbnailPath;
    public boolean hideWatchVideo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean getHideWatchVideo() {
        return hideWatchVideo;
    }
}
