/*
 * Holds one text layer's content, font, position, alignment and its stroke, shadow and
 * background-opacity settings. The constructor fills only the basic fields; the rest keep their
 * field defaults until setters change them. Most values are public fields with matching accessors.
 * Because the class is Serializable with a fixed serialVersionUID, renaming or retyping a
 * non-transient field changes how objects written earlier read back.
 */
package com.zaldavex.maker.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One text layer: read from a template or a saved edit, and written with ObjectOutputStream as
 * the layer's default (DisplayUtil.saveTemplate). The background bitmap is not serialized.
 */
public class TextTemplate implements Serializable {
    /**
     * Fixed so that objects written before a compatible field change still deserialize; without it
     * Java would compute the id from the class shape and reject older data.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String content;
    public float sizeText;
    public String color;
    public String fonts;
    /**
     * Text layers are usually built with the two-argument Position, so only left and top carry
     * meaning here.
     */
    public Position position;
    public String style;
    public String spacing;
    public String lineHeight;
    public String align;
    /**
     * Kept as strings: rotate starts empty and lock as "false", so a layer built by the
     * constructor never has null in either.
     */
    public String rotate = "";
    public String lock = "false";
    /**
     * Unlike lock, hide is a real boolean, so the two flags are read and written differently.
     */
    public boolean hide;
    // Defaults follow StyledTextView's own defaults.
    public String opacityText = "255";
    public int opacityStroke = 255;
    public int sizeStroker;
    public int colorStroker;
    public int blurShadowBlur;
    public int opacityShadow;
    public int colorShadow;
    public float widthShadow;
    public int opacityBackground = 120;
    /**
     * Being transient, it is null on any layer read back from serialization until
     * setBackgroundBitmap is called again.
     */
    public transient Bitmap backgroundBitmap;
    /** Nine comma-separated matrix values of a saved layer (see DisplayUtil.matrixToString). */
    public String matrix;
    /** Same format; the placing matrix of a text added in the editor, null for template texts. */
    public String matrixRoot;

    /**
     * Sets only these ten fields; stroke size, stroke colour and the shadow values start at 0,
     * hide at false, matrix and matrixRoot at null, and the opacities at 255, 255 and 120.
     */
    public TextTemplate(String id, String content, float sizeText, String color, String fonts, Position position,
                        String style, String spacing, String lineHeight, String align) {
        this.id = id;
        this.content = content;
        this.sizeText = sizeText;
        this.color = color;
        this.fonts = fonts;
        this.position = position;
        this.style = style;
        this.spacing = spacing;
        this.lineHeight = lineHeight;
        this.align = align;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public float getSizeText() {
        return sizeText;
    }

    public String getColor() {
        return color;
    }

    public String getFonts() {
        return fonts;
    }

    public void setFonts(String fonts) {
        this.fonts = fonts;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getStyle() {
        return style;
    }

    public String getSpacing() {
        return spacing;
    }

    public String getLineHeight() {
        return lineHeight;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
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

    /**
     * Parses the stored string on every call, so the default "255" gives 255; a null or
     * non-numeric value stored through setOpacityText makes Integer.parseInt throw
     * NumberFormatException here.
     */
    public int getOpacityText() {
        return Integer.parseInt(opacityText);
    }

    /**
     * Takes a string although the getter returns an int, so only decimal integer text such as
     * "120" should be stored.
     */
    public void setOpacityText(String opacityText) {
        this.opacityText = opacityText;
    }

    public int getOpacityStroke() {
        return opacityStroke;
    }

    public void setOpacityStroke(int opacityStroke) {
        this.opacityStroke = opacityStroke;
    }

    public int getSizeStroker() {
        return sizeStroker;
    }

    public void setSizeStroker(int sizeStroker) {
        this.sizeStroker = sizeStroker;
    }

    public int getColorStroker() {
        return colorStroker;
    }

    public void setColorStroker(int colorStroker) {
        this.colorStroker = colorStroker;
    }

    public int getBlurShadowBlur() {
        return blurShadowBlur;
    }

    public void setBlurShadowBlur(int blurShadowBlur) {
        this.blurShadowBlur = blurShadowBlur;
    }

    public int getOpacityShadow() {
        return opacityShadow;
    }

    public void setOpacityShadow(int opacityShadow) {
        this.opacityShadow = opacityShadow;
    }

    public int getColorShadow() {
        return colorShadow;
    }

    public void setColorShadow(int colorShadow) {
        this.colorShadow = colorShadow;
    }

    public float getWidthShadow() {
        return widthShadow;
    }

    public void setWidthShadow(float widthShadow) {
        this.widthShadow = widthShadow;
    }

    public int getOpacityBackground() {
        return opacityBackground;
    }

    public void setOpacityBackground(int opacityBackground) {
        this.opacityBackground = opacityBackground;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }
}
