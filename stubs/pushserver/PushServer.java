// Stand-in for the game's push server and its HTTP API (push_intf server list, gather device report).
// It listens on 127.0.0.1 only, on ephemeral ports, for tests run in the same JVM.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {

    public static final int MSG_HEARTBEAT = 1002;
    public static final int MSG_PUSH = 3001;

    public static class Received {
        public final int msgId;
        public final int seq;
        public final String data;

        Received(int msgId, int seq, String data) {
            this.msgId = msgId;
            this.seq = seq;
            this.data = data;
        }

        @Override
        public String toString() {
            return msgId + "/" + seq + " " + data;
        }
    }

    private final List<Received> received = new ArrayList<>();
    private final List<String> gathered = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private int nextSeq = 1;

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "PushServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        httpServer.createContext("/api/push_intf", this::handlePushIntf);
        httpServer.createContext("/api/gather", this::handleGather);
        httpServer.start();
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    /** Sends a 3001 packet carrying json to every connected client. */
    public void push(String json) {
        List<Socket> targets;
        int seq;
        synchronized (this) {
            targets = new ArrayList<>(clients);
            seq = nextSeq++;
        }
        for (Socket socket : targets) {
            send(socket, MSG_PUSH, seq, json);
        }
    }

    /** First packet with msgId received since start or the last clear, or null after timeoutMs. */
    public synchronized Received await(int msgId, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Received r : received) {
                if (r.msgId == msgId) {
                    return r;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized void clear() {
        received.clear();
    }

    public synchronized List<String> gathered() {
        return new ArrayList<>(gathered);
    }

    /** Closes every client socket; the server keeps accepting. */
    public void dropClients() {
        List<Socket> targets;
        synchronized (this) {
            targets = new ArrayList<>(clients);
            clients.clear();
        }
        for (Socket socket : targets) {
            close(socket);
        }
    }

    public void stop() {
        ServerSocket ss;
        HttpServer hs;
        synchronized (this) {
            ss = serverSocket;
            hs = httpServer;
        }
        try {
            ss.close();
        } catch (IOException e) {
            // already closed
        }
        hs.stop(0);
        dropClients();
    }

    private void acceptLoop() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                clients.add(socket);
            }
            Thread reader = new Thread(() -> readLoop(socket), "PushServer-client");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                in.readInt(); // version
                int length = in.readInt();
                int msgId = in.readInt();
                int seq = in.readInt();
                in.readInt(); // checksum
                in.readInt(); // flag
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                String data = new String(bytes, StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(new Received(msgId, seq, data));
                    notifyAll();
                }
                if (msgId == MSG_HEARTBEAT) {
                    send(socket, MSG_HEARTBEAT, seq, "");
                } else {
                    send(socket, msgId, seq, "{\"ret_code\":0}");
                }
            }
        } catch (IOException e) {
            // client gone or dropped
        }
        synchronized (this) {
            clients.remove(socket);
        }
        close(socket);
    }

    private void send(Socket socket, int msgId, int seq, String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(24 + bytes.length);
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeInt(1);
            out.writeInt(bytes.length);
            out.writeInt(msgId);
            out.writeInt(seq);
            out.writeInt(0);
            out.writeInt(0);
            out.write(bytes);
            synchronized (socket) {
                OutputStream os = socket.getOutputStream();
                os.write(buffer.toByteArray());
                os.flush();
            }
        } catch (IOException e) {
            close(socket);
        }
    }

    private void handlePushIntf(HttpExchange exchange) throws IOException {
        respond(exchange, "{\"ret_code\":\"0\",\"list\":[{\"IP\":\"127.0.0.1\",\"Port\":" + getPort() + "}]}");
    }

    private void handleGather(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            gathered.add(body);
        }
        respond(exchange, "{\"ret_code\":0}");
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
