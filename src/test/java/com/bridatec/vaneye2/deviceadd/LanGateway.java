/*
 * Runs a CoAP responder on a loopback UDP socket in its own thread and points
 * ConfigService.GATEWAY_BROADCAST_PORT at that socket, so the app's gateway steps arrive here.
 * Each request is logged to heard, answered by path and acknowledged with the request's message id
 * and token. The test thread reads heard through asked() while the responder thread appends.
 * close() restores the port field, then closes the socket, which ends the thread. Because the port
 * is a static field, only one instance can be in use at a time.
 */
package com.bridatec.vaneye2.deviceadd;

import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.coap.CoapMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Test helper: a gateway on 127.0.0.1 speaking the CoAP steps of ConfigService's gateway link. It
 * answers the search with its id, app id and alias, accepts "hello" with its password, answers
 * "update" with the new name and takes every other step. What it was asked is kept in heard
 * ("path payload").
 */
public final class LanGateway implements AutoCloseable {
    /**
     * Copy-on-write lets asked() iterate on the test thread while the responder thread appends,
     * without ConcurrentModificationException.
     */
    public final List<String> heard = new CopyOnWriteArrayList<String>();
    /** What it can do, as its search and hello answers tell (a camera's kind is read from it). */
    public volatile int ability = 3;
    private final DatagramSocket socket;
    private final Thread thread;

    public LanGateway(final String id, final String appId, final String alias, final String password) throws Exception {
        // Port 0 takes any free port, and the field below tells ConfigService where to send.
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        ConfigService.GATEWAY_BROADCAST_PORT = socket.getLocalPort();
        thread = new Thread("lan-gateway") {
            @Override
            public void run() {
                // One buffer is reused for every packet. This works because each packet is
                // decoded, answered and done with before the next receive.
                byte[] buf = new byte[2048];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        CoapMessage m = CoapMessage.decode(p.getData(), p.getLength());
                        // An empty payload becomes {}, so a bodiless request is logged as "path
                        // {}".
                        JSONObject in = m.payload.length == 0 ? new JSONObject() : new JSONObject(new String(m.payload, "UTF-8"));
                        heard.add(m.getPath() + " " + in);
                        JSONObject out = new JSONObject();
                        // Paths other than search and hello are answered CHANGED, with an empty
                        // body unless the path is update.
                        int code = CoapMessage.CHANGED;
                        if (m.getPath().equals("search")) {
                            code = CoapMessage.CONTENT;
                            out.put("id", id).put("app_id", appId).put("alias", alias).put("sn", id).put("ability", ability)
                                    .put("cfgport", socket.getLocalPort()).put("new_version", 1);
                        } else if (m.getPath().equals("hello")) {
                            // A wrong or missing pwd gets a code other than CONTENT, which hello
                            // callers read as refused. The body is still sent either way.
                            code = password.equals(in.optString("pwd")) ? CoapMessage.CONTENT : 0x83;
                            out.put("app_id", appId).put("alias", alias).put("version", "1").put("ability", ability);
                        } else if (m.getPath().equals("update")) {
                            out.put("alias", in.optString("alias"));
                        }
                        CoapMessage answer = new CoapMessage(CoapMessage.ACK, code, m.messageId);
                        // The answer is an ACK carrying the request's message id and token, so the
                        // sender can match it to its request.
                        answer.token = m.token;
                        answer.payload = out.toString().getBytes("UTF-8");
                        byte[] b = answer.encode();
                        socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                    } catch (Exception e) {
                        // close() makes receive throw once the socket is closed, and the loop ends
                        // there. Any other failure drops that packet unanswered and moves on to
                        // the next one.
                        if (socket.isClosed()) {
                            return;
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /** The first request on this path, or null */
    public String asked(String path) {
        // Requests are searched in arrival order. The trailing space in the prefix keeps "hello"
        // from matching a longer path such as "hellos".
        for (String h : heard) {
            if (h.startsWith(path + " ")) {
                return h;
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        // The port is restored first, so later code no longer targets this socket. join waits at
        // most 2000 ms for the thread to stop.
        ConfigService.GATEWAY_BROADCAST_PORT = 12713;
        socket.close();
        thread.join(2000);
    }
}
