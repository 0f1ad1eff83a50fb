/*
 * Owns the single socket to the push server. connect closes any old socket, opens a new one with a
 * ten-second timeout, publishes it and starts a reader thread, then posts task 2, or task 3 on
 * failure. send writes a packet on the calling thread. The reader decodes framed packets until its
 * stream fails; if its socket is still the current one, it clears it, tells CCPushService and
 * schedules a reconnect after one second.
 */
package com.cocos.push.service;

import com.cocos.push.service.util.PushLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

// the socket to the push server; a reader thread turns what arrives into messages 4 and 5
public final class PushConnection {
    /**
     * Guarded by the class lock: connect, close and the reader use synchronized blocks on
     * PushConnection.class, and send is static synchronized, which locks the same object.
     */
    private static Socket socket = null;

    public static void connect(String host, int port) {
        // Closing first keeps at most one socket published; the old reader then fails on its
        // closed stream, but the socket field no longer holds its socket, so it does not schedule
        // a reconnect.
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            PushLogger.warn("connect " + host + ":" + port + " failed. " + e);
            // 3: connect failed
            MessageDispatcher.post(new MessageTask(3));
            return;
        }
        synchronized (PushConnection.class) {
            socket = s;
        }
        startReader(s);
        // 2: connect succeeded
        MessageDispatcher.post(new MessageTask(2));
    }

    public static void close() {
        Socket s;
        synchronized (PushConnection.class) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Holding the lock for the whole write keeps two senders from interleaving bytes, and keeps
     * the field from being swapped between the null check and getOutputStream.
     */
    public static synchronized boolean send(Packet pack) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(pack.toPacket());
            out.flush();
            return true;
        } catch (IOException e) {
            PushLogger.warn("send failed. " + e);
            return false;
        }
    }

    private static void startReader(final Socket s) {
        new Thread("PushReadThread") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        Packet pack = new Packet();
                        // Each frame is six big-endian 4-byte ints (version, data length, message
                        // id, seq, checksum, flag) followed by that many data bytes, decoded with
                        // the platform charset.
                        pack.setPackVersion(in.readInt());
                        int length = in.readInt();
                        pack.setDataLength(length);
                        pack.setMsgId(in.readInt());
                        pack.setSeq(in.readInt());
                        pack.setChecksum(in.readInt());
                        pack.setFlag(in.readInt());
                        byte[] data = new byte[length];
                        in.readFully(data);
                        pack.setData(new String(data));
                        // 5: heartbeat, 4: receive message
                        MessageDispatcher.post(new MessageTask(pack.getMsgId() == 1002 ? 5 : 4, 0, 0, pack));
                    }
                } catch (IOException e) {
                    PushLogger.info("push connection closed. " + e);
                }
                boolean lost;
                synchronized (PushConnection.class) {
                    // Only the reader of the current socket reports the loss; a reader whose
                    // socket was closed by close() or replaced by a new connect just ends.
                    lost = socket == s;
                    if (lost) {
                        socket = null;
                    }
                }
                if (lost) {
                    CCPushService.onSocketDisconnect();
                    PushController.scheduleReconnect(1);
                }
            }
        }.start();
    }
}
