/*
 * Drives one light, or a group of lights, that plays audio rhythm over UDP. The constructor reads
 * the config's mac or groupId to set the rhythm id, collects the light IPs and picks a target IP,
 * then builds a UdpV2Sender if the base class holds none. start() must run before send() or
 * stop(), because it creates the strategy those methods call into. send() builds one TWCC callback
 * and one response listener on first use, and these feed stats and loss reports back to the
 * strategy. In realtime mode with a frame batch set, send() hands that batch to the sender;
 * otherwise the strategy sends dynamically.
 */
package com.garnorex.bean;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.lua.AudioData;
import com.garnorex.lua.AudioFrameBatch;
import com.garnorex.lua.RhythmWithPts;
import com.garnorex.sender.RhythmSender;
import com.garnorex.sender.lua.TwccResponseListener;
import com.garnorex.sender.lua.TwccResponseListener.TwccCallback;
import com.garnorex.sender.lua.TwccStats;
import com.garnorex.sender.lua.UdpV2Sender;
import com.garnorex.sender.lua.UdpV2SenderStrategy;
import com.garnorex.serviceinterface.UdpService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class RhyLuaUDPDevice extends IRhyDevice {
  private static final String TAG = "RhyLuaUDPDevice";
  private UdpService udpService;
  private String groupId;
  public JSONArray pixelInfoList;
  private UdpV2SenderStrategy udpv2SenderStrategy;

  public JSONObject luaEngineParam;
  private TwccResponseListener responseListener;
  private TwccCallback onGetTWCCSuccessResponseListener;
  public long startRhythmTime;
  public ConcurrentLinkedQueue<AudioData> audioDataCache = new ConcurrentLinkedQueue<>();
  public int pixelCount;
  public List<String> allIps = new ArrayList<>();
  /** rhyId：group 时是 groupId，非 group 时是 wifiMac */
  private String wifiMac;

  public String majorIp;

  public RhyLuaUDPDevice(
      String id, String name, JSONObject config, JSONArray ipList, int pixelCount,JSONObject luaEngineParam) {
    super(id, name, config);
    try {
      this.startRhythmTime = System.currentTimeMillis();
      this.pixelCount = pixelCount;
      this.luaEngineParam = luaEngineParam;
      if (config.has("mac")) {
        this.wifiMac = config.getString("mac");
        setGroup(false);
      }
      // groupId is checked after mac, so a config carrying both keys ends up as a group whose
      // rhythm id is the groupId.
      if (config.has("groupId")) {
        this.groupId = config.getString("groupId");
        Timber.tag(TAG).i("groupId:" + groupId);
        setGroup(true);
      }

      // With neither key present, both fields stay null, so the rhythm id is null as well.
      setRhyId(isGroup ? groupId : wifiMac);

      // 判断存在的ip，并选主ip
      if (ipList != null && ipList.length() > 0) {
        for (int i = 0; i < ipList.length(); i++) {
          JSONObject jsonObject = ipList.getJSONObject(i);
          allIps.add(jsonObject.optString("ip"));
          // When several entries are flagged major, the last one wins.
          if (jsonObject.optBoolean("isMajor", false)) {
            this.majorIp = jsonObject.optString("ip");
          }
        }
      }

      // A sender already held by the base class is kept as it is. For a non-group device, groupId
      // is null here.
      if (sender == null) {
        UdpV2Sender udpV2Sender = new UdpV2Sender(groupId);
        // The packets go to the major light, else to the first one listed.
        udpV2Sender.setTargetIp(majorIp != null ? majorIp : allIps.isEmpty() ? "" : allIps.get(0));
        sender = udpV2Sender;
      }
      udpService = ARouter.getInstance().navigation(UdpService.class);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public RhythmSender getSender() {
    return sender;
  }

  public void logD(String msg) {
    Timber.tag(TAG).i(msg + ",thread:" + Thread.currentThread().getName());
  }

  @Override
  public void send() {

    // The callback is made once and reused on every later send, so the stats always reach the
    // current strategy field.
    if (onGetTWCCSuccessResponseListener == null) {
      onGetTWCCSuccessResponseListener =
          new TwccCallback() {

            @Override
            public void onStats(TwccStats twccResult) {
              udpv2SenderStrategy.syncByTwcc(twccResult);
            }

            @Override
            public void onSummary(float loss, float jitter, int rtt) {
              udpv2SenderStrategy.onLossReport(loss, jitter, rtt);
            }
          };
    }

    // The listener takes the IPs and groupId as they are at the first send. Later changes to them
    // do not reach it.
    if (responseListener == null) {
      responseListener =
          new TwccResponseListener(
              majorIp, allIps, groupId, onGetTWCCSuccessResponseListener);
    }

    // In realtime mode with no batch yet, control falls through to dynamicSend.
    if (udpv2SenderStrategy.isRealtimeMode()) {
      if (fullRhythmWithoutPTS != null) {
        sender.setMessageListener(fullRhythmWithoutPTS, responseListener);
        return;
      }
    }
    udpv2SenderStrategy.dynamicSend();
  }

  public void setFullRhythmWithPTS(RhythmWithPts fullRhythmWithPTS) {

  }

  private RhythmWithPts fullRhythmWithPTS;

  private AudioFrameBatch fullRhythmWithoutPTS;

  public void setFullRhythmWithoutPTS(AudioFrameBatch fullRhythmWithoutPTS) {
    this.fullRhythmWithoutPTS = fullRhythmWithoutPTS;
  }

  public AudioFrameBatch getFullRhythmWithoutPTS() {
    return fullRhythmWithoutPTS;
  }

  public TwccResponseListener getResponseListener() {
    return responseListener;
  }

  @Override
  public void start() {
    // Each start replaces any earlier strategy with a new one bound to this device.
    udpv2SenderStrategy = new UdpV2SenderStrategy(this);
    udpv2SenderStrategy.startRealModeTask();
  }

  @Override
  public void stop() {
    // Teardown runs in this order: the listener is detached from the UDP service, the realtime
    // task stops, the device leaves EventBus, and the running flag is cleared.
    udpService.removeOnMessageResponse(responseListener);
    udpv2SenderStrategy.stopRealModeTask();
    // 注销
    EventBus.getDefault().unregister(this);
    isRunning.set(false);
  }
}
