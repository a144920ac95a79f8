/*
 * Builds a bottom-anchored, full-width dialog whose rows are created in code from a string array;
 * each builder method returns the same instance, so calls chain. build() must run first, because
 * it creates the dialog and looks up the row container and the cancel row that all the other
 * methods use.
 */
package com.garnorex.base.views;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * Action sheet at the bottom of the screen: one row per item, an optional cancel row.
 * Usage: new BottomListDialog(ctx).build().setItems(items, color, listener).showCancel().display().
 * Tapping a row closes the sheet and reports the row's index.
 */
public class BottomListDialog {

    /**
     * Receives the zero-based position of the tapped row in the items array.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemContainer;
    private LDSTextView cancelTv;

    public BottomListDialog(Context context) {
        this.context = context;
    }

    /** Creates the sheet; call before the other methods. */
    public BottomListDialog build() {
        dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.lds_bottom_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        itemContainer = dialog.findViewById(R.id.llContent);
        cancelTv = dialog.findViewById(R.id.tv_cancel);
        // The cancel row only closes the sheet; it reports no index to the listener.
        cancelTv.setOnClickListener(v -> dialog.dismiss());
        // The window may be null, in which case the sheet keeps its default size and position.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /** One row per item, its text in color. */
    public BottomListDialog setItems(String[] items, int color, OnItemClickListener listener) {
        // Clearing first means a second setItems call replaces the rows instead of appending to
        // them.
        itemContainer.removeAllViews();
        // Each row is 52 dp tall, converted to pixels with the display density; at density 3.0
        // that gives 156 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // A final copy of i is captured so each click lambda reports its own row.
            final int index = i;
            LDSTextView row = new LDSTextView(context);
            row.setText(items[i]);
            row.setTextColor(color);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(v -> {
                // The sheet closes before the listener runs; with a null listener a tap just
                // closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(index);
                }
            });
            itemContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return this;
    }

    /** Shows the cancel row under the items. */
    public BottomListDialog showCancel() {
        cancelTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BottomListDialog setCanceledOutside(boolean cancel) {
        // Overrides the value true that build() sets.
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void display() {
        dialog.show();
    }
}
