package com.bridatec.configsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bridatec.standin.StandIns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
 * ConfigService finds a gateway of the cloud stand-in answering on 127.0.0.1, signs in to it and
 * renames it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayConfigTest {

	/**
	 * A per-run id lets the test pick its own gateway out of every gateway that answers the
	 * search.
	 */
	private final String gwId = "gw-cfg-" + System.nanoTime();

	private final List<String> actions = new CopyOnWriteArrayList<String>();

	private ServiceController<ConfigService> controller;

	@Before
	public void powerOnGateway() throws Exception {
		StandIns.start();
		StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"app-" + gwId
				+ "\",\"alias\":\"hall\",\"ability\":3,\"password\":\"secret\",\"version\":\"1.2.3\"}");
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { ConfigAction.ACTION_GATEWAY_SEARCH_SUCCESS, ConfigAction.ACTION_GATEWAY_CONNECT_SUCCESS,
				ConfigAction.ACTION_GATEWAY_HELLO_SUCCESS, ConfigAction.ACTION_GATEWAY_DENY,
				ConfigAction.ACTION_GATEWAY_UPDATE_SUCCESS }) {
			filter.addAction(a);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The search broadcast has no gateway id extra, so it is recorded with "null".
				// That is why waitFor looks for "gateway-search-success null" after gatewaySearch.
				actions.add(intent.getAction() + " " + intent.getStringExtra(ConfigAction.EXTRA_GATEWAY_ID));
			}
		}, filter);
		controller = Robolectric.buildService(ConfigService.class).create();
	}

	@After
	public void stopService() {
		controller.destroy();
	}

	@Test
	public void aGatewayIsFoundSignedInToAndRenamed() throws Exception {
		ConfigService service = controller.get();
		assertEquals(0, service.gatewaySearch());
		waitFor("gateway-search-success null");
		GatewayBroadcast found = null;
		// If several answers carry this id, the last one is kept.
		for (GatewayBroadcast b : service.gatewayBroadcastGetAll()) {
			if (gwId.equals(b.getId())) {
				found = b;
			}
		}
		assertNotNull("no gateway " + gwId + " answered the search on 127.0.0.1:" + ConfigService.GATEWAY_BROADCAST_PORT, found);
		assertEquals("127.0.0.1", found.getIp());
		assertEquals(3, found.getAbility());

		// A result of 0 only means the request was taken; the connect result arrives later as a
		// broadcast.
		assertEquals(0, service.gatewayConnect(gwId));
		waitFor("gateway-connect-success " + gwId);
		service.gatewayHello(gwId, "wrong");
		waitFor("gateway-deny " + gwId);
		service.gatewayHello(gwId, "secret");
		waitFor("gateway-hello-success " + gwId);
		assertEquals("app-" + gwId, service.gatewayGet(gwId).getAppId());
		assertEquals("1.2.3", service.gatewayGet(gwId).getVersion());

		service.gatewayUpdate(gwId, "kitchen", "newpass");
		waitFor("gateway-update-success " + gwId);
		assertEquals("kitchen", service.gatewayGet(gwId).getAlias());
		// the new password is the gateway's now
		actions.clear();
		service.gatewayHello(gwId, "newpass");
		waitFor("gateway-hello-success " + gwId);
		// a gateway the search did not find is refused at once
		assertEquals(-1, service.gatewayConnect("gw-unknown"));
	}

	private void waitFor(String action) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!actions.contains(action) && System.currentTimeMillis() < end) {
			// Idling the main looper delivers queued broadcasts to the receiver. After 10 seconds
			// the assert below lists what did arrive.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no " + action + " in " + actions, actions.contains(action));
	}
}
