// Stand-in for the game's push server and its HTTPS API (push_intf server list, gather device report).
// It listens on 127.0.0.1 only, on ephemeral ports, for tests run in the same JVM. The API is reached
// through a proxy port that tunnels CONNECT requests to it; its certificate, for push.api.example,
// is made by the JDK's keytool at the first start, and clientSocketFactory() trusts it alone.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PushServer {

    public static final int MSG_HEARTBEAT = 1002;
    public static final int MSG_PUSH = 3001;
    private static final String API_HOST = "push.api.example";
    private static final char[] PASSWORD = "pushserver".toCharArray();
    private static KeyStore keyStore;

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
    private HttpsServer httpServer;
    private ServerSocket proxySocket;
    private int nextSeq = 1;

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "PushServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        httpServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        httpServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(true)));
        httpServer.createContext("/api/push_intf", this::handlePushIntf);
        httpServer.createContext("/api/gather", this::handleGather);
        httpServer.start();
        proxySocket = new ServerSocket(0, 50, loopback);
        Thread proxy = new Thread(this::proxyLoop, "PushServer-proxy");
        proxy.setDaemon(true);
        proxy.start();
    }

    /** The client's trust setting: TLS that trusts this stand-in's certificate alone. */
    public static SSLSocketFactory clientSocketFactory() throws IOException {
        return sslContext(false).getSocketFactory();
    }

    private static SSLContext sslContext(boolean server) throws IOException {
        try {
            KeyStore keys = keyStore();
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keys, PASSWORD);
                context.init(kmf.getKeyManagers(), null, null);
            } else {
                KeyStore trusted = KeyStore.getInstance("PKCS12");
                trusted.load(null, null);
                trusted.setCertificateEntry(API_HOST, keys.getCertificate(API_HOST));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                tmf.init(trusted);
                context.init(null, tmf.getTrustManagers(), null);
            }
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            File file = File.createTempFile("pushserver", ".p12");
            file.delete();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", API_HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + API_HOST,
                        "-ext", "SAN=dns:" + API_HOST, "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
                byte[] output = keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    keys.load(in, PASSWORD);
                }
                keyStore = keys;
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                file.delete();
            }
        }
        return keyStore;
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The proxy that tunnels to the API, whatever host the client asks for: for https.proxyHost/Port. */
    public synchronized int getProxyPort() {
        return proxySocket.getLocalPort();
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
        ServerSocket ps;
        HttpsServer hs;
        synchronized (this) {
            ss = serverSocket;
            ps = proxySocket;
            hs = httpServer;
        }
        try {
            ss.close();
            ps.close();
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

    private void proxyLoop() {
        while (true) {
            Socket client;
            try {
                client = proxySocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread tunnel = new Thread(() -> tunnel(client), "PushServer-tunnel");
            tunnel.setDaemon(true);
            tunnel.start();
        }
    }

    // answers the CONNECT request, then copies bytes both ways between the client and the API
    private void tunnel(Socket client) {
        try (Socket api = new Socket(InetAddress.getLoopbackAddress(), httpServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> {
                try {
                    api.getInputStream().transferTo(out);
                } catch (IOException e) {
                    // one side closed
                }
                close(client);
            }, "PushServer-tunnel-back");
            back.setDaemon(true);
            back.start();
            in.transferTo(api.getOutputStream());
        } catch (IOException e) {
            // one side closed
        } finally {
            close(client);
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
