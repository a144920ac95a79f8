/*
 * Every description these methods take or give is either fixed or never read, so nothing is
 * negotiated with the camera.
 */
package org.webrtc;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC's PeerConnection (the app's custom native WebRTC build is not served): data
 * channels only, no media. Once the local description is set, "ICE" is a TCP connection to the camera's
 * stand-in at the setting "ipcPeerAddress" (as the TUTK stand-in reaches it); then the data channels
 * open. A connection that fails is a transport error of the native log, the ICE state FAILED and the
 * channels CLOSED.
 */
public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class RTCConfiguration {
        /**
         * The ICE servers are ignored; the camera's address comes only from the setting.
         */
        public RTCConfiguration(List<?> iceServers) {
        }
    }

    /** The members of the observer the app's peer implements. */
    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);
    }

    private final Observer observer;
    private final List<DataChannel> channels = new ArrayList<>();
    private volatile Socket socket;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        // The label and init are ignored, and every channel gets every message received, unlike
        // WebRTC, where a message reaches only its own channel.
        DataChannel channel = new DataChannel();
        synchronized (channels) {
            channels.add(channel);
        }
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The offer is a fixed SDP and the constraints are ignored, unlike WebRTC, which builds
        // the offer from the connection's channels.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\ns=-\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        sdpObserver.onSetSuccess();
        Thread ice = new Thread(this::connect, "webrtc ice");
        ice.setDaemon(true);
        ice.start();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        // Any remote description succeeds without being read; WebRTC parses it and reports
        // onSetFailure when it can't apply it.
        sdpObserver.onSetSuccess();
    }

    public void close() {
        Socket s = socket;
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        for (DataChannel channel : channelList()) {
            channel.close();
        }
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }

    private List<DataChannel> channelList() {
        synchronized (channels) {
            return new ArrayList<>(channels);
        }
    }

    private void connect() {
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        String address = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "ipcPeerAddress", "");
        int colon = address.lastIndexOf(':');
        try {
            if (colon < 0) {
                throw new IOException("no candidate");
            }
            Socket s = new Socket();
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
            socket = s;
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            for (DataChannel channel : channelList()) {
                channel.setState(DataChannel.State.OPEN, out);
            }
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int kind = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (kind == 'D') {
                    for (DataChannel channel : channelList()) {
                        channel.received(payload);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            if (socket == null) {
                Logging.jni(Logging.Severity.LS_TRANSPORT_ERROR, "ICE failed: " + e.getMessage(), "PeerConnection");
                observer.onIceConnectionChange(IceConnectionState.FAILED);
            }
            for (DataChannel channel : channelList()) {
                channel.setState(DataChannel.State.CLOSED, null);
            }
        }
    }
}
