/*
 * Snapshots a laid-out text view's size, detaches it and builds a placement matrix for the last
 * text template. The matrix is positioned inside the usable screen area, scaled to 0.6 about its
 * mapped centre and stored as a string. The template is then re-added through the activity and the
 * layer list is refreshed.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;

import app.ui.callout.StyledTextView;
import app.util.DisplayUtil;
import com.zaldavex.maker.model.TextTemplate;
import com.zaldavex.maker.ui.edit.EditActivity;

import java.util.List;

public class TemplateSnapshotTask implements Runnable {
    
    public final EditActivity activity;
    public final StyledTextView view;
    public final TextTemplate template;
    
    public TemplateSnapshotTask(EditActivity activity, StyledTextView view, TextTemplate template) {
        this.activity = activity;
        this.view = view;
        this.template = template;
    }
    
    @Override
    public void run() {
        // The size is read before the view is removed. createBitmap throws when either dimension
        // is 0, so the view must already be laid out.
        int width = view.getWidth();
        int height = view.getHeight();
        
        activity.stickerContainer.removeView(view);
        
        activity.baseBitmap.getWidth();
        Matrix matrix = new Matrix();
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        // The available height is screenHeight minus 112dp in pixels, minus adHeight. At density 2
        // with screenHeight 1920 and adHeight 100, that gives 1920 - 224 - 100 = 1596.
        matrix.postConcat(
            DisplayUtil.createPositionMatrix(
                snapshot,
                activity.screenWidth,
                (int) (activity.screenHeight - 
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112F, activity.getResources().getDisplayMetrics()))
                - activity.adHeight
            )
        );
        
        // Integer division happens before the floats are formed, so a width of 301 gives an x of
        // 150.
        float[] centerPoint = {width / 2, height / 2};
        matrix.mapPoints(centerPoint);
        // Scaling about the mapped centre shrinks the text to 60% while that point stays fixed.
        matrix.postScale(0.6F, 0.6F, centerPoint[0], centerPoint[1]);
        
        // The string form is stored on the template passed in.
        template.matrixRoot = DisplayUtil.matrixToString(matrix);
        
        List<TextTemplate> templates = activity.textTemplates;
        TextTemplate lastTemplate = templates.get(templates.size() - 1);
        // The template re-added is the last one in the list, at index size - 1. An empty list
        // makes get throw IndexOutOfBoundsException.
        activity.addTextTemplate(lastTemplate, matrix, activity.textTemplates.size() - 1, false);
        activity.refreshLayers(true);
    }
}
