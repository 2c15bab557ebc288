package com.bridatec.datasdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchemaParser;
import com.bridatec.datasdk.cache.DeviceManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A data point read and written through VaneDataSdkClient against a small HTTP server on
 * 127.0.0.1, and the rules a published value must meet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataPointRequestTest {

	/**
	 * Four fields: level is a value from 0 to 100, mode is a factor with two levels, name is a
	 * string with maxlen 5, and on is a bool. get_info serves it, and
	 * publishedValuesMustMatchTheSchema parses it directly.
	 */
	private static final String SCHEMA = "{\"fields\":{\"level\":{\"type\":\"value\",\"min\":0,\"max\":100,\"unit\":\"%\"},"
			+ "\"mode\":{\"type\":\"factor\",\"level\":[\"low\",\"high\"]},\"name\":{\"type\":\"string\",\"maxlen\":5},"
			+ "\"on\":{\"type\":\"bool\"}}}";

	private HttpServer server;

	/**
	 * The server's handler thread appends to this list while the test thread reads it, so it is a
	 * copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Listener callbacks put their outcome here under a key such as "failed", "last" or
	 * "published", and waitFor watches for that key.
	 */
	private final Map<String, Object> result = new HashMap<String, Object>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port. The real port is read back from getAddress
		// when the base URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context path matches the path of the base URL given to sdkInit, so every SDK call
		// reaches this handler.
		server.createContext("/v2.1.10/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					// The whole body is read before answering. For the multipart publish, it holds
					// the form parts that the publish assertions search.
					String body = new String(readAll(ex.getRequestBody()), "UTF-8");
					String path = ex.getRequestURI().getPath();
					requests.add(ex.getRequestMethod() + " " + path + " " + body);
					String answer;
					int status = 200;
					// JSONObject.quote turns the schema into a JSON string, so dp_schema arrives
					// as a string that holds JSON, not as a nested object.
					if (path.endsWith("datapoint/get_info")) {
						answer = "{\"dp_type\":\"object\",\"dp_desc\":\"lamp\",\"dp_mode\":\"rw\",\"dp_schema\":"
								+ org.json.JSONObject.quote(SCHEMA) + "}";
					} else if (path.endsWith("datapoint/get_last")) {
						answer = "{\"level\":42,\"on\":true}";
					} else if (path.endsWith("datapoint/publish")) {
						answer = "{}";
					} else if (path.endsWith("datapoint/list_data")) {
						answer = "[{\"name\":\"n\",\"timestamp\":\"1\",\"data\":{\"level\":1}}]";
					} else {
						// Any other method gets this 404 body. aServerErrorReachesTheListener
						// expects it back as code "404" and message "no such method".
						status = 404;
						answer = "{\"error_code\":\"404\",\"error\":\"no such method\"}";
					}
					byte[] out = answer.getBytes("UTF-8");
					// The length is the count of UTF-8 bytes, not of characters, because it must
					// match what is written next.
					ex.sendResponseHeaders(status, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		// Each test gets its own server, so the SDK is initialised again with that server's port.
		VaneHttpClient.sdkInit("http://127.0.0.1:" + server.getAddress().getPort() + "/v2.1.10/", "key", "secret", false);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void lastDataIsReadAndPublishedDataReachesTheServer() throws Exception {
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		// The first request is get_info for data point 7, and only then get_last. The assertions
		// on requests.get(0) depend on this order.
		client.queryDPLastData("app-http", "ep-http", 7, new VaneDataSdkListener.onDPLastDataRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				result.put("failed", code + " " + msg);
			}

			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {
				result.put("last", resp.getRespData());
			}
		});
		waitFor("last");
		Map<?, ?> last = (Map<?, ?>) result.get("last");
		// The parsed value of 42 is compared as an Integer, so the JSON number must come back as
		// an int and not a double.
		assertEquals(42, last.get("level"));
		assertEquals(Boolean.TRUE, last.get("on"));
		// the schema came first, and is cached for the publish below
		assertTrue(requests.get(0), requests.get(0).contains("/v2.1.10/datapoint/get_info"));
		assertTrue(requests.get(0), requests.get(0).contains("access_id=app-http") && requests.get(0).contains("dp_id=7"));
		// "lamp" comes from the dp_desc of the get_info answer, which was cached under ep-http and
		// 7 by the query above.
		assertEquals("lamp", client.getDPInfo("ep-http", 7).getDescription());

		// Every field meets SCHEMA: 60 lies in 0..100, 1 is the index of "high", "hall" is 4
		// characters, and on is a boolean.
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("level", 60);
		value.put("mode", 1);
		value.put("name", "hall");
		value.put("on", false);
		// The JSON of the map goes as the bytes of a FileItem. The assertions below find it, with
		// the token, as named multipart form fields.
		client.publishDPData("token-1", null, "app-http", "ep-http", 7,
				new FileItem(new org.json.JSONObject(value).toString().getBytes("UTF-8")), publishListener());
		waitFor("published");
		assertEquals("ep-http", ((PublishDPDataResponse) result.get("published")).getEpId());
		// The publish is the latest request, because the schema was already cached and nothing
		// else was sent after it.
		String publish = requests.get(requests.size() - 1);
		assertTrue(publish, publish.startsWith("POST /v2.1.10/datapoint/publish"));
		assertTrue(publish, publish.contains("name=\"user_token\"") && publish.contains("token-1"));
		assertTrue(publish, publish.contains("name=\"dp_data\"") && publish.contains("\"level\":60"));
	}

	@Test
	public void aServerErrorReachesTheListener() throws Exception {
		// The server has no handler for this method, so it falls through to the 404 branch.
		VaneDataSdkClient.getInstance().queryDeviceInfo("app-missing", new VaneDataSdkListener.onDeviceInfoRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				result.put("failed", code + " " + msg);
			}

			@Override
			public void onDeviceInfoRequestSuccess(com.bridatec.datasdk.api.response.DeviceInfoResponse response) {
				result.put("ok", response);
			}
		});
		waitFor("failed");
		assertEquals("404 no such method", result.get("failed"));
	}

	@Test
	public void publishedValuesMustMatchTheSchema() throws Exception {
		// The data point is put into DeviceManager directly, so no get_info request is made.
		// requests stays empty, as the last assertion checks.
		DPInfo info = new DPInfo();
		info.setId(3);
		info.setEpId("ep-rules");
		info.setType("object");
		info.setSchema(DPSchemaParser.parse(SCHEMA));
		DeviceManager.getInstance().dpInfoChange("app-rules", "ep-rules", info);

		// Only level is given, so the other fields are missing.
		assertEquals("-1004", publishFailure(values("level", 1)));
		// The fourth field is "other" instead of "on".
		assertEquals("-1005", publishFailure(values("level", 1, "mode", 0, "name", "a", "other", true)));
		// 101 is above the max of 100.
		assertEquals("-1006", publishFailure(values("level", 101, "mode", 0, "name", "a", "on", true)));
		// 5.0 is a double where an integer is expected.
		assertEquals("-1014", publishFailure(values("level", 5.0d, "mode", 0, "name", "a", "on", true)));
		// Index 2 is outside the two levels of mode.
		assertEquals("-1011", publishFailure(values("level", 100, "mode", 2, "name", "a", "on", true)));
		// The mode is given as the level's text instead of its index.
		assertEquals("-1010", publishFailure(values("level", 0, "mode", "high", "name", "a", "on", true)));
		// "fives" has 5 characters and is rejected, while the 4-character "hall" passed above.
		assertEquals("-1009", publishFailure(values("level", 0, "mode", 1, "name", "fives", "on", true)));
		// on is the string "yes" and not a boolean.
		assertEquals("-1013", publishFailure(values("level", 0, "mode", 1, "name", "four", "on", "yes")));
		assertEquals("-1008", publishFailure("{not json"));
		assertEquals("-1001", publishFailure(new HashMap<String, Object>()));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void historyOfSeveralDataPointsIsReportedOnceAllHaveAnswered() throws Exception {
		// Each success appends the size of its list. The key "history" plus the count of sizes
		// gives every callback a distinct key, so the second wait cannot be met by the first
		// callback.
		final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
		VaneDataSdkListener.onDPDataInPeriodTimeRequestListener history = new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				result.put("failed", code + " " + msg);
			}

			@Override
			public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
				sizes.add(resp.getDPHistroyDataList().size());
				result.put("history" + sizes.size(), sizes);
			}
		};
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		// list_data answers one entry per request. A size of 2 therefore means the answers for
		// both ids were merged into one callback.
		client.queryDPDataInPeriodTime("app-h", "ep-h", new int[] {1, 2}, new Date(1000), new Date(), history);
		waitFor("history1");
		// The longer overload, with all its optional filters null, must give the same single
		// callback.
		client.queryDPDataInPeriodTime("app-h", "ep-h", new int[] {1, 2}, new Date(1000), new Date(), null, null, null,
				null, null, null, history);
		waitFor("history2");
		// A callback after only the first answer would have put a 1 into sizes first.
		assertEquals(Arrays.asList(2, 2), sizes);
	}

	@Test
	public void historyIsReportedWhenTheCachedDataPointHasNoType() throws Exception {
		DPInfo info = new DPInfo();
		info.setId(5);
		info.setEpId("ep-notype");
		// This DPInfo has an id and an endpoint but no type.
		DeviceManager.getInstance().dpInfoChange("app-notype", "ep-notype", info);
		// dbCache is static, so it is reset in finally to keep the other tests off the cache path.
		VaneDataSdkClient.dbCache = true;
		try {
			VaneDataSdkClient.getInstance().queryDPDataInPeriodTime("app-notype", "ep-notype", 5, new Date(1000), new Date(),
					new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							result.put("failed", code + " " + msg);
						}

						@Override
						public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
							result.put("history", resp.getDPHistroyDataList().size());
						}
					});
			waitFor("history");
		} finally {
			VaneDataSdkClient.dbCache = false;
		}
		// One entry, from the single item that list_data answers.
		assertEquals(1, result.get("history"));
	}

	@Test
	public void aShortUdpReplyIsHandedOverWithItsOwnLength() throws Exception {
		// A socket on a free loopback port acts as the device. Its thread receives one packet into
		// a 256-byte buffer and replies with three bytes to the sender's address.
		final DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[256], 256);
					device.receive(p);
					device.send(new DatagramPacket(new byte[] {1, 2, 3}, 3, p.getSocketAddress()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		try {
			VaneDataSdkClient.getInstance().publishDPDataByUDP(new byte[] {9}, "127.0.0.1", device.getLocalPort(),
					new VaneDataSdkClient.onPublishByUDPListener() {
						@Override
						public void success(byte[] data) {
							result.put("reply", data);
						}

						@Override
						public void failed() {
							result.put("failed", "udp");
						}
					});
			waitFor("reply");
		} finally {
			device.close();
		}
		// The reply must be exactly the three bytes received, not a larger receive buffer with
		// zeros after them.
		assertEquals("[1, 2, 3]", Arrays.toString((byte[]) result.get("reply")));
	}

	/**
	 * Takes alternating keys and values. An odd count fails on kv[i + 1], and each key must be a
	 * String.
	 */
	private static Map<String, Object> values(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private String publishFailure(Object value) {
		result.clear();
		if (value instanceof String) {
			VaneDataSdkClient.getInstance().publishDPData("app-rules", "ep-rules", 3, (String) value, publishListener());
		} else {
			VaneDataSdkClient.getInstance().publishDPData("app-rules", "ep-rules", 3, (Map<String, Object>) value, publishListener());
		}
		String failed = (String) result.get("failed");
		assertNotNull(failed);
		return failed.split(" ")[0];
	}

	/**
	 * One listener shape for every publish. Success is stored under "published" and failure as
	 * "code msg" under "failed".
	 */
	private VaneDataSdkListener.onPublishDPDataRequestListener publishListener() {
		return new VaneDataSdkListener.onPublishDPDataRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				result.put("failed", code + " " + msg);
			}

			@Override
			public void onPublishDPDataRequestSuccess(PublishDPDataResponse resp) {
				result.put("published", resp);
			}
		};
	}

	/**
	 * Polls for up to 10 seconds, every 20 ms, idling the main looper each time so callbacks
	 * posted there are delivered. On timeout the message shows result and the requests the server
	 * saw.
	 */
	private void waitFor(String key) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!result.containsKey(key) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no " + key + " in " + result + " after " + requests, result.containsKey(key));
	}

	/**
	 * Reads the stream to its end in 4 KB chunks and returns every byte read.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
