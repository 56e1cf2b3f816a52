/*
 * A dialog click listener that holds the background activity and does nothing for any button.
 */
package com.zaldavex.maker.ui.background.listeners;

import android.content.DialogInterface;

import com.zaldavex.maker.ui.background.BackgroundActivity;

public class BackgroundDialogClickListener implements DialogInterface.OnClickListener {
    public final BackgroundActivity activity;
    public BackgroundDialogClickListener(BackgroundActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
