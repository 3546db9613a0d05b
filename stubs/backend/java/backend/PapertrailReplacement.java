/*
 * Replacement for Papertrail's log destination (stub, not the real service): the app's
 * PapertrailLogger sends each log line as one UDP datagram to the setting papertrail_host (or
 * ServerConfig.PAPERTRAIL_HOST_OVERRIDE) on the ports it names, 44912 and 23574. This listens on
 * both ports of that loopback address and keeps the lines in the order they came. Started and
 * stopped with the backend replacement; a backend on another port than 18080 takes a loopback
 * address of its own (127.a.b.1, from its port), so that runs side by side do not share the ports.
 */
package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PapertrailReplacement {

    /** The ports PapertrailLogger sends to. */
    static final int[] PORTS = {44912, 23574};

    private final String host;
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();

    PapertrailReplacement(String host) throws IOException {
        this.host = host;
        for (int port : PORTS) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), port));
            sockets.add(socket);
            Thread receiver = new Thread(() -> receive(socket), "papertrail-" + port);
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    /** The loopback address the replacement listens on. */
    public String host() {
        return host;
    }

    /** The lines received, in the order they came. */
    public List<String> lines() {
        return lines;
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                // Each datagram is kept whole as one UTF-8 line in memory, with no parsing; the
                // hosted Papertrail service parses incoming syslog messages and keeps them for
                // search.
                lines.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (IOException closed) {
                return;
            }
        }
    }

    void stop() {
        sockets.forEach(DatagramSocket::close);
    }
}
