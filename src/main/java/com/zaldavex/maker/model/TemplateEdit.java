/*
 * Holds one template's data for the editor: the fields TemplateBuilder fills, plus a background
 * bitmap and a JSON string that are set separately through their own setters, while the getters
 * just return the public fields.
 */
package com.zaldavex.maker.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A template ready for the editor: its layers and background. Built by TemplateBuilder.
 */
public class TemplateEdit {
    public String name;
    /** The template's background path. */
    public String path;
    /**
     * Has no getter, so callers read the public field directly.
     */
    public boolean isOffline;
    public List<TextTemplate> textTemplateList;
    public List<ImageTemplate> imageTemplateList;
    /**
     * Stays null until setBackground is called, since the builder never sets it.
     */
    public Bitmap background;
    public String jsonString;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<TextTemplate> getTextTemplateList() {
        return textTemplateList;
    }

    public List<ImageTemplate> getImageTemplateList() {
        return imageTemplateList;
    }

    public Bitmap getBackground() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
