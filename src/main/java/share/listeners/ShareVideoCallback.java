package share.listeners;

import com.zaldavex.maker.ui.share.SaveAndShareActivity;
import com.google.android.gms.ads.VideoController;

public class ShareVideoCallback extends VideoController.VideoLifecycleCallbacks{

    public final SaveAndShareActivity activity;

    public ShareVideoCallback(SaveAndShareActivity activity) {
        this.activity = activity;
    }

    /**
     * The onVideoEnd() override is empty, so this callback takes no action.
     */
    @Override
    public void onVideoEnd() {}
}
