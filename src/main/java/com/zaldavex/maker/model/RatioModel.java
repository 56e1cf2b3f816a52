package com.zaldavex.maker.model;

/**
 * A size preset; x and y of 0 mark the custom entry.
 */
public class RatioModel {
    public String color;
    public int x;
    public int y;
    public String title;
    public boolean isInstagram;

    public RatioModel(String color, int x, int y, String title) {
        this.color = color;
        this.x = x;
        this.y = y;
        this.title = title;
    }
}
