/*
 * Singleton listener that receives datagrams on port 5354 on its own thread. It passes each
 * datagram to the callback as a String together with the sender's address. The socket uses a 200
 * ms receive timeout. After 15 consecutive timeouts, about 3 s without data, or after any other
 * exception, the socket is closed and reopened following a 100 ms pause. stopUdpServer clears
 * running, and the loop ends at the next timeout or error.
 */
package com.seltalin.omnicfgprivatelib.utils;

import com.seltalin.omnicfglib.system.DebugMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpServer {
    public static final int SERVER_PORT = 5354;

    private static final int maxTimeouts = 15;

    private static UdpServer instance;

    private volatile boolean running;
    private DatagramSocket socket;
    private Thread thread;
    private IUdpServerCallback callback;
    /**
     * Used only on the receive thread. It is reset after each datagram and each time the socket is
     * reopened.
     */
    private long timeoutCount;

    public interface IUdpServerCallback {
        void onReceiveBroadcastInfo(String data, InetAddress address);
    }

    private UdpServer() {
    }

    public static synchronized UdpServer getInstance(IUdpServerCallback cb) {

        // A new server is started only when none exists or the previous one was stopped. While one
        // is running, cb is ignored and the existing callback is kept.
        if (instance == null || !instance.running) {
            instance = new UdpServer();
            instance.start(cb);
        }
        return instance;
    }

    private void start(IUdpServerCallback cb) {
        running = true;
        callback = cb;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        });
        thread.start();
    }

    private void receiveLoop()
    {
        // One 4 KiB buffer is reused for every datagram. Longer datagrams are truncated to its
        // size.
        byte[] message = new byte[4*1024];
        DatagramPacket p = new DatagramPacket(message, message.length);

        while(running) {
            try {
                try {
                    socket = new DatagramSocket(SERVER_PORT);
                    socket.setSoTimeout(200);
                    resetTimeoutCount();

                    while(running) {
                        try {
                            socket.receive(p);
                            resetTimeoutCount();
                            // Only the received length is decoded, using the default charset, so
                            // bytes left over from an earlier, longer datagram are excluded.
                            String data = new String(message, 0, p.getLength());
                            if(callback != null && running) {
                                DebugMessage.getInstance().debug("data = " + data, 1);
                                DebugMessage.getInstance().debug("address = " + p.getAddress(), 1);
                                callback.onReceiveBroadcastInfo(data, p.getAddress());
                            }
                        }
                        catch (SocketTimeoutException e) {
                            // too many consecutive timeouts: recreate the socket
                            timeoutCount++;
                            // Throwing jumps to the outer catch, so the finally block closes the
                            // socket and the loop opens a new one.
                            if(timeoutCount == maxTimeouts)
                                throw(new RuntimeException());
                        }
                    }
                }
                catch (Exception e) {
                    DebugMessage.getInstance().debug("outer error: " + e.toString(), 1);
                    DebugMessage.getInstance().debug("Recreate Socket !!", 1);
                }
            }
            finally {
                // Runs after both normal exit and exceptions, so the socket is also closed once
                // running becomes false.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }
    }

    public void stopUdpServer() {
        running = false;
        // Interrupting the thread cuts short the 100 ms sleep. The blocking receive notices the
        // cleared flag at its next 200 ms timeout.
        thread.interrupt();
    }

    private void resetTimeoutCount() {
        timeoutCount = 0;
    }

}
