package listener;

/**
 * STAND-IN for the ad module's ShareCallback: the step that the ad flow hands on to after an
 * interstitial (shareImage) or after a save (openShareScreen). Each screen implements only the
 * one it uses.
 */
public interface ShareCallback {
    default void shareImage() {
    }

    default void openShareScreen() {
    }
}
