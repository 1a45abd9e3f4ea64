package rewarddialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the ad module's reward-offer dialog: a plain dialog with a title, a message and
 * two buttons, styled by its builder. The buttons report to the Listener and leave dismissing to
 * it.
 */
public class RewardDialog {

    public interface Listener {
        void onNegativeClicked();

        void onPositiveClicked();
    }

    private final Dialog dialog;
    private final TextView title, message;
    private final Button negative, positive;

    RewardDialog(RewardDialogBuilder b) {
        dialog = new Dialog(b.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(b.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setStroke(b.borderWidth, b.borderColor);
        root.setBackground(background);

        title = new TextView(b.activity);
        title.setTextColor(b.titleColor);
        title.setBackgroundColor(b.titleBackgroundColor);
        title.setTextSize(b.titleSize);
        title.setTypeface(Typeface.createFromAsset(b.activity.getAssets(), b.titleFont));
        root.addView(title);

        message = new TextView(b.activity);
        message.setTextColor(b.messageColor);
        message.setTextSize(b.messageSize);
        message.setTypeface(Typeface.createFromAsset(b.activity.getAssets(), b.textFont));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(b.activity);
        negative = button(b, b.negativeButtonColor);
        positive = button(b, b.positiveButtonColor);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.listener.onNegativeClicked();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.listener.onPositiveClicked();
            }
        });
        buttons.addView(negative, new LinearLayout.LayoutParams(0, b.buttonHeight, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, b.buttonHeight, 1));
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private static Button button(RewardDialogBuilder b, int color) {
        Button button = new Button(b.activity);
        button.setBackgroundColor(color);
        button.setTextColor(b.buttonTextColor);
        button.setTextSize(b.buttonTextSize);
        button.setPadding(b.buttonPadding[0], b.buttonPadding[1], b.buttonPadding[2], b.buttonPadding[3]);
        button.setTypeface(Typeface.createFromAsset(b.activity.getAssets(), b.textFont));
        return button;
    }

    public void setContent(RewardDialogContent content) {
        title.setText(content.title);
        message.setText(content.message);
        negative.setText(content.negativeText);
        positive.setText(content.positiveText);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
