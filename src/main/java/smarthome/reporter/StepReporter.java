package smarthome.reporter;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.log.tracker.BaseStepBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Collects the steps of the app start (such as restarts of the local http server) and sends
 * them to the ELK log as one message. markStart records when a step began, so its report can
 * carry the duration.
 */
public class StepReporter {

    private static final String TAG = "StepReporter";
    private static final StepReporter INSTANCE = new StepReporter();

    private final Map<String, Long> startTimes = new HashMap<>();
    private final List<BaseStepBean> steps = new ArrayList<>();

    private StepReporter() {
    }

    public static StepReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void markStart(String step) {
        startTimes.put(step, System.currentTimeMillis());
    }

    /** When step was last marked as started, -1 if never. */
    public synchronized long getStepStartTime(String step) {
        Long time = startTimes.get(step);
        return time == null ? -1L : time;
    }

    public synchronized void addStep(BaseStepBean bean) {
        steps.add(bean);
    }

    /** Adds bean and sends it with the steps collected so far. */
    public void report(BaseStepBean bean) {
        addStep(bean);
        report();
    }

    /** Sends the collected steps, if any, and starts a new collection. */
    public void report() {
        List<BaseStepBean> sent;
        synchronized (this) {
            if (steps.isEmpty()) {
                return;
            }
            sent = new ArrayList<>(steps);
            steps.clear();
        }
        JSONArray array = new JSONArray();
        for (BaseStepBean bean : sent) {
            try {
                array.put(bean.toJson());
            } catch (Exception e) {
                Timber.tag(TAG).w("step not serialised: " + e.getMessage());
            }
        }
        Timber.tag(TAG).i("report steps:" + array);
        ElkLogBuilder.with(AppContextHolder.getContext())
                .level("info")
                .module("LdsBase")
                .category("APPLaunch")
                .action("reportStep")
                .message(array.toString())
                .build()
                .report();
    }
}
