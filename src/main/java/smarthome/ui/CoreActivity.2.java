package smarthome.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.BottomListDialog;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceinterface.DatabaseService;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.telink.ble.mesh.core.Encipher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.helper.PermissionHelper;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {

    public WebErrorView errorView;
    private String pendingUrl2;
    private String callbackId;
    private String pendingUrl;
    private String callbackId2;
    private String[] pendingPermissions;
    private String[] requiredPermissions;

    private CommonDialog disclosureDialog; // 隐私声明对话框
    private String emptyText = "";
    Dialog dialog = null;

    private void sendCompressedVideos(JSONArray result, int[] videoCount, int totalVideos, JSONObject videoObj) {
        try {
            result.put(videoObj);
            videoCount[0]++;

            if (videoCount[0] >= totalVideos) {
                JSONObject object = new JSONObject();
                object.put("code", 200);
                object.put("data", result);
                logMessage("所有视频压缩完成,返回给前端:" + object.toString());
                getBridge().postResult(object.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showCameraTypeDialog() {
        String[] options = {
                PubUtils.getString(this, com.garnorex.sdk.language.R.string.camera_type_take_photo),
                PubUtils.getString(this, com.garnorex.sdk.language.R.string.camera_type_record_video)
        };

        BottomListDialog lddBottomListDialog = new BottomListDialog(this);
        lddBottomListDialog.build()
                .setItems(options, getResources().getColor(R.color.primary_color),
                        new BottomListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                if (i == 0) {
                                    takephotoTask();
                                } else if (i == 1) {
                                    takevideoTask();
                                }
                            }
                        })
                .display();
    }


    private void sendImageAndVideoResult(JSONArray result, int[] videoCount, int totalVideos, JSONArray imageArray, JSONObject videoObj) {
        try {
            result.put(videoObj);
            videoCount[0]++;

            if (videoCount[0] >= totalVideos) {
                JSONArray resultArray = new JSONArray();

                for (int j = 0; j < imageArray.length(); j++) {
                    resultArray.put(imageArray.get(j));
                }

                for (int k = 0; k < result.length(); k++) {
                    resultArray.put(result.get(k));
                }

                JSONObject object = new JSONObject();
                object.put("code", 200);
                object.put("data", resultArray);
                logMessage("图片+视频处理完成,返回给前端:" + object.toString());
                getBridge().postResult(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示隐私声明对话框
     */
    private void showLocationDisclosureDialog(final String[] permissions) {
        try {
            Activity top_activity = ActivityStackManager.getInstance().getTopActivity();
            if (top_activity == null || top_activity.isFinishing()) {
                logMessage("CoreActivity 正在结束，不显示披露声明对话框");
                return;
            }
            if (disclosureDialog != null && disclosureDialog.isShowing()) {
                return;
            }
            disclosureDialog = new CommonDialog(top_activity);
            disclosureDialog.setTitle(getString(R.string.location_disclosure_title));

            // 根据不同场景显示不同的描述文案
            if (isFromGeofencePage()) {
                disclosureDialog.setMessage(getString(R.string.location_disclosure_content_geo));
            } else if (isFromRain()) {
                disclosureDialog.setMessage(getString(R.string.location_disclosure_content_weather));
            } else if (isFromExternalEnvironment()) {
                disclosureDialog.setMessage(getString(R.string.location_disclosure_content_environment));
            } else {
                disclosureDialog.setMessage(getString(R.string.location_disclosure_content_simple));
            }

            disclosureDialog.setPositiveText(getString(R.string.location_disclosure_agree));
            disclosureDialog.setNegativeText(getString(R.string.location_disclosure_decline));
            disclosureDialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    // 用户同意后请求权限
                    logMessage("用户同意披露声明，开始请求位置权限");
                    PermissionHelper.newInstance(CoreActivity.this).directRequestPermissions(137, permissions);
                }

                @Override
                public void onCancel() {
                    // 用户拒绝后回调前端
                    logMessage("用户拒绝披露声明，不请求权限");
                    JSONObject object = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        object.put("code", 200);
                        data.put("status", 1);
                        data.put("precise", 1);
                        object.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getBridge().invokeCallback(callbackId, object.toString());
                }
            });
            disclosureDialog.show();
        } catch (Exception e) {
            logMessage("showLocationDisclosureDialog exception:" + e.getMessage());
        }
    }

    private void logNetworkKeys(View v) {
        byte[] myNetworkKey = new byte[]{};
        byte[] srcNetworkKey = new byte[]{};

        logMessage("my networkkey:" + HexUtils.toHex(myNetworkKey));
        logMessage("origin networkkey:" + HexUtils.toHex(srcNetworkKey));
        byte[] deviceKeyT = HexUtils.hexToBytes("");
        byte[] devicKey = Encipher.o(deviceKeyT);

        logMessage("origin devicenetworkkey(k3):" + HexUtils.toHex(devicKey));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    private void showTwoButtonDialog(final String titleStr, final String content, final String leftText, final String rightText, int color) {
        final int textColor;
        final int textColor2;
        if (color == -1 && pendingPermissions != null && pendingPermissions.length == 2
                && requiredPermissions != null && requiredPermissions.length == 2) {
            textColor = Color.parseColor(pendingPermissions[0]);
            textColor2 = Color.parseColor(pendingPermissions[1]);
        } else {
            textColor = color;
            textColor2 = textColor;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(ActivityStackManager.getInstance().getTopActivity(), R.style.Theme_dialog);
        dialog.setContentView(R.layout.state_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        LDSTextView tipTitleTv = dialog.findViewById(R.id.tip_title_tv);
        if (TextUtils.isEmpty(titleStr)) {
            tipTitleTv.setVisibility(View.GONE);
        } else {
            tipTitleTv.setText(titleStr);
        }
        View viewLine = dialog.findViewById(R.id.view_line);
        LDSTextView tipDialogTv = dialog.findViewById(R.id.tip_dialog_tv);
        tipDialogTv.setText(content);
        final JSONObject obj = new JSONObject();

        LDSTextView laterBtn = dialog.findViewById(R.id.later_btn_tv);
        if (TextUtils.isEmpty(leftText)) {
            laterBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            laterBtn.setText(leftText);
            laterBtn.setTextColor(textColor);
            laterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (color != -1) {
                            obj.put("action", leftText);
                            obj.put("tag", 0);
                        } else {
                            obj.put("code", 200);
                            JSONObject object1 = new JSONObject();
                            object1.put("buttonIndex", 0);
                            obj.put("data", object1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                    EventBus.getDefault().post(jsBridgeCallbackEvent);

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        LDSTextView sureBtn = dialog.findViewById(R.id.sure_btn_tv);
        if (TextUtils.isEmpty(rightText)) {
            sureBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            sureBtn.setText(rightText);
            sureBtn.setTextColor(textColor2);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (color != -1) {
                            obj.put("action", rightText);
                            obj.put("tag", 1);
                        } else {
                            obj.put("code", 200);
                            JSONObject object1 = new JSONObject();
                            object1.put("buttonIndex", 1);
                            obj.put("data", object1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                    EventBus.getDefault().post(jsBridgeCallbackEvent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        dialog.show();
    }

    private void onRetryClick(View v) {
        errorView.setVisibility(View.GONE);
        loadWebPage(pendingUrl2, "");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showThreeButtonDialog(final String title, String text, final String[] btnTexts, int color) {
        final int textColor;
        final int textColor2;
        final int textColor3;
        if (color == -1 && pendingPermissions != null && pendingPermissions.length == 3
                && requiredPermissions != null && requiredPermissions.length == 3) {
            textColor = Color.parseColor(pendingPermissions[0]);
            textColor2 = Color.parseColor(pendingPermissions[1]);
            textColor3 = Color.parseColor(pendingPermissions[2]);
        } else {
            textColor = color;
            textColor2 = color;
            textColor3 = color;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(ActivityStackManager.getInstance().getTopActivity(), R.style.Theme_dialog);
        dialog.setContentView(R.layout.threebtn_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        LDSTextView tipTitleTv = dialog.findViewById(R.id.tip_title_tv);
        if (TextUtils.isEmpty(title)) {
            tipTitleTv.setVisibility(View.GONE);
        } else {
            tipTitleTv.setText(title);
        }
        LDSTextView tipDialogTv = dialog.findViewById(R.id.tip_dialog_tv);
        tipDialogTv.setText(text);

        final JSONObject obj = new JSONObject();

        LDSTextView btn1 = dialog.findViewById(R.id.btn_tv0);
        btn1.setText(btnTexts[0]);
        btn1.setTextColor(textColor);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[0]);
                        obj.put("tag", 0);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 0);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        LDSTextView btn2 = dialog.findViewById(R.id.btn_tv1);
        btn2.setText(btnTexts[1]);
        btn2.setTextColor(textColor2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[1]);
                        obj.put("tag", 1);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 1);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        LDSTextView btn3 = dialog.findViewById(R.id.btn_tv2);
        btn3.setText(btnTexts[2]);
        btn3.setTextColor(textColor3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[2]);
                        obj.put("tag", 2);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 2);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.show();
    }

    private void sendJsonResponse(JSONObject data) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", 200);
            object.put("data", data);
            getBridge().postResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialogByStyle(final String style, final String title, final String text, final String[] btns, final String colorstring) {
        int color;
        try {
            color = Color.parseColor(colorstring);
        } catch (Exception e) {
            e.printStackTrace();
            color = -1;
        }
        String theme = SharePreferenceUtils.getPrefString(this, "themesColor", "");
        Timber.tag("CoreActivity").i("showWhichDialog  style:" + style + " theme：" + theme);

        if (!TextUtils.isEmpty(style)) {
            if (style.equals("Center")) {
                if (dialog == null || !dialog.isShowing()) {
                    if (btns.length == 3) {
                        showThreeButtonDialog(title, text, btns, color);
                    } else {
                        showTwoButtonDialog(title, text, btns[0], btns[1], color);
                    }
                }

            } else if (style.equals("BottomWithCancel")) {
                if (color == -1 && pendingPermissions != null && pendingPermissions.length > 0) {
                    color = Color.parseColor(pendingPermissions[0]);
                }
                if (color != -1) {
                    BottomListDialog lddBottomListDialog = new BottomListDialog(this);
                    lddBottomListDialog.build().setItems(btns, color, new BottomListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int i) {
                            if (!TextUtils.isEmpty(callbackId2)) {
                                JSONObject obj = new JSONObject();
                                try {
                                    if (!colorstring.isEmpty()) {
                                        obj.put("action", btns[i]);
                                        obj.put("tag", i);
                                    } else {
                                        obj.put("code", 200);
                                        JSONObject object = new JSONObject();
                                        object.put("buttonIndex", i);
                                        obj.put("data", object);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                                EventBus.getDefault().post(jsBridgeCallbackEvent);
                            }
                        }
                    }).showCancel().display();
                }

            } else if (style.equals("Bottom")) {
                if (color == -1 && pendingPermissions != null && pendingPermissions.length > 0) {
                    color = Color.parseColor(pendingPermissions[0]);
                }
                if (color != -1) {
                    BottomListDialog lddBottomListDialog = new BottomListDialog(this);
                    lddBottomListDialog.build().setItems(btns, color, new BottomListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int i) {
                            if (!TextUtils.isEmpty(callbackId2)) {
                                JSONObject obj = new JSONObject();
                                try {
                                    if (!colorstring.isEmpty()) {
                                        obj.put("action", btns[i]);
                                        obj.put("tag", i);
                                    } else {
                                        obj.put("code", 200);
                                        JSONObject object = new JSONObject();
                                        object.put("buttonIndex", i);
                                        obj.put("data", object);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                                EventBus.getDefault().post(jsBridgeCallbackEvent);
                            }
                        }
                    }).showCancel().display();
                }
            }
        }

    }


    private static void initDatabaseTables() {
        // 预创建数据库并建表
        DatabaseService service = (DatabaseService) ARouter.getInstance()
                .navigation(DatabaseService.class);
        if (service != null) {
            service.preCreateDb();
            service.execSQL("CREATE TABLE IF NOT EXISTS t_widget ( _id INTEGER PRIMARY KEY , _type text , _identify int , _name text , _nomarlImage text , _selectImage text , _httpPamars text,_userId text,UNIQUE(_type,_identify,_userId) )");
            IpcService ipcService = (IpcService) ARouter.getInstance().navigation(IpcService.class);
            if (null != ipcService) {
                service.execSQL("CREATE TABLE IF NOT EXISTS t_c_video_time ( _id INTEGER PRIMARY KEY , _devId text NOT NULL,_startTime int , _playTime int , _position int )");
            }

        }
    }
}
