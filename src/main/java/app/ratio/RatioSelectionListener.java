/*
 * Ratio-group adapter listener that keeps a reference to its fragment and declares no methods of
 * its own.
 */
package app.ratio;

import app.adapter.RatioGroupAdapter;

public class RatioSelectionListener implements RatioGroupAdapter.RatioSelectListener {

    public final RatioFragment fragment;

    public RatioSelectionListener(RatioFragment ratioFragment) {
        this.fragment = ratioFragment;
    }

}
