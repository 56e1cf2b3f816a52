/*
 * Connects a SavedActivity to the saved-thumbnail adapter's listener type, keeping the activity in
 * a final field set by the constructor.
 */
package savedtemplate.listeners;

import com.zaldavex.maker.ui.savedTemplate.SavedActivity;

import app.adapter.SavedThumbnailAdapter;

public class SavedActivityListener implements SavedThumbnailAdapter.SavedThumbnailListener {

    public final SavedActivity activity;

    public SavedActivityListener(SavedActivity activity) {
        this.activity = activity;
    }
}
