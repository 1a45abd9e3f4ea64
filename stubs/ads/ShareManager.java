package ads;

import android.app.Activity;

import listener.ShareCallback;

/**
 * STAND-IN for the ad module's share manager, the step after a picture is saved. The real one may
 * show an ad first; with no network ads here it hands straight on to openShareScreen.
 */
public class ShareManager {
    public void onImageSaved(Activity activity, ShareCallback callback) {
        callback.openShareScreen();
    }
}
