package rewarddialog;

import android.app.Activity;

/**
 * STAND-IN for the ad module's RewardDialogBuilder: keeps the fonts, colours and sizes that the
 * plain RewardDialog uses.
 */
public class RewardDialogBuilder {
    final Activity activity;
    final RewardDialog.Listener listener;
    String titleFont, textFont;
    int titleColor, titleBackgroundColor, titleSize, borderColor, borderWidth, messageColor, messageSize;
    int backgroundColor, buttonTextColor, buttonTextSize, positiveButtonColor, negativeButtonColor, buttonHeight;
    int[] buttonPadding = new int[4];

    private RewardDialogBuilder(Activity activity, RewardDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogBuilder with(Activity activity, RewardDialog.Listener listener) {
        return new RewardDialogBuilder(activity, listener);
    }

    public RewardDialog build() {
        return new RewardDialog(this);
    }

    public RewardDialogBuilder setTitleFont(String v) { titleFont = v; return this; }
    public RewardDialogBuilder setTextFont(String v) { textFont = v; return this; }
    public RewardDialogBuilder setTitleColor(int v) { titleColor = v; return this; }
    public RewardDialogBuilder setTitleBackgroundColor(int v) { titleBackgroundColor = v; return this; }
    public RewardDialogBuilder setTitleSize(int v) { titleSize = v; return this; }
    public RewardDialogBuilder setBorderColor(int v) { borderColor = v; return this; }
    public RewardDialogBuilder setBorderWidth(int v) { borderWidth = v; return this; }
    public RewardDialogBuilder setMessageColor(int v) { messageColor = v; return this; }
    public RewardDialogBuilder setMessageSize(int v) { messageSize = v; return this; }
    public RewardDialogBuilder setBackgroundColor(int v) { backgroundColor = v; return this; }
    public RewardDialogBuilder setButtonTextColor(int v) { buttonTextColor = v; return this; }
    public RewardDialogBuilder setButtonTextSize(int v) { buttonTextSize = v; return this; }
    public RewardDialogBuilder setPositiveButtonColor(int v) { positiveButtonColor = v; return this; }
    public RewardDialogBuilder setNegativeButtonColor(int v) { negativeButtonColor = v; return this; }
    public RewardDialogBuilder setButtonPadding(int l, int t, int r, int b) { buttonPadding = new int[]{l, t, r, b}; return this; }
    public RewardDialogBuilder setButtonHeight(int v) { buttonHeight = v; return this; }
}
