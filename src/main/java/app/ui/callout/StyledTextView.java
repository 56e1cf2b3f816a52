/*
 * Draws its own multi-line text on a canvas, with an optional blurred shadow pass and an outline
 * pass under the fill. onMeasure measures every line's glyph outline, keeps the widest line's
 * bounds and sizes the view from those bounds, a padding of one fifth of the text size, and the
 * line spacing. onDraw then reads the same bounds and padding to position each line, so it relies
 * on a measure pass having run first. The setters store style values in public fields, and some of
 * them request a new layout or a redraw.
 */
package app.ui.callout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.TextView;

import com.zaldavex.maker.model.TextTemplate;

public class StyledTextView extends TextView implements Cloneable {
    public boolean lowerCase = false;
    public final Paint paint;
    public float rotation;
    /**
     * Ink bounds of the widest line, relative to its baseline, so top is usually negative;
     * onMeasure writes it and onDraw reads it.
     */
    public RectF bounds;
    public String align;
    public float lineSpacing;
    public boolean bold;
    public boolean italic;
    public boolean underlined;
    /**
     * Blur level from 0 to 50, derived from a percentage by setBlurShadow; 100 or more turns the
     * blur off in onDraw.
     */
    public float blurShadow;
    public float widthShadow;
    public int colorShadow;
    public int opacityShadow;
    public boolean visibleShadow;
    public String styleString;
    public int textColor;
    public String colorString;
    public int opacityColor;
    /**
     * The raw shadow percentage; a nonzero value, together with a nonzero colorShadow, enables the
     * shadow pass.
     */
    public int blurShadowValues;
    public long templateId;
    public Bitmap backgroundBitmap;
    public int alphaBackground;
    /**
     * Outline colour and stroke width; if either is zero, onDraw skips the outline pass.
     */
    public int oColor;
    public float oSize;
    public int opacityBorder;
    public TextTemplate _templateDefault;
    /**
     * Padding around the text, recomputed as text size / 5 in every onMeasure; it is not the
     * letter spacing.
     */
    public float spacing;

