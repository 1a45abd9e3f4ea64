/*
 * Builds a one-row, horizontally scrolling set of text tabs held in a single LinearLayout child,
 * adding one TextView per addTab call in call order. A tap reports the tab's current index and its
 * label to the registered listener. The click handler does not change the selection look; only
 * setTabSelected does that.
 */
package com.ZenneZo.demo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal, scrollable strip of labelled tabs; one of them is marked as selected.
 */
public class TabHost extends HorizontalScrollView {
    private static final int SELECTED_BACKGROUND = Color.WHITE;
    private static final int SELECTED_TEXT = Color.BLACK;
    private static final int TEXT = Color.WHITE;

    /**
     * The scroll view's only child; every tab lives here, and a tab's child index is its position.
     */
    private final LinearLayout strip;
    private OnTabClickListener listener;

    public interface OnTabClickListener {
        void onTabClick(int position, String label);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip);
    }

    public void addTab(final String label) {
        final TextView tab = new TextView(getContext());
        // 12 dp in pixels: at density 3 this gives 36 px on the sides and 18 px at top and bottom.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setGravity(Gravity.CENTER);
        tab.setText(label);
        tab.setTextColor(TEXT);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is looked up at click time rather than captured when the tab is
                    // added, so it is the tab's place in the strip when tapped.
                    listener.onTabClick(strip.indexOfChild(tab), label);
                }
            }
        });
        strip.addView(tab);
    }

    /**
     * A position outside 0 to count minus 1, such as -1, leaves every tab unselected. The cast
     * expects every child of the strip to be a TextView, which addTab provides.
     */
    public void setTabSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setBackgroundColor(i == position ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            tab.setTextColor(i == position ? SELECTED_TEXT : TEXT);
            tab.setSelected(i == position);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
