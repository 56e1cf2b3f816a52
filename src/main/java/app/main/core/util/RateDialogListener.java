package app.main.core.util;

import android.content.DialogInterface;

/**
 * The rate dialog's negative button: just closes the dialog.
 */
public class RateDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
