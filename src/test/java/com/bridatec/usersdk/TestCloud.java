package com.bridatec.usersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test helper: a small HTTP server on 127.0.0.1 that answers each path with a set status and body
 * and keeps the last request, plus a recorder for the callbacks a request makes on its listener.
 */
final class TestCloud implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile; each
     * request overwrites all five.
     */
    volatile String method;
    volatile String path;
    volatile String query;
    volatile String contentType;
    volatile byte[] body;
    /**
     * Field initializers run before the constructor body, so these keep the URLs from before this
     * server replaced them.
     */
    private final String baseUrl = VaneConstant.BASE_URL;
    private final String vmallBaseUrl = VaneConstant.VMALL_BASE_URL;

    TestCloud() throws IOException {
        // Port 0 lets the system pick a free port; base() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        VaneConstant.BASE_URL = base();
        VaneConstant.VMALL_BASE_URL = base() + "vmall/";
    }

    String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void answer(String path, int status, String body) {
        answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    void answer(String path, int status, byte[] body) {
        answers.put(path, new Object[]{status, body});
    }

    /** A parameter of the last request, from its query or its form-encoded body. */
    String param(String key) throws IOException {
        // For example, a body of a=1&b=x%20y gives "x y" for b; with a repeated key the last pair
        // wins.
        String text = "GET".equals(method) ? query : new String(body, StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = exchange.getRequestURI().getRawQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            received.write(buf, 0, n);
        body = received.toByteArray();
        Object[] answer = answers.get(path);
        // A path without an answer gets 404 with a JSON error body.
        int status = answer == null ? 404 : (Integer) answer[0];
        byte[] out = answer == null ? "{\"error_code\":\"404\",\"error\":\"no such path\"}".getBytes(StandardCharsets.UTF_8) : (byte[]) answer[1];
        // A length of 0 makes HttpServer send a chunked body, which still arrives empty for an
        // empty answer.
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    @Override
    public void close() {
        server.stop(0);
        VaneConstant.BASE_URL = baseUrl;
        VaneConstant.VMALL_BASE_URL = vmallBaseUrl;
    }

    /** Records the callbacks made on a listener of any interface. */
    static final class Recorder implements InvocationHandler {
        private final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            // Object's own methods are answered here by identity; anything else from Object, such
            // as toString, gives "Recorder".
            if (m.getDeclaringClass() == Object.class) {
                if ("equals".equals(m.getName()))
                    return proxy == args[0];
                return "hashCode".equals(m.getName()) ? (Object) System.identityHashCode(proxy) : "Recorder";
            }
            // A callback without parameters has null args, stored as an empty array; a repeated
            // callback overwrites the earlier arguments.
            calls.put(m.getName(), args == null ? new Object[0] : args);
            return null;
        }

        boolean called(String name) {
            return calls.containsKey(name);
        }

        /** Runs the main looper until the named callback came (10 s at most); returns its arguments. */
        Object[] await(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!calls.containsKey(name)) {
                // Robolectric runs tasks posted to the main looper only when it is idled, so
                // callbacks posted by the request's thread run here.
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end)
                    fail("no " + name + "; callbacks: " + calls.keySet());
                Thread.sleep(5);
            }
            return calls.get(name);
        }
    }
}
