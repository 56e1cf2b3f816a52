package com.zaldavex.maker.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A saved edit as read back by DisplayUtil.parseLayoutSave: its JSON fields, layers and the
 * background and effect bitmaps saved beside it.
 */
public class LayoutSave {
    /** "idLayout"; also the name of the edit's preview file. */
    public String id;
    public String name;
    /** The edit's JSON file. */
    public String pathJson;
    /** "o_e_t": the effect's alpha, a numeric string. */
    public String opacityEffect;
    /** "m_p_t": the canvas matrix as nine comma-separated values. */
    public String pipMatrix;
    public List<TextTemplate> textTemplates;
    public List<ImageTemplate> imageTemplates;
    public Bitmap bitmap;
    public Bitmap effectBitmap;

    public String getName() {
        return name;
    }

    public String getOpacityEffect() {
        return opacityEffect;
    }

    public String getPipMatrix() {
        return pipMatrix;
    }

    public List<TextTemplate> getTextTemplates() {
        return textTemplates;
    }

    public List<ImageTemplate> getImageTemplates() {
        return imageTemplates;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getEffectBitmap() {
        return effectBitmap;
    }
}
