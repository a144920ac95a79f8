/*
 * Singleton holding the launch state shared by the callbacks of a Lua light-effect launch: the
 * current session id, per-session log buffers, the started and fade-out flags, and a main-thread
 * Handler. start opens a session and runs startSCR, whose callbacks chain the rest of the launch;
 * stop makes the current session stale and tells the mesh to stop. Callbacks reach this state
 * through StartSCRTask.helper.
 */
package fendevex.luaeffect;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.utils.DateFormatUtils;
import com.garnorex.serviceinterface.LuaEffectService;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;

import timber.log.Timber;

public class LuaEffectHelper {
    private static final String TAG = "LuaEffectHelper";
    private final static AtomicInteger sessionIdCounter = new AtomicInteger(0);

    public static LuaEffectHelper instance;
    private LuaEffectService service;

    private LuaEffectHelper() {
    }

    public static LuaEffectHelper getInstance() {
        if (instance == null) {
            instance = new LuaEffectHelper();
        }
        return instance;
    }

    public static void log(String log) {
        Timber.tag("LuaEffectHelper").i(log + ","+"thread:"+Thread.currentThread().getName());
    }

    /**
     * Set by start and cleared by stop; sendPacket stops sending quietly once it is false.
     */
    boolean isStarted=false;

    /**
     * Every line goes to Timber; it is also kept for the report only while the session's buffer is
     * still in the map, that is until the session's final report removes it.
     */
    public void appendLog(int sessionId, String log) {
        log(log);
        StringBuffer stringBuffer = logBuffersMap.get(String.valueOf(sessionId));
        if (stringBuffer != null) {
            stringBuffer.append(DateFormatUtils.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss.SSS")).append(" ").append(log).append(",\n");
        }
    }

    public int generateSessionId() {
        // Keeps the low 32 bits of the current millis, so the id can be negative.
        int sessionId = (int) System.currentTimeMillis();
        log("generateSessionId sessionId:" + sessionId);
        return sessionId;
    }

    public LuaEffectService getService() {
        if (service == null) {
            service = (LuaEffectService) ARouter.getInstance().navigation(LuaEffectService.class);
        }
        return service;
    }

    int curSessionId;
    /**
     * Keyed by the session id in decimal text; start adds an entry and a session's final report
     * removes it.
     */
    HashMap<String, StringBuffer> logBuffersMap = new HashMap<>();

    /**
     * 判断是否在30秒内
     */
    boolean isDuring30Seconds=false;
    //handler延迟任务，30秒后重置isDuring30Seconds
    public Runnable completeEffectTask=new Runnable() {
        @Override
        public void run() {
            isDuring30Seconds=false;
        }
    };

    public boolean isDuring30Seconds() {
        // True only while a launch is started and the flag is set; after stop(true) it reads false
        // until the next start, and a final report or the 30 s task clears the flag.
        return isStarted&&isDuring30Seconds;
    }

    public class StartSCRTask implements Runnable {
        // 外部实例，供各回调使用
        final LuaEffectHelper helper = LuaEffectHelper.this;
        private long startTimestamp;
        private int sessionId;
        LuaEffectParamWrapper param;
        String effectParamStr;
        /**
         * Lets SessionStartCallback retry startSCR once; the rerun reuses this task, so the flag
         * survives.
         */
        boolean hasRetry=false;

       public StartSCRTask(int sessionId, long startTimestamp, LuaEffectParamWrapper param,String effectParamStr) {
            this.sessionId = sessionId;
            this.startTimestamp = startTimestamp;
            this.param = param;
            this.effectParamStr=effectParamStr;
        }

        @Override
        public void run() {
            SIGMesh.getInstance().startSCR(sessionId, param.pixelIndexList, new SessionStartCallback(this, sessionId, startTimestamp));
        }
    }

    public static abstract class StartSCRCallback extends MeshCustomcmdCallback {
        public long startTimestamp;
        public int sessionId;

        public StartSCRCallback(int sessionId, long startTimestamp) {
            this.sessionId = sessionId;
            this.startTimestamp = startTimestamp;
        }
    }

    public static abstract class PrepareRGB565FramesCallback extends MeshCustomcmdCallback {
        public int pkgIndex;

        public PrepareRGB565FramesCallback(int pkgIndex) {
            this.pkgIndex = pkgIndex;
        }
    }

    public static abstract class StartBleMeshFramesTask implements Runnable {
        public long prepareRGB565FramesDuration;

        public void setPrepareRGB565FramesDuration(long prepareRGB565FramesDuration) {
            this.prepareRGB565FramesDuration = prepareRGB565FramesDuration;
        }
    }

    /**
     * The new id replaces curSessionId, so callbacks of an earlier session see themselves as
     * stale. The startSCR task runs at once on the caller's thread, not on the handler.
     */
    public int start(long addr, LuaEffectParamWrapper param, String logBuffer) {
        isStarted=true;
        curSessionId = generateSessionId();
        logBuffersMap.put(String.valueOf(curSessionId), new StringBuffer());

        appendLog(curSessionId, "startSCR");
        StartSCRTask runnable = new StartSCRTask(curSessionId, addr, param,logBuffer);
        runnable.run();
        return curSessionId;
    }

    /**
     * Setting curSessionId to -1 makes any in-flight session stale. With fade-out the flag is set
     * and the 30 s reset is rescheduled from now, dropping any earlier one.
     */
    public void stop(boolean isFadeOut) {
        isStarted=false;
        isDuring30Seconds=false;
        if(isFadeOut){
            isDuring30Seconds=true;
            handler.removeCallbacks(completeEffectTask);
            handler.postDelayed(completeEffectTask,30*1000);
        }
        this.curSessionId =-1;
        //0xffffffff 停止发送流程组包的数据
        long sessionId = 4294967295L;
        //app-log
        log("stop sessionid:" + sessionId+(isFadeOut?" 开始灯效前先下发停止指令":""));

        SIGMesh.getInstance().stopBleMeshFrames(sessionId);
    }

    /**
     * Bound to the main looper, so the packet timer, posted start tasks and the 30 s reset run on
     * the main thread.
     */
    Handler handler=new Handler(Looper.getMainLooper());

}
