package listener;

/**
 * STAND-IN for the ad module's DialogListener: how a rewarded ad reports back.
 */
public interface DialogListener {
    void onRewardEarned();

    void onFinished();

    void onDismissed();
}
