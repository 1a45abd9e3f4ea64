package rewarddialog;

/**
 * STAND-IN for the ad module's reward-offer texts: title, message and the two button labels.
 */
public class RewardDialogContent {
    String title, message, negativeText, positiveText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }
}
