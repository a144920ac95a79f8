/*
 * Provides a debug screen for the light rhythm feature. On start it reads four preference keys
 * (mode, packet interval, sync retry and audio delay) and shows them on labels and buttons. Its
 * dialogs write a chosen value to a key, or delete the key to return to dynamic or default
 * behaviour. In debug builds it subscribes to EventBus and shows each TWCC statistics event and
 * each voice event on the UI thread. The start and stop buttons only show a toast, and the Lua
 * dialog only logs the edited script.
 */
package com.garnorex.serviceimpl.shake;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.event.TWCCEvent;
import com.garnorex.event.VoiceEvent;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightRhythmDebugActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button startBtn;
    private Button stopBtn;
    private EditText paramEditText;
    private TextView crestTv, volumnTv;
    private ProgressBar progressBar;
    private TextView rttTv;
    private TextView deltaTv;
    private TextView dropRateTv;
    private TextView p99LatencyTv;
    private TextView latencyDiffRateTv;
    private TextView modeTv;
    private Button selectModeBtn;
    /**
     * Kept as a field so the item-click lambda built before create() can dismiss the same dialog
     * after a choice; packetSpeedDialog and retryDialog follow the same pattern.
     */
    AlertDialog modeDialog;
    private LightsRhythmService lightsRhythmService;
    private Button configSpeedBtn;
    AlertDialog packetSpeedDialog;
    AlertDialog retryDialog;
    private Button configRetryBtn;
    private Button configAudioDelayBtn;
    AlertDialog audioDelayDialog;
    private TextView audioDelayTv;
    private Button luaScriptBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_rhythm_debug;
    }

    @Override
    protected void initService() {
        // Resolves the LightsRhythmService implementation through ARouter by interface type;
        // nothing else in this activity calls it.
        lightsRhythmService = ARouter.getInstance().navigation(LightsRhythmService.class);
    }

    @Override
    protected void init() {
        startBtn = (Button) this.findViewById(R.id.startBtn);
        stopBtn = (Button) this.findViewById(R.id.stopBtn);
        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        paramEditText = this.findViewById(R.id.paramEditText);
        // Prefills the parameter box with the sample device JSON from defaultParamJson, which is
        // already set because field initializers run in the constructor, before onCreate calls
        // init.
        paramEditText.setText(defaultParamJson);

        crestTv = this.findViewById(R.id.crest);
        volumnTv = this.findViewById(R.id.volumn);
        progressBar = this.findViewById(R.id.progress);

        rttTv = this.findViewById(R.id.rttTv);
        deltaTv = this.findViewById(R.id.deltaTv);
        dropRateTv = this.findViewById(R.id.dropRateTv);
        p99LatencyTv = this.findViewById(R.id.p99Lantency);
        latencyDiffRateTv = this.findViewById(R.id.lantencyDiffRate);
        modeTv = this.findViewById(R.id.modeTv);
        sendPacketSpeedTv = findViewById(R.id.sendPacketSpeed);
        audioDelayTv = findViewById(R.id.audioDelayTv);
        retryTv = findViewById(R.id.retryTv);


        selectModeBtn = this.findViewById(R.id.selectMode);
        selectModeBtn.setOnClickListener(this);
        // A stored mode of 0 means realtime and any other stored value is shown as sync. -1 means
        // the key is absent, i.e. dynamic adjustment, and the layout's own text is left unchanged.
        int mode = SharePreferenceUtils.getPrefInt(this, "lightRhythm_mode", -1);
        if (mode != -1) {
            selectModeBtn.setText("设置模式[当前:" + (mode == 0 ? "实时模式" : "同步模式") + "]");
            modeTv.setText(mode == 0 ? "实时模式" : "同步模式");
        }

        configSpeedBtn = this.findViewById(R.id.configSpeed);

        luaScriptBtn = this.findViewById(R.id.luaScript);
        luaScriptBtn.setOnClickListener(this);

        int packetSpeed = SharePreferenceUtils.getPrefInt(this, "lightRhythm_realtimemode_packetspeed", -1);
        if (packetSpeed != -1) {
            configSpeedBtn.setText("设置发包间隔[当前:" + packetSpeed + "]");
            sendPacketSpeedTv.setText("发包速度：" + packetSpeed + "ms");
        }
        configSpeedBtn.setOnClickListener(this);

        configRetryBtn = this.findViewById(R.id.configRetry);

        // The stored retry value is inverted for display: 0 means "retry" and shows "1", while 1
        // means "no retry" and shows "0".
        int syncModeRetry = SharePreferenceUtils.getPrefInt(this, "lightRhythm_syncmode_retry", -1);
        if (syncModeRetry != -1) {
            configRetryBtn.setText("设置同步重试模式[当前:" + (syncModeRetry == 0 ? "重试" : "不重试") + "]");
            retryTv.setText("是否重试：" + (syncModeRetry == 0 ? "1" : "0"));
        }

        configRetryBtn.setOnClickListener(this);

        configAudioDelayBtn = findViewById(R.id.configAudioDelay);

        // Shows only the stored delay here; later TWCC events overwrite this label with the
        // event's delay plus packet interval.
        int delay = SharePreferenceUtils.getPrefInt(this, "lightRhythm_syncmode_audiodelay", -1);
        if (delay!=-1){
            audioDelayTv.setText("audioDelay："+delay);
        }
        configAudioDelayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Start and stop are matched by view identity, and the remaining buttons by view id.
        printLog("v=startBtn:"+(v==startBtn));
        if (v == startBtn) {
            ToastUtils2.showToastOnce(this,"请在业务中执行启动");
            printLog("startBtn...");
        } else if (v == stopBtn) {
            ToastUtils2.showToastOnce(this,"请在业务中停止");
        } else if (v.getId() == R.id.selectMode) {
            // The fallback of 2 preselects the "dynamic (default)" item when no mode is stored.
            // Choosing index 2 deletes the key instead of storing 2, so the key only ever holds 0
            // or 1, which is what the -1 checks in init and onEventTwcc expect.
            int defaultMode = SharePreferenceUtils.getPrefInt(this, "lightRhythm_mode", 2);
            String[] dialogList = new String[]{"实时模式", "同步模式","动态调整(默认)"};
            modeDialog = (new AlertDialog.Builder(this)).setTitle("设置音乐律动udp模式").setSingleChoiceItems(dialogList, defaultMode, (dialog, which) -> {
                if (which == 2){
                    SharePreferenceUtils.deleteByKey(this,"lightRhythm_mode");
                }else{
                    SharePreferenceUtils.setPrefInt(this, "lightRhythm_mode", which);
                }
                printLog(  "律动模式修改为:" + dialogList[which]);
                // Only the button text is updated; modeTv keeps its old text until the next TWCC
                // event recomputes it from the preference.
                this.selectModeBtn.setText("设置模式[当前:" + dialogList[which] + "]");
                // modeDialog is assigned once create() returns, and items can only be clicked
                // after show(), so the null check guards only against an unexpected early
                // callback.
                if (modeDialog != null) {
                    modeDialog.dismiss();
                }
            }).create();
            modeDialog.show();


        }else if(v.getId() == R.id.configSpeed){
            showPacketSpeedDialog();
        }else if (v.getId() == R.id.configRetry){
            showRetryDialog();
        }else if (v.getId() == R.id.configAudioDelay){
            showAudioDelayDialog();
        }else if (v.getId() == R.id.luaScript){
            showLuaScriptDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistering first means the register call below never meets an already-registered
        // subscriber, which EventBus rejects with an exception. This can happen if onCreate runs
        // again for the same instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Events are only received in debug builds; otherwise the statistics labels keep their
        // layout text.
        if (AppContextHolder.getInstance().isDebug()) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventTwcc(TWCCEvent twccEvent) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                rttTv.setText("通讯延迟(rtt)：" + twccEvent.ptsRtt);
                deltaTv.setText("时间误差(delta)：" + twccEvent.ptsDelta);
                // -1 in droppedRate, P99Latency or latencyDiffRate means "no value" and leaves the
                // previous text in place. The casts drop any fraction, e.g. 12.7 is shown as
                // "12%".
                if (twccEvent.droppedRate != -1) {
                    dropRateTv.setText("丢包率：" + (int) twccEvent.droppedRate + "%");
                }
                if (twccEvent.P99Latency != -1) {
                    p99LatencyTv.setText("P99Latency：" + twccEvent.P99Latency);
                }
                if (twccEvent.latencyDiffRate != -1) {
                    latencyDiffRateTv.setText("延迟差超过30ms占比：" + (int) twccEvent.latencyDiffRate + "%");
                }
                // A stored mode overrides the event: with no key the label follows
                // twccEvent.isSyncMode, and with a key it shows the forced mode regardless of what
                // the event reports.
                int mode = SharePreferenceUtils.getPrefInt(LightRhythmDebugActivity.this, "lightRhythm_mode", -1);
                if (mode == -1) {
                    //动态调整
                    modeTv.setText(twccEvent.isSyncMode ? "同步模式" : "实时模式");
                } else {
                    printLog("强制设置:"+(mode == 0 ? "实时模式" : "同步模式"));
                    //固定模式
                    modeTv.setText(mode == 0 ? "实时模式" : "同步模式");
                }
                // The retry row reads the mode back from modeTv's text, so it depends on that
                // label matching the exact sync-mode string set just above. In realtime mode it
                // always shows 0.
                String modeS = modeTv.getText().toString();
                if (modeS.equals("同步模式")) {
                    //同步模式才显示
                    retryTv.setText("是否重试：" + (twccEvent.needRetry ? "1" : "0"));
                } else {
                    retryTv.setText("是否重试： 0");
                }

                // Displays the sum of the two event fields, e.g. audioDelay 100 and
                // sendPacketSpeed 30 show "audioDelay：130".
                audioDelayTv.setText("audioDelay："+(twccEvent.audioDelay+twccEvent.sendPacketSpeed));
                sendPacketSpeedTv.setText("发包速度：" + twccEvent.sendPacketSpeed + "ms");

            }
        });
    }

    @Subscribe
    public void onEventVoice(VoiceEvent voiceEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast truncates the volume for both the progress bar and the label, e.g. 57.8
                // becomes 57.
                progressBar.setProgress((int) voiceEvent.volume);
                volumnTv.setText("音量分贝:" + (int) voiceEvent.volume);
                // The crest label is cleared on every non-crest event, so it only stays visible
                // while consecutive events report a crest.
                if (voiceEvent.isCrest) {
                    crestTv.setText("波峰");
                } else {
                    crestTv.setText("");
                }
            }
        });
    }

    /**
     * 显示单个edittext的dialog，点击确定按钮获取edittext的内容
     */
    public void showLuaScriptDialog() {
        // The view is inflated with a null parent because AlertDialog.setView attaches it later.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_view, null);
        EditText editText = dialogView.findViewById(R.id.et);
        // Prefills the editor with the same Lua script that is embedded in defaultParamJson. In
        // that script onFrame sets red to 250 on a sample peak and otherwise lowers it by 10 per
        // frame, so without further peaks it fades from 250 to 0 after 25 frames. onRender returns
        // data[index + 1].
        editText.setText("local maxLen = 10\n" +
                "local nextFrame = 10\n" +
                "local fgc = nil\n" +
                "local cpt = nil\n" +
                "local volumeSmth = 0\n" +
                "local intensity = 0\n" +
                "local pixelLen = 0\n" +
                "local majorPeak = 0\n" +
                "local data = {}\n" +
                "local speed = 0\n" +
                "local showTime = 0\n" +
                "\n" +
                "function mapf(x, in_min, in_max, out_min, out_max)\n" +
                "    return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min\n" +
                "end\n" +
                "\n" +
                "function onParamChanged(ctx)\n" +
                "    intensity = ctx.getNumber(\"intensity\")\n" +
                "    pixelLen = ctx.pixelCount\n" +
                "    showTime = 30\n" +
                "    cpt = ctx.getCpt(\"cpt\")\n" +
                "    intensity = ctx.getNumber(\"intensity\")\n" +
                "    audio.setIntensity(intensity)\n" +
                "end\n" +
                "\n" +
                "function onInit(ctx)\n" +
                "    print(\"=========================onInit\")\n" +
                "    audio = ctx.getAudio()\n" +
                "    onParamChanged(ctx)\n" +
                "    for i = 0, pixelLen + 2 do\n" +
                "        data[i] = Color.RGB(0, 0, 0)\n" +
                "    end\n" +
                "end\n" +
                "\n" +
                "red = 0\n" +
                "\n" +
                "function onFrame(ctx)\n" +
                "    local samplePeak = audio.getSamplePeak()\n" +
                "    if (samplePeak == 1) then\n" +
                "        red = 250\n" +
                "    else\n" +
                "        if (red > 0) then\n" +
                "            red = red - 10\n" +
                "        end\n" +
                "    end\n" +
                "    \n" +
                "    for i = pixelLen, 0, -1 do\n" +
                "        data[i] = Color.RGB(red, 0, 0)\n" +
                "    end\n" +
                "end\n" +
                "\n" +
                "function onRender(ctx, index)\n" +
                "    return data[index + 1]\n" +
                "end");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入 Lua 脚本");
        builder.setView(dialogView);

        // 设置确定按钮的点击事件
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取 EditText 中的内容
                String luaScript = editText.getText().toString();

                // 在这里处理获取到的 Lua 脚本内容
                printLog("保存的 Lua 脚本：" + luaScript);
            }
        });

        // 设置取消按钮的点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 创建并显示对话框
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示包速设置dialog
     */
    public void showPacketSpeedDialog() {

        // Maps the stored interval to a list index: absent (-1) selects 3 ("dynamic"), 30 selects
        // 0, 60 selects 1, and every other stored value, including 90, selects 2.
        int currentStatus = SharePreferenceUtils.getPrefInt(this, "lightRhythm_realtimemode_packetspeed", -1);
        int select = 0;
        if (currentStatus == -1) {
            select = 3;
        } else if (currentStatus == 30) {

            select = 0;
        } else if (currentStatus == 60) {

            select = 1;
        } else {
            select = 2;
        }
        final String[] colors = new String[]{"30", "60", "90", "动态调整"};

        // Picking 0 to 2 parses the label itself, so the stored value is 30, 60 or 90 ms. Picking
        // 3 deletes the key, and init then leaves the labels at their layout text.
        packetSpeedDialog = (new AlertDialog.Builder(this)).setTitle("发包间隔设置").setSingleChoiceItems(colors, select, (dialog, which) -> {
            String selectedColor = colors[which];
            printLog("修改发包速度:" + selectedColor);
            if(which == 3){
                SharePreferenceUtils.deleteByKey(this,"lightRhythm_realtimemode_packetspeed");
            }else{
                SharePreferenceUtils.setPrefInt(this, "lightRhythm_realtimemode_packetspeed", Integer.parseInt(selectedColor));

            }
            // Only the button is updated here; sendPacketSpeedTv changes on the next TWCC event.
            configSpeedBtn.setText("设置发包间隔[当前:" + colors[which] + "]");
            if (packetSpeedDialog != null) {
                packetSpeedDialog.dismiss();
            }
        }).create();

        packetSpeedDialog.show();
    }

    /**
     * 显示audioDelay设置dialog
     */
    public void showAudioDelayDialog() {
        // The dialog's layout supplies the numeric input; the field is prefilled only when a delay
        // is already stored.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_number_view, null);

        EditText delayEdit = (EditText) dialogView.findViewById(R.id.audioDelayEdittext);
        int audioDelay = SharePreferenceUtils.getPrefInt(this,  "lightRhythm_syncmode_audiodelay", -1);
        if (audioDelay!=-1){
            delayEdit.setText(String.valueOf(audioDelay));
        }

        audioDelayDialog = new AlertDialog.Builder(this)
                .setTitle("同步模式-设置audioDelay").setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    // Empty input shows a toast and stores nothing, but the dialog still closes
                    // because positive-button clicks dismiss an AlertDialog by default.
                    if (!TextUtils.isEmpty(delayEdit.getText().toString())) {
                        SharePreferenceUtils.setPrefInt(this,  "lightRhythm_syncmode_audiodelay",  Integer.parseInt(delayEdit.getText().toString()));
                    } else {
                        ToastUtils2.showToastOnce(this, "请输入audio_delay");
                    }
                }).setNegativeButton("使用默认", (dialog, which) -> {
                    // "Use default" removes the key, so the stored-delay check in init and in this
                    // dialog sees -1 again.
                    SharePreferenceUtils.deleteByKey(this,  "lightRhythm_syncmode_audiodelay");
                    dialog.dismiss();
                }).setNeutralButton("取消", (dialog, which) -> dialog.dismiss())
                .create();
        audioDelayDialog.show();

        // getButton only returns the buttons after show() has built the dialog, so these colour
        // changes must stay after the show call.
        audioDelayDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FFFFFF"));
        audioDelayDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FFFFFF"));
        audioDelayDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * 显示重试设置dialog
     */
    public void showRetryDialog() {
        final String[] colors = new String[]{"重试", "不重试", "动态调整(默认)"};
        // The preselected index is the stored value (0 retry, 1 no retry), or 2 ("dynamic
        // (default)") when the key is absent.
        int currentStatus = SharePreferenceUtils.getPrefInt(this, "lightRhythm_syncmode_retry", -1);


        retryDialog = new AlertDialog.Builder(this)
                .setTitle("同步模式-设置重试模式")
                .setSingleChoiceItems(colors, currentStatus == -1 ? 2 : currentStatus, (dialog, which) -> {
                    String selectedColor = colors[which];
                    printLog("设置童模模式-重试模式:" + selectedColor);
                    // As with the mode dialog, index 2 deletes the key instead of storing 2, so
                    // the key holds only 0 or 1, matching the display mapping in init.
                    if (which == 2) {
                        SharePreferenceUtils.deleteByKey(this, "lightRhythm_syncmode_retry");
                    } else {
                        SharePreferenceUtils.setPrefInt(this,  "lightRhythm_syncmode_retry", which);
                    }
                    configRetryBtn.setText("设置同步重试模式[当前:" + colors[which] + "]");
                    if (retryDialog != null) {
                        retryDialog.dismiss();
                    }
                })
                .create();

        retryDialog.show();
    }

    /**
     * Sample device payload shown in the parameter box: one LUA-UDP device with two pixel entries,
     * a pixel count of 2, and an effect carrying the same Lua script as the Lua dialog (escaped
     * for JSON), a 30 ms frame duration and intensity and cpt parameters.
     */
    private String defaultParamJson = "{\"devices\":[{\"protocolType\":\"LUA-UDP\",\"protocolData\":{\"groupId\":109324},\"pixelInfoList\":[{\"mac\":\"DC547569DF88\",\"pixelOrder\":\"AAA=\",\"lightScriptFlags\":\"00021405036405000a\",\"ip\":\"192.168.50.114\",\"isMajor\":true},{\"mac\":\"34B7DA210BE8\",\"pixelOrder\":\"AAE=\",\"lightScriptFlags\":\"00021405036405000a\",\"ip\":\"192.168.50.185\",\"isMajor\":false}],\"pixelCount\":2,\"effectModeParam\":{\"primitiveEffectId\":\"p_499\",\"scriptLength\":978,\"applicationId\":\"com.example.mr_fleeting2\",\"script\":\"local maxLen = 10 local nextFrame = 10 local fgc = nil local cpt = nil local volumeSmth = 0 local intensity = 0 local pixelLen = 0 local majorPeak = 0 local data = {} local speed = 0 local showTime = 0 function mapf(x, in_min, in_max, out_min, out_max) return (x - in_min) * (out_max - out_min) \\/ (in_max - in_min) + out_min end function onParamChanged(ctx) intensity = ctx.getNumber(\\\"intensity\\\") pixelLen = ctx.pixelCount showTime = 30 cpt = ctx.getCpt(\\\"cpt\\\") intensity = ctx.getNumber(\\\"intensity\\\") audio.setIntensity(intensity) end function onInit(ctx) print(\\\"=========================onInit\\\") audio = ctx.getAudio() onParamChanged(ctx) for i = 0, pixelLen + 2 do data[i] = Color.RGB(0, 0, 0) end end red = 0 function onFrame(ctx) local samplePeak = audio.getSamplePeak() if (samplePeak == 1) then red = 250 else if (red > 0) then red = red - 10 end end for i = pixelLen, 0, -1 do data[i] = Color.RGB(red, 0, 0) end end function onRender(ctx, index) return data[index + 1] end\",\"commentScript\":null,\"bytecode\":null,\"usesFeatures\":[\"audio\"],\"tags\":{\"polygonGroup\":true,\"directional\":\"linear\"},\"version\":\"\",\"minSdkVersion\":\"2\",\"channel\":null,\"frameDuration\":30,\"effectHash\":\"7b1e2b810681c6fd3a443ad12423551c27f0be67f1f923f7176e552890f2a68b\",\"rule\":\"avg\",\"params\":[{\"paramKey\":\"intensity\",\"paramName\":\"intensity\",\"defaultValue\":\"90\",\"minValue\":\"1\",\"maxValue\":\"100\",\"paramType\":1,\"editFlag\":true},{\"paramKey\":\"cpt\",\"paramName\":\"cpt\",\"defaultValue\":\"[[0,255,0,0],[128,0,255,0],[255,0,0,255]]\",\"minValue\":null,\"maxValue\":null,\"paramType\":4,\"editFlag\":true}]}}]}";

    /**
     * Assigned in init together with the other labels and then updated by the TWCC handler.
     */
    private TextView retryTv;
    private TextView sendPacketSpeedTv;
}
