package com.garnorex.base.webservice.event;

/**
 * State of the local web server (CoreService), posted through EventBus.
 * The url is the site's address, e.g. https://127.0.0.1:9999.
 */
public class ServerStatusEvent {

    public static final int SERVER_START = 1;
    public static final int SERVER_STOPPED = 2;
    public static final int SERVER_ERROR = 3;
    public static final int SERVER_PORT_ERROR = 4;
    public static final int SERVER_RESTART = 5;

    private final int serverStatus;
    private final String url;

    public ServerStatusEvent(int serverStatus, String url) {
        this.serverStatus = serverStatus;
        this.url = url;
    }

    public int getServerStatus() {
        return serverStatus;
    }

    public String getUrl() {
        return url;
    }
}