    public StyledTextView(Context context, Typeface typeface) {
        super(context);
        paint = new Paint();
        align = "l";
        lineSpacing = 0;
        bold = false;
        italic = false;
        underlined = false;
        blurShadow = 0;
        widthShadow = 0;
        colorShadow = Color.RED;
        opacityShadow = 0;
        visibleShadow = false;
        bounds = new RectF();
        styleString = "";
        opacityColor = 255;
        blurShadowValues = 0;
        alphaBackground = 120;
        oSize = 0;
        opacityBorder = 255;
        spacing = 0;
        setFont(typeface);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Maps a 0 to 100 percentage linearly onto a range, e.g. 40 on 0 to 255 gives 255 * 40 / 100 =
     * 102.0.
     */
    public float interpolate(int yValue, float startYValue, float endYValue) {
        return ((endYValue - startYValue) * yValue / 100) + startYValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        String temp = getText().toString();
        String[] arr = temp.split("\n");

        Matrix drawMatri = new Matrix();
        // Moves the widest line's left ink edge and its top edge to half the padding, e.g. top -30
        // and padding 8 give dy = 34, so the first baseline sits at y = 34.
        float dx = -bounds.left + spacing / 2;
        float dy = -bounds.top + spacing / 2;
        drawMatri.postTranslate(dx, dy);
        // setMatrix replaces the canvas matrix with this translation instead of concatenating it.
        canvas.setMatrix(drawMatri);
        // aa is the x offset of the current line and bb is its baseline offset from the first
        // line.
        int aa = 0;
        int bb = 0;

        for (String s : arr) {
            RectF rectF = getTextBounds(paint, s);
            // "c" is tested before "r", and any other value keeps x at 0; e.g. with a bounds width
            // of 200 and a line width of 120, centre gives 40 and right gives 80.
            if (align.contains("c")) {
                aa = (int) ((bounds.width() - rectF.width()) / 2f);
            } else if (align.contains("r")) {
                aa = (int) (bounds.width() - rectF.width());
            }

            // shadow effect
            if (blurShadowValues != 0 && colorShadow != 0) {
                paint.setColor(colorShadow);
                paint.setAlpha(opacityShadow);
                paint.setStrokeWidth(widthShadow);
                // The else branch runs only when blurShadow < 100 and widthShadow > 0, so the blur
                // radius is always positive; e.g. width 8 and blur 20 give (100 - 20) * 8 * 1.8 /
                // 200 = 5.76.
                if (blurShadow >= 100 || widthShadow <= 0) {
                    paint.setMaskFilter(null);
                } else {
                    if (blurShadow <= 0)
                        paint.setMaskFilter(new BlurMaskFilter(1.8f * widthShadow / 2, BlurMaskFilter.Blur.NORMAL));
                    else
                        paint.setMaskFilter(new BlurMaskFilter((100f - blurShadow) * widthShadow * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
                }
                // The shadow is offset 1 px right and 2 px down from the text.
                canvas.drawText(s, aa + 1, bb + 2, paint);
            }
            // border effect
            if (oSize != 0 && oColor != 0) {
                // The shadow's blur is cleared first so it does not soften the outline.
                paint.setMaskFilter(null);
                paint.setColor(oColor);
                paint.setAlpha(opacityBorder);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(oSize);
                canvas.drawText(s, aa, bb, paint);
            }
            // The mask, alpha and style are reset so that the fill, and the next line's passes,
            // start from plain FILL settings.
            paint.setMaskFilter(null);
            paint.setColor(textColor);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(s, aa, bb, paint);
            // Every line advances by the widest line's height plus lineSpacing, which matches the
            // height that onMeasure reserves.
            bb = (int) (bounds.height() + lineSpacing + bb);
        }
    }

    public int lineCount;

    @Override
    public void onMeasure(int arg0, int arg1) {
        String temp = getText().toString();
        // The measure specs from the parent are not consulted; e.g. a text size of 40 gives a
        // padding of 8, half of it on each side.
        spacing = getSize() / 5;
        lineCount = 0;
        bounds = new RectF();
        // split drops trailing empty lines, so "a\n" counts as 1 line, while empty text still
        // counts as 1 line with zero-sized bounds.
        String arr[] = temp.split("\n");
        for (String s : arr) {
            lineCount++;
            RectF rectF = getTextBounds(paint, s);
            if (rectF.width() > bounds.width())
                bounds = rectF;

        }
        int mMeasuredWidth = (int) (bounds.width() + spacing);
        // E.g. a line height of 30, 3 lines, lineSpacing 5 and padding 8 give 90 + 10 + 8 = 108.
        int mMeasuredHeight = (int) (bounds.height() * lineCount + (lineSpacing * (lineCount - 1)) + spacing);

        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * Returns exact ink bounds of the glyph path at baseline 0; it also copies the TextView's text
     * size into the paint, which is where getSize reads it.
     */
    public final RectF getTextBounds(Paint paint, String string) {
        RectF rect = new RectF();
        Path textPath = new Path();
        paint.setTextSize(getTextSize());
        paint.getTextPath(string, 0, string.length(), 0, 0, textPath);
        textPath.computeBounds(rect, true);
        return rect;
    }

    public void setFont(Typeface font) {
        paint.setTypeface(font);
        requestLayout();
        invalidate();
    }

    /**
     * A colour of 0 (fully transparent) is replaced with white.
     */
    public void setColor(int color) {
        if (color == 0) {
            color = Color.WHITE;
        }
        textColor = color;
        requestLayout();
        invalidate();
    }


    public void setAlign(String arg) {
        align = arg;
        invalidate();

    }

    /**
     * The letter spacing, in ems, goes to the paint and leaves the spacing field untouched.
     */
    public void setSpacing(float spacing) {
        paint.setLetterSpacing(spacing);
        requestLayout();
        invalidate();
    }


    public void setLine(float arg) {
        lineSpacing = arg;
        requestLayout();
        invalidate();

    }


    /**
     * Each call with true appends another "b", so two calls give "bb"; false does not remove it
     * (see removeStyleCharacter).
     */
    public void setBold(boolean arg) {
        bold = arg;
        if (bold) {
            styleString += "b";
        }
        paint.setFakeBoldText(bold);

        requestLayout();
    }

    /**
     * A negative skew slants the glyph tops to the right.
     */
    public void setItalic(boolean arg) {
        if (arg) {
            styleString += "i";
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }
        italic = arg;

        requestLayout();
    }

    /**
     * One percentage drives both values, e.g. 40 with a text size of 40 gives width 40 / 2 * 40 /
     * 100 = 8 and blur 50 * 40 / 100 = 20.
     */
    public void setBlurShadow(int blurShadowInPercent) {
        blurShadowValues = blurShadowInPercent;
        widthShadow = interpolate(blurShadowInPercent, 0f, getSize() / 2);
        blurShadow = interpolate(blurShadowInPercent, 0f, 50);
    }

    public void setWidthShadow(float arg) {
        widthShadow = arg;
    }

    public void setOpacityShadow(int opacityShadowInPercent) {
        // E.g. 50 percent gives 127.5, which is truncated to 127.
        this.opacityShadow = (int) interpolate(opacityShadowInPercent, 0f, 255f);
        invalidate();
    }

    public void setColorShadow(int color) {
        colorShadow = color;
        invalidate();
    }

    public void setSizeStroke(float arg) {
        oSize = arg;
    }

    public void setOpacityBorder(float arg) {
        opacityBorder = (int) arg;
    }

    public void setBorderColor(int arg) {
        setColorStroke(arg);
    }

    /**
     * Deletes the first occurrence of ch, e.g. removing 'i' from "bib" leaves "bb".
     */
    public final void removeStyleCharacter(char ch) {
        int i = 0;
        for (int j = 0; j < styleString.length(); ++j) {
            if (ch == styleString.charAt(j)) {
                i = j;
                break;
            }
        }
        StringBuilder builder = new StringBuilder(styleString);
        builder.deleteCharAt(i);
        styleString = builder.toString();
    }


    public float getOpacityShadow() {
        return opacityShadow;
    }

    public float getRotate() {
        return rotation;
    }

    public void setRotate(float arg) {
        rotation = arg;
    }

    public float getSize() {
        return paint.getTextSize();
    }

    public float getSpace() {
        return paint.getLetterSpacing();
    }

    public float getLine() {
        return lineSpacing;
    }

    public String getAlign() {
        return align;
    }

    public float getWidthShadow() {
        return widthShadow;

    }


    public String getStyleString() {
        return styleString;
    }

    public int getOpacityText() {
        return opacityColor;
    }

    public String getColorPaint() {
        return colorString;
    }

    public void setColorString(String arg) {
        colorString = arg;
    }

    public int getColorShadow() {
        return colorShadow;
    }


    public float getOpacityBorder() {
        return opacityBorder;
    }


    /**
     * This returns the same value as getOpacityBorder, as an int.
     */
    public int getOpacityStroke() {
        return opacityBorder;
    }

    public float getSizeStroke() {
        return oSize;
    }

    public int getColorStroke() {
        return oColor;
    }

    public void setColorStroke(int color) {
        oColor = color;
    }

    public int getBlurShadowValues() {
        return blurShadowValues;
    }

    public float getBlurShadow() {
        return blurShadow;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap arg) {
        backgroundBitmap = arg;
    }

    public int getAlphaBackground() {
        return alphaBackground;
    }

    public void setAlphaBackground(int arg) {
        alphaBackground = arg;
    }

    public void setOpacityText(int arg) {
        opacityColor = arg;

        invalidate();
    }

    public void setIdDefault(long id_temp) {
        templateId = id_temp;
    }

    public void setDefaultTextTemplate(TextTemplate templateDefault) {
        _templateDefault = templateDefault;
    }

    public TextTemplate getDefaultTextTemplate() {
        return _templateDefault;
    }

    public long getIdTextTemplate() {
        return templateId;
    }

    /**
     * Writes the same field as setSizeStroke, but from an int.
     */
    public void setSizeStrokeNoRange(int arg) {
        oSize = arg;
    }

    /**
     * Object.clone copies the fields shallowly, so the paint, bounds, bitmap and template are
     * shared with the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The layer's hidden state, carried from its template to the CalloutView that shows it.
     */
    public boolean hidden;
}
