package com.zaldavex.maker.model;

import java.io.Serializable;

/**
 * A layer's place on the background bitmap, in its pixels. Text templates give only the top-left
 * corner; image templates give both corners.
 */
public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Position(float x, float y) {
        this.left = x;
        this.top = y;
    }

    public Position(float x1, float y1, float x2, float y2) {
        this.left = x1;
        this.top = y1;
        this.right = x2;
        this.bottom = y2;
    }
}
