/*
 * Implements the layer adapter's listener interface while only keeping a reference to the editor
 * activity. It overrides no methods itself.
 */
package com.zaldavex.maker.ui.edit.listeners;

import app.adapter.LayerAdapter;
import com.zaldavex.maker.ui.edit.EditActivity;

public class EditorCallbacks implements LayerAdapter.LayerListener {
    
    public final EditActivity activity;
    
    public EditorCallbacks(EditActivity activity) {
        this.activity = activity;
    }
    
}
