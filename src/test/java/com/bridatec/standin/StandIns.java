/*
 * Starts, at most once per JVM, a mosquitto broker and the CloudStandIn server as child processes,
 * each only when nothing already answers on its TCP port, and stops what it started when the JVM
 * exits. start writes the broker's config and the logs under target, launches what is missing,
 * then blocks until both ports accept connections. post calls start itself, so a test can send
 * JSON to the HTTP server without any setup and read back the body. The list of started processes
 * is shared by start, waitFor and stop; start and stop are synchronized on the class.
 */
package com.bridatec.standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the stand-ins for the vendor's cloud (stubs/cloud) once per JVM, as child
 * processes, unless their ports already answer: Debian's mosquitto on 127.0.0.1:18830 and
 * CloudStandIn on 127.0.0.1:18080 (with its gateway on UDP 12713 and CoAP 5683). They are stopped
 * when the JVM exits. The server's output (the codes it "sends") goes to target/standin-cloud.log.
 */
public final class StandIns {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int MQTT_PORT = 18830;
    /** Base of the user SDK's API, the mall and the outside services. */
    public static final String BASE_URL = "http://" + HOST + ":" + HTTP_PORT + "/";
    /** Base of the data SDK's API. */
    public static final String DATA_BASE_URL = BASE_URL + "v2.1.10/";

    /**
     * Holds only processes launched here; servers found already running are never added, so stop
     * leaves them alone.
     */
    private static final List<Process> started = new ArrayList<Process>();
    /**
     * Set only after both ports answered; if start throws, it stays false and the next call tries
     * again, while any process already launched stays in started.
     */
    private static boolean done;

    static {
        // The hook runs stop on JVM exit, so the children do not outlive the test run.
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
    }

    private StandIns() {
    }

    public static synchronized void start() {
        if (done) {
            return;
        }
        try {
            File base = new File(System.getProperty("user.dir"));
            File target = new File(base, "target");
            target.mkdirs();
            if (!answers(MQTT_PORT)) {
                File conf = new File(target, "standin-mosquitto.conf");
                try (FileWriter w = new FileWriter(conf)) {
                    // The broker listens only on HOST at MQTT_PORT, accepts clients without
                    // credentials and keeps nothing on disk.
                    w.write("listener " + MQTT_PORT + " " + HOST + "\nallow_anonymous true\npersistence false\n");
                }
                launch(new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getAbsolutePath()), new File(target, "standin-mosquitto.log"));
            }
            if (!answers(HTTP_PORT)) {
                // Uses the java launcher of the running JVM, which can run a single source file
                // directly without a separate compile step.
                String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                File source = new File(base, "stubs/cloud/CloudStandIn.java");
                launch(new ProcessBuilder(java, source.getAbsolutePath()), new File(target, "standin-cloud.log"));
            }
            // Both ports are awaited even when nothing was launched, which costs one quick connect
            // each when the servers were already up.
            waitFor(MQTT_PORT);
            waitFor(HTTP_PORT);
            done = true;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
    }

    /**
     * Calls the stand-in's device and back-office side, e.g. post("standin/endpoint", json), and
     * returns the answer's body.
     */
    public static String post(String path, String json) throws IOException {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and up still return their body through the error stream; a null stream
        // gives an empty string.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void launch(ProcessBuilder pb, File log) throws IOException {
        // Stderr joins stdout, and both go to the log file, which each launch overwrites.
        pb.redirectErrorStream(true);
        pb.redirectOutput(log);
        started.add(pb.start());
    }

    private static void waitFor(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!answers(port)) {
            for (Process p : started) {
                if (!p.isAlive()) {
                    // Fails fast when any launched child has died rather than waiting out the 60 s
                    // deadline; its log under target tells why.
                    throw new IllegalStateException("a stand-in exited with " + p.exitValue() + "; see target/standin-*.log");
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("nothing answers on " + HOST + ":" + port);
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            // Only a TCP connect within 300 ms is tried; any IOException, refused or timed out,
            // counts as not answering.
            s.connect(new InetSocketAddress(HOST, port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized void stop() {
        // Every child is destroyed first and awaited afterwards, so they shut down together
        // instead of one after another.
        for (Process p : started) {
            p.destroy();
        }
        for (Process p : started) {
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on waiting for the remaining processes.
                Thread.currentThread().interrupt();
            }
        }
        // Clearing makes a second call do nothing.
        started.clear();
    }
}
