package com.bridatec.configsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bridatec.configsdk.coap.CoapMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * ConfigService finds a gateway answering on 127.0.0.1, signs in to it and renames it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayConfigTest {

	private DatagramSocket gateway;

	private Thread responder;

	private final List<String> heard = new CopyOnWriteArrayList<String>();

	private final List<String> actions = new CopyOnWriteArrayList<String>();

	private ServiceController<ConfigService> controller;

	@Before
	public void startGateway() throws Exception {
		gateway = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
		responder = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (!gateway.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						gateway.receive(p);
						CoapMessage m = CoapMessage.decode(p.getData(), p.getLength());
						JSONObject in = m.payload.length == 0 ? new JSONObject() : new JSONObject(new String(m.payload, "UTF-8"));
						heard.add(m.getPath() + " " + in);
						JSONObject out = new JSONObject();
						int code = CoapMessage.CHANGED;
						if (m.getPath().equals("search")) {
							code = CoapMessage.CONTENT;
							out.put("id", "gw-1").put("app_id", "app-gw-1").put("alias", "hall").put("sn", "SN1")
									.put("ability", 3).put("cfgport", gateway.getLocalPort()).put("new_version", 1);
						} else if (m.getPath().equals("hello")) {
							if ("secret".equals(in.optString("pwd"))) {
								code = CoapMessage.CONTENT;
								out.put("app_id", "app-gw-1").put("alias", "hall").put("version", "1.2.3").put("ability", 3);
							} else {
								code = 0x81;
							}
						} else if (m.getPath().equals("update")) {
							out.put("alias", in.optString("alias"));
						}
						CoapMessage answer = new CoapMessage(CoapMessage.ACK, code, m.messageId);
						answer.token = m.token;
						answer.payload = out.toString().getBytes("UTF-8");
						byte[] b = answer.encode();
						gateway.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		responder.start();
		ConfigService.GATEWAY_BROADCAST_PORT = gateway.getLocalPort();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { ConfigAction.ACTION_GATEWAY_SEARCH_SUCCESS, ConfigAction.ACTION_GATEWAY_CONNECT_SUCCESS,
				ConfigAction.ACTION_GATEWAY_HELLO_SUCCESS, ConfigAction.ACTION_GATEWAY_HELLO_FAILED,
				ConfigAction.ACTION_GATEWAY_UPDATE_SUCCESS }) {
			filter.addAction(a);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction() + " " + intent.getStringExtra(ConfigAction.EXTRA_GATEWAY_ID));
			}
		}, filter);
		controller = Robolectric.buildService(ConfigService.class).create();
	}

	@After
	public void stopGateway() throws Exception {
		controller.destroy();
		ConfigService.GATEWAY_BROADCAST_PORT = 12713;
		gateway.close();
		responder.join(2000);
	}

	@Test
	public void aGatewayIsFoundSignedInToAndRenamed() throws Exception {
		ConfigService service = controller.get();
		assertEquals(0, service.gatewaySearch());
		waitFor("gateway-search-success null");
		GatewayBroadcast[] found = service.gatewayBroadcastGetAll();
		assertEquals(1, found.length);
		assertEquals("gw-1", found[0].getId());
		assertEquals("127.0.0.1", found[0].getIp());
		assertEquals(3, found[0].getAbility());

		assertEquals(0, service.gatewayConnect("gw-1"));
		waitFor("gateway-connect-success gw-1");
		service.gatewayHello("gw-1", "wrong");
		waitFor("gateway-hello-failed gw-1");
		service.gatewayHello("gw-1", "secret");
		waitFor("gateway-hello-success gw-1");
		assertEquals("app-gw-1", service.gatewayGet("gw-1").getAppId());
		assertEquals("1.2.3", service.gatewayGet("gw-1").getVersion());

		service.gatewayUpdate("gw-1", "kitchen", "newpass");
		waitFor("gateway-update-success gw-1");
		assertEquals("kitchen", service.gatewayGet("gw-1").getAlias());
		assertTrue(heard.toString(), heard.get(heard.size() - 1).contains("\"pwd\":\"newpass\""));
		// a gateway the search did not find is refused at once
		assertEquals(-1, service.gatewayConnect("gw-unknown"));
	}

	private void waitFor(String action) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!actions.contains(action) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no " + action + " in " + actions + ", gateway heard " + heard, actions.contains(action));
	}
}
