/*
 * Wraps a cancel/confirm Android Dialog built from del_dialog_layout. The constructor inflates the
 * layout and wires both buttons, the caller may swap in its own OK handler, and then calls show.
 * Cancel closes the dialog, while closing on an OK tap is left to the caller's handler.
 */
package com.garnorex.newui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DeleteConfirmDialog {
    Dialog dialog;
    private Context context;
    private LDSTextView tipTitleTv;
    private LDSTextView leftBtnTv;
    private LDSTextView rightBtnTv;
    private LDSTextView tipContentTv;


    public DeleteConfirmDialog(Context context){
        super();
        this.context=context;
        initViews();
    }

    /**
     * Runs once from the constructor, so every view field is set before show or
     * setOnOkClickHandler uses them. Touches outside don't close the dialog; only a button or a
     * dismiss call does.
     */
    private void initViews(){
        dialog = new Dialog(this.context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.del_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        tipTitleTv = (LDSTextView) dialog.findViewById(R.id.tip_title_tv);
        tipContentTv = (LDSTextView) dialog.findViewById(R.id.tip_content_tv);
        leftBtnTv = (LDSTextView) dialog.findViewById(R.id.left_btn_tv);
        rightBtnTv = (LDSTextView) dialog.findViewById(R.id.right_btn_tv);
        leftBtnTv.setOnClickListener(v -> onCancelClick(v));
        rightBtnTv.setOnClickListener(v -> onOkClick(v));
        tipTitleTv.setVisibility(View.GONE);
        tipContentTv.setText(PubUtils.getString(AppContextHolder.getAppContext(), R.string.lds_ipc_live_tip_long_loading_tip));
        leftBtnTv.setText(PubUtils.getString(context, R.string.cancel));
        rightBtnTv.setText(PubUtils.getString(context, R.string.ok));
    }

    private void onCancelClick(View v) {
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Default OK action: records the click for analytics and leaves the dialog open.
     */
    private static void onOkClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Checks isShowing first, so it can be called whether or not the dialog is open.
     */
    public void dismiss(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public void show(){
        dialog.show();
    }


    /**
     * Replaces the default OK listener outright, so the default analytics call no longer runs for
     * this button.
     */
    public void setOnOkClickHandler(View.OnClickListener okClickHandler){
        rightBtnTv.setOnClickListener(okClickHandler);
    }
}
