package smarthome.reporter.beans;

/**
 * A restart of the local http server, reported as a step of the app start.
 */
public class ServerRestartBean extends ReportStepBean {

    public ServerRestartBean(String step, int code) {
        super(step, code);
    }
}
