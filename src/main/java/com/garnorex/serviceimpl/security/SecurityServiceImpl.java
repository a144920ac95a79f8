/*
 * Serves the page's Security bridge calls by driving two pieces of UI: an EasyFloat overlay that
 * shows the alarm, and a three-button dialog that a tap on the overlay opens. handleData parses
 * the request on the calling thread, hands the UI work to the activity's UI thread, and answers
 * the callback at once. The single dialog field is shared by showDialog, onAction and hideAlarm,
 * so only one dialog is tracked at a time.
 */
package com.garnorex.serviceimpl.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.R;
import com.garnorex.serviceimpl.security.databinding.LayoutFloatView1Binding;
import com.garnorex.serviceimpl.security.databinding.SecurityThreebtnDialogLayoutBinding;
import com.garnorex.serviceinterface.SecurityService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.SidePattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Security alarm (bridge "Security"). showAlarm (data {title, content}, both optional) puts the alarm
 * float view over the page; a tap on it opens the alarm dialog: Disarm and Cancel alarm are told to
 * the page as Security.onAlarmAction {"action":"disarm"|"cancelAlarm"}, the third button only closes
 * it. hideAlarm takes float view and dialog away. Both answer {"code":200}.
 */
@Route(path = "/securityservice/security")
public class SecurityServiceImpl implements SecurityService {

    /**
     * The dialog built by the last showDialog; hideAlarm sets it back to null.
     */
    private Dialog dialog;

    @Override
    public void init(Context context) {
    }

    /**
     * Unsupported types get a -1 answer and return early, so each call is answered exactly once.
     */
    @Override
    public void handleData(String type, Activity _this, String data, String callbackid) {
        if (ACTION_SHOW_ALARM.equals(type)) {
            JSONObject params = new JSONObject();
            try {
                // With null or malformed data, params stays an empty object, so optString returns
                // "" for both texts and the defaults apply.
                params = new JSONObject(data);
            } catch (Exception e) {
                // no texts: the defaults
            }
            // params is reassigned inside the try, so the lambda cannot capture it; texts is the
            // final copy the lambda uses.
            JSONObject texts = params;
            _this.runOnUiThread(() -> showAlarm(_this, texts.optString("title"), texts.optString("content")));
        } else if (ACTION_HIDE_ALARM.equals(type)) {
            _this.runOnUiThread(this::hideAlarm);
        } else {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, "{\"code\":-1,\"desc\":\"unsupported Security." + type + "\"}"));
            return;
        }
        // This answer is posted before the queued UI work has necessarily run, so it confirms that
        // the call was accepted, not that the alarm is on screen.
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, "{\"code\":200}"));
    }

    private void showAlarm(Activity activity, String title, String content) {
        // The float is placed at the end edge with a vertical offset of 300, and the user can drag
        // it.
        EasyFloat.with(activity)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(Gravity.END, 0, 300)
                .setDragEnable(true)
                .setLayout(R.layout.layout_float_view_1, view -> {
                    LayoutFloatView1Binding binding = LayoutFloatView1Binding.bind(view);
                    // An empty title keeps the text that the layout defines.
                    if (!TextUtils.isEmpty(title)) {
                        binding.tvSecurityAlarm.setText(title);
                    }
                    // The tap listener captures the same title and content, so the dialog shows
                    // the texts that showAlarm was given.
                    binding.getRoot().setOnClickListener(v -> showDialog(activity, title, content));
                })
                .show();
    }

    private void showDialog(Activity activity, String title, String content) {
        // Tapping while the dialog is open does nothing, so dialogs don't stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        SecurityThreebtnDialogLayoutBinding binding = SecurityThreebtnDialogLayoutBinding.inflate(activity.getLayoutInflater());
        // Empty texts fall back to the alarmon_tips string resources.
        binding.tipTitleTv.setText(TextUtils.isEmpty(title) ? activity.getString(R.string.alarmon_tips_title) : title);
        binding.tipDialogTv.setText(TextUtils.isEmpty(content) ? activity.getString(R.string.alarmon_tips_content) : content);
        binding.btnTv0.setText(R.string.lds_ipc_disarm);
        binding.btnTv1.setText(R.string.alarm_cancel);
        binding.btnTv2.setText(R.string.cancel);
        binding.btnTv0.setOnClickListener(v -> onAction("disarm"));
        binding.btnTv1.setOnClickListener(v -> onAction("cancelAlarm"));
        // The third button only dismisses the dialog; nothing is sent to the page.
        binding.btnTv2.setOnClickListener(v -> dialog.dismiss());
        // Each showDialog that gets past the guard builds a new Dialog and replaces the field.
        dialog = new Dialog(activity);
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    private void onAction(String action) {
        // onAction is reached only from the buttons of the showing dialog, so the field is set
        // here; the dialog is dismissed before the page is told which action was chosen.
        dialog.dismiss();
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("Security", "onAlarmAction", "{\"action\":\"" + action + "\"}"));
    }

    private void hideAlarm() {
        // Removes the float that showAlarm created without a tag.
        EasyFloat.dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the field lets the next tap on a new float build a fresh dialog.
        dialog = null;
    }
}
