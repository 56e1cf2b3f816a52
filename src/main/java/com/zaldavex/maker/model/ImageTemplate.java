package com.zaldavex.maker.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One image layer: read from a template or a saved edit, and written with ObjectOutputStream as
 * the layer's default (DisplayUtil.saveTemplate). The bitmap is not serialized.
 */
public class ImageTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Id of a saved layer: names its default and bitmap files ("idImage" of a saved edit). */
    public long id;
    public String link;
    /** The image's file path inside an unpacked template, or its path in a saved edit. */
    public String pathOfline;
    public Position position;
    public String lock = "false";
    public boolean hide;
    /** Nine comma-separated matrix values of a saved layer (see DisplayUtil.matrixToString). */
    public String matrix;
    public transient Bitmap bitmap;

    public ImageTemplate(String link, String pathOfline, Position position) {
        this.link = link;
        this.pathOfline = pathOfline;
        this.position = position;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPathOfline() {
        return pathOfline;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
