// Stand-in for the Wi-Fi lights' UDP rhythm endpoint (sender.lua.UdpV2Sender's port 60032), on 127.0.0.1.
// It keeps every packet it gets and answers each audio packet (0x0b, response flag 0, seq, version,
// device id 4 bytes LE, data length 2 bytes LE, data) with a TWCC report for that device:
//   0b 00 <seq> 01 <device id> <TLV length 2B LE> <TLV count 1> then one TLV: length (4 + 25), error 0,
//   tag 0x81, value length 25, value: sent pts (the packet's timestamp), received pts, answered pts (4 each,
//   LE), window base pts (4), window size (2), dropped (2), p99 latency ms (2), late count (2), lead time (1).
// Window size, dropped count and latency are set by the test (dropped/window gives the loss rate).
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RhythmUdpPeer implements AutoCloseable {

    public static final int PORT = 60032;

    private final DatagramSocket socket;
    private final List<byte[]> received = new ArrayList<>();
    public volatile int windowSize = 10;
    public volatile int dropped = 1;
    public volatile int p99Latency = 40;

    private RhythmUdpPeer() throws Exception {
        socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "rhythm udp peer");
        thread.setDaemon(true);
        thread.start();
    }

    public static RhythmUdpPeer start() throws Exception {
        return new RhythmUdpPeer();
    }

    /** The packets received so far. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                synchronized (this) {
                    received.add(data);
                }
                if (data.length < 20 || data[0] != 0x0b || data[1] != 0x00) {
                    continue;
                }
                // data: TLV count, then the timestamp TLV 09 00 01 05 07 <pts 4B LE>
                int pts = u32(data, 16);
                byte[] reply = new byte[11 + 29];
                reply[0] = 0x0b;
                reply[1] = 0x00;
                reply[2] = data[2];
                reply[3] = 0x01;
                System.arraycopy(data, 4, reply, 4, 4);
                put(reply, 8, 29, 2);
                reply[10] = 1;
                reply[11] = 29;
                reply[12] = 0;
                reply[13] = (byte) 0x81;
                reply[14] = 25;
                put(reply, 15, pts, 4);
                put(reply, 19, pts + 5, 4);
                put(reply, 23, pts + 5, 4);
                put(reply, 27, pts, 4);
                put(reply, 31, windowSize, 2);
                put(reply, 33, dropped, 2);
                put(reply, 35, p99Latency, 2);
                put(reply, 37, 0, 2);
                reply[39] = 0;
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                // closed, or a bad packet: next one
            }
        }
    }

    private static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void put(byte[] b, int at, int value, int length) {
        for (int i = 0; i < length; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
