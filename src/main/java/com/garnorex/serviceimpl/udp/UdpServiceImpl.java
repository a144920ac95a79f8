/*
 * Sends datagrams from one lazily created socket and hands each reply to the registered adapters.
 * sendUdpMessage gets the socket from socket(), which on first use or after a close makes a new
 * one, binds it to the set network and starts a daemon thread running receive on it. setNetWork
 * and removeNetWork close the socket, so the next send builds one on the new network. The socket
 * field is guarded by the object lock, and the adapter map by its own lock.
 */
package com.garnorex.serviceimpl.udp;

import android.content.Context;
import android.net.Network;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceinterface.UdpService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * UDP to LAN devices over one DatagramSocket (bound to the Wi-Fi network when one is set). Replies
 * to that socket go, as hex, to every adapter registered by a send and not removed, with the tag of
 * its last send and the replying host (IPv4 as an int).
 */
@Route(path = "/udpservice/udp")
public class UdpServiceImpl implements UdpService {

    private static final String TAG = "UdpService";

    private Network network;
    private DatagramSocket socket;
    /**
     * Insertion-ordered map from each adapter to the tag of its latest send; a repeat send with
     * the same adapter replaces its tag without moving it.
     */
    private final Map<OnMessageAdapter, String> adapters = new LinkedHashMap<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public synchronized void setNetWork(Network network) {
        this.network = network;
        closeSocket();
    }

    @Override
    public synchronized void removeNetWork() {
        network = null;
        closeSocket();
    }

    @Override
    public void sendUdpMessage(boolean isBroadcast, String ip, int port, String tag, byte[] data, OnMessageAdapter adapter) {
        try {
            DatagramSocket socket = socket();
            if (adapter != null) {
                synchronized (adapters) {
                    adapters.put(adapter, tag);
                }
            }
            // Set on every send because broadcast and unicast callers share the one socket.
            socket.setBroadcast(isBroadcast);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
        } catch (Exception e) {
            // Failures in socket creation, name lookup or the send are only logged, so the caller
            // sees no error; an adapter put in the map before the failure stays registered.
            Timber.tag(TAG).e("send to " + ip + ":" + port + " failed:" + e.getMessage());
        }
    }

    @Override
    public void removeOnMessageResponse(OnMessageAdapter adapter) {
        synchronized (adapters) {
            adapters.remove(adapter);
        }
    }

    private synchronized DatagramSocket socket() throws Exception {
        if (socket == null || socket.isClosed()) {
            DatagramSocket created = new DatagramSocket();
            if (network != null) {
                network.bindSocket(created);
            }
            socket = created;
            // The thread gets the new socket itself, not the field, so it ends once that socket is
            // closed even after the field points elsewhere.
            Thread receiver = new Thread(() -> receive(created), "udp receiver");
            receiver.setDaemon(true);
            receiver.start();
        }
        return socket;
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // The buffer is reused for every packet, so only the received length is copied
                // before hex encoding.
                String hex = HexUtils.toHex(Arrays.copyOf(packet.getData(), packet.getLength()));
                byte[] address = packet.getAddress().getAddress();
                int host = address.length == 4 ? (address[0] & 0xFF) << 24 | (address[1] & 0xFF) << 16 | (address[2] & 0xFF) << 8 | (address[3] & 0xFF) : 0;
                Map<OnMessageAdapter, String> targets;
                synchronized (adapters) {
                    // Callbacks run on a copy, outside the lock, so an adapter can remove itself
                    // or others from onResponse.
                    targets = new LinkedHashMap<>(adapters);
                }
                for (Map.Entry<OnMessageAdapter, String> target : targets.entrySet()) {
                    target.getKey().onResponse(target.getValue(), host, hex);
                }
            } catch (Exception e) {
                // receive throws when the socket is closed; that case is not logged, and the loop
                // condition then ends the thread.
                if (!socket.isClosed()) {
                    Timber.tag(TAG).e("receive failed:" + e.getMessage());
                }
            }
        }
    }

    private void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
