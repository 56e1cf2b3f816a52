package app.quanorex;

import com.zaldavex.maker.ui.quanoRex.QuanoRexActivity;

import app.adapter.QuanoRexAdapter;

/**
 * Gives the thumbnail loader access to the activity's saves; declares no callbacks itself.
 */
public class QuanoRexCallback  implements QuanoRexAdapter.QuanoRexListener {

    public final QuanoRexActivity activity;
    public QuanoRexCallback(QuanoRexActivity activity) {
        this.activity = activity;
    }

}
