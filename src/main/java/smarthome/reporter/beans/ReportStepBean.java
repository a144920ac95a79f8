package smarthome.reporter.beans;

import com.garnorex.log.tracker.BaseStepBean;

/**
 * A step of the app start, named by step, with its result code (e.g. 200 ok, 400 failed).
 */
public class ReportStepBean extends BaseStepBean {

    public ReportStepBean(String step, int code) {
        super(step, code);
    }
}
