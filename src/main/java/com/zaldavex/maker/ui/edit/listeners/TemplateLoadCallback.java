/*
 * Receives the result of a template load. On success it stores the template, trims each text
 * template's font name in place and copies the background bitmap and path into the activity before
 * starting the editor. On cancel it finishes the activity with a fixed result code.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.content.Intent;

import app.net.download.TemplateLoader;
import com.zaldavex.maker.model.TemplateEdit;
import com.zaldavex.maker.model.TextTemplate;
import com.zaldavex.maker.ui.edit.EditActivity;

public class TemplateLoadCallback implements TemplateLoader.LoadCallback {
    
    public final EditActivity activity;
    
    public TemplateLoadCallback(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTemplateEditLoaded(TemplateEdit templateEdit) {
        activity.templateEdit = templateEdit;
        
        // The font names are rewritten in the stored objects, so running this twice on the same
        // template would trim them twice.
        for (int i = 0; i < templateEdit.getTextTemplateList().size(); i++) {
            TextTemplate textTemplate = (TextTemplate) templateEdit.getTextTemplateList().get(i);
            // drop the fixed-length prefix in front of the font file name
            String fileName = textTemplate.getFonts().substring(10);
            // Font strings shorter than 10 characters make substring throw
            // StringIndexOutOfBoundsException before the editor starts.
            textTemplate.setFonts(fileName);
        }
        
        activity.baseBitmap = templateEdit.getBackground();
        activity.backgroundPath = templateEdit.getPath();
        
        // This runs last so that initEditor sees the template, the trimmed fonts, the bitmap and
        // the path already in place.
        activity.initEditor();
    }
    
    @Override
    public void onLoadCancelled(String url) {
        // The caller receives result code 324 with an empty intent, and then the activity closes.
        Intent resultIntent = new Intent();
        final int resultCode = 324;
        activity.setResult(resultCode, resultIntent);
        activity.finish();
    }
}
