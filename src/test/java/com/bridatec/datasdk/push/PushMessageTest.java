/*
 * Starts a real mosquitto broker on a free local port and checks that a message published on a
 * device's topic reaches the listener registered with VaneDataSdkClient. The before-step waits
 * until the broker accepts TCP connections, then clears the PushConnection singleton and points
 * its URI at the broker. The test initialises the SDK and waits for the connection, then for the
 * device topic's subscription. It then publishes from a separate client and polls until the
 * listener fires.
 */
package com.bridatec.datasdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push published on a device's topic at a mosquitto broker on 127.0.0.1 reaches the listener
 * registered with VaneDataSdkClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMessageTest {

	private Process broker;

	private int port;

	private File conf;

	@Before
	public void startBroker() throws Exception {
		// Binding port 0 gets a free port from the system; the socket is closed again so the
		// broker can listen there.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		port = free.getLocalPort();
		free.close();
		conf = File.createTempFile("mosquitto", ".conf");
		FileWriter w = new FileWriter(conf);
		w.write("listener " + port + " 127.0.0.1\nallow_anonymous true\n");
		w.close();
		// Falls back to a mosquitto found on the PATH when the usual system path is absent.
		String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		broker = new ProcessBuilder(exe, "-c", conf.getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Retries a plain connect every 50 ms and rethrows the last failure after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		// the push connection is one per process: start this test with a fresh one on the test broker
		Field instance = PushConnection.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Set before getConnection below is called, so the fresh connection uses this broker.
		PushConnection.URI = "tcp://127.0.0.1:" + port;
	}

	@After
	public void stopBroker() throws Exception {
		VaneDataSdkClient.dataSdkDestroy();
		broker.destroy();
		broker.waitFor();
		conf.delete();
	}

	@Test
	public void aStatePushReachesTheListener() throws Exception {
		final List<String> received = new CopyOnWriteArrayList<String>();
		VaneDataSdkClient.dataSdkInit(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/v2.1.10/", "key", "secret", false, false);
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		client.registerDataPushReceivedListener(new VaneDataSdkListener.onDataPushMessageReceivedListener() {
			@Override
			public void onDataPushMessageReceived(String remote, String topic, int cmd, String epId, String dpId, String value) {
				received.add(remote + "|" + topic + "|" + cmd + "|" + epId);
			}
		});
		PushConnection conn = PushConnection.getConnection(RuntimeEnvironment.getApplication());
		waitUntil(conn, null);
		client.addDeviceList(Arrays.asList("app-push"));
		// An MQTT message published before this subscription exists would reach no one, so the
		// test waits for the topic first.
		waitUntil(conn, "app-push");

		MqttClient cloud = new MqttClient("tcp://127.0.0.1:" + port, "cloud-test", new MemoryPersistence());
		cloud.connect();
		// The command travels as Base64 of the JSON, without line breaks.
		String command = Base64.encodeToString("{\"on\":true}".getBytes("UTF-8"), Base64.NO_WRAP);
		cloud.publish("app-push", new MqttMessage(("{\"type\":1,\"path\":\"EP-9/4\",\"command\":\"" + command + "\"}").getBytes("UTF-8")));
		cloud.disconnect();
		cloud.close();

		long end = System.currentTimeMillis() + 10000;
		while (received.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The listener gets "push-state" first, then the path's first part lower-cased as ep-9,
		// then 4 from the path as the int, and finally the command decoded back to JSON, in the
		// parameter named epId.
		assertEquals(Arrays.asList("push-state|ep-9|4|{\"on\":true}"), received);
	}

	/**
	 * Waits for the connection, or with a topic for that topic's subscription.
	 */
	private static void waitUntil(PushConnection conn, String topic) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// With no topic given, only the connection state counts.
			if (topic == null ? conn.isConnected() : Arrays.asList(conn.getTopicArray()).contains(topic)) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("push connection " + conn.getStatus() + " topics " + Arrays.toString(conn.getTopicArray()), false);
	}
}
