package premium;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * STAND-IN for the billing module's purchase view: a plain column with the close icon, the
 * headline, the features, the monthly and yearly plans and a buy button. Buying asks the billing
 * stand-in, which answers unpaid, and a dialog says that the purchase did not go through.
 */
public class PremiumView {

    public interface Listener {
        void onCloseClicked();

        void onPurchaseUpdated(String productId);
    }

    private final PremiumViewBuilder b;
    private final LinearLayout root;
    private final LinearLayout features;
    private final TextView monthlyPlan, yearlyPlan;
    private String selectedSku;
    private AlertDialog dialog;

    PremiumView(final PremiumViewBuilder builder) {
        b = builder;
        root = new LinearLayout(b.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.backgroundColor);

        LinearLayout header = new LinearLayout(b.activity);
        header.setBackgroundColor(b.headerColor);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView close = new ImageView(b.activity);
        close.setImageResource(b.activity.getResources().getIdentifier(b.closeIcon, "drawable", b.activity.getPackageName()));
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.listener.onCloseClicked();
            }
        });
        header.addView(close, new LinearLayout.LayoutParams(dp(b.closeIconWidth), dp(b.closeIconHeight)));
        header.addView(text("Premium", b.headerTextColor, b.headerTextSize, b.titleFont));
        root.addView(header);

        LinearLayout content = new LinearLayout(b.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(b.contentBackgroundColor);
        content.addView(text(b.headline, b.headlineColor, b.headlineSize, b.titleFont));
        features = new LinearLayout(b.activity);
        features.setOrientation(LinearLayout.VERTICAL);
        content.addView(features);
        monthlyPlan = plan("Monthly", b.monthlySku);
        yearlyPlan = plan("Yearly", b.yearlySku);
        content.addView(monthlyPlan);
        content.addView(yearlyPlan);
        selectPlan(b.yearlySku);

        Button buy = new Button(b.activity);
        buy.setText("Buy");
        buy.setTextColor(b.buttonTextColor);
        buy.setBackgroundColor(b.buttonColor);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.billing.launchBillingFlow(b.activity, selectedSku)) {
                    b.listener.onPurchaseUpdated(selectedSku);
                } else {
                    showNotPaid();
                }
            }
        });
        content.addView(buy);
        root.addView(content);
    }

    private int dp(int value) {
        return Math.round(value * b.activity.getResources().getDisplayMetrics().density);
    }

    private TextView text(String value, int color, int size, String font) {
        TextView view = new TextView(b.activity);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setTypeface(Typeface.createFromAsset(b.activity.getAssets(), font));
        return view;
    }

    private TextView plan(String period, final String sku) {
        TextView view = text(period + " plan", b.planTextColor, b.featureTextSize, b.textFont);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlan(sku);
            }
        });
        return view;
    }

    private void selectPlan(String sku) {
        selectedSku = sku;
        monthlyPlan.setBackgroundColor(sku.equals(b.monthlySku) ? b.selectedPlanColor : b.planBackgroundColor);
        yearlyPlan.setBackgroundColor(sku.equals(b.yearlySku) ? b.selectedPlanColor : b.planBackgroundColor);
    }

    private void showNotPaid() {
        TextView title = text("Purchase not completed", b.dialogTitleColor, b.dialogTitleSize, b.titleFont);
        title.setBackgroundColor(b.dialogBackgroundColor);
        TextView message = text("The purchase did not go through; nothing was charged.", b.dialogMessageColor, b.dialogMessageSize, b.textFont);
        message.setBackgroundColor(b.dialogBackgroundColor);
        dialog = new AlertDialog.Builder(b.activity).setCustomTitle(title).setView(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public PremiumView setFeatures(List<String> list) {
        features.removeAllViews();
        for (String feature : list) {
            features.addView(text("\u2022 " + feature, b.featureTextColor, b.featureTextSize, b.textFont));
        }
        return this;
    }

    public View getView() {
        return root;
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onDestroy() {
        close();
    }
}
