/*
 * Wraps one Paho MqttAsyncClient that connect creates on first use and replaces when it goes
 * stale. A changed client id or an unbind closes the client, and connect discards a client that is
 * not connected before building a new one with the current id and callback. Every public method is
 * synchronized on this object, so the client field and the bound flag change as one step.
 * Subscribe, unsubscribe and disconnect need an earlier connect and otherwise throw
 * client-not-connected.
 */
package com.bridatec.datasdk.push;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client of the push connection, on Paho's asynchronous client. A new client id takes effect
 * at the next connect; the push service counts as bound from construction or connect until
 * unbindServiceResources.
 */
public class BridatecPushClient {

	private static final String TAG = "BridatecPushClient";

	private final String serverURI;

	private String clientId;

	private MqttAsyncClient client;

	/**
	 * Kept so that each newly built client gets the same callback; setCallback also passes it to a
	 * client that already exists.
	 */
	private MqttCallback callback;

	private boolean bound = true;

	public BridatecPushClient(Context context, String serverURI, String clientId) {
		this.serverURI = serverURI;
		this.clientId = clientId;
	}

	public synchronized void setCallback(MqttCallback callback) {
		this.callback = callback;
		if (client != null) {
			client.setCallback(callback);
		}
	}

	public synchronized void setClientId(String clientId) {
		// A null or unchanged id is ignored and the current client stays open.
		if (clientId != null && !clientId.equals(this.clientId)) {
			this.clientId = clientId;
			closeClient();
		}
	}

	public synchronized IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener)
			throws MqttException {
		bound = true;
		// A client that was dropped or never finished connecting is closed, so a retry runs on a
		// new client built with the current id and callback.
		if (client != null && !client.isConnected()) {
			closeClient();
		}
		if (client == null) {
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
			client.setCallback(callback);
		}
		return client.connect(options, userContext, listener);
	}

	public synchronized IMqttToken disconnect(Object userContext, IMqttActionListener listener) throws MqttException {
		if (client == null) {
			throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
		}
		return client.disconnect(userContext, listener);
	}

	public synchronized IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener listener)
			throws MqttException {
		if (client == null) {
			throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
		}
		return client.subscribe(topics, qos, userContext, listener);
	}

	public synchronized IMqttToken unsubscribe(String[] topics, Object userContext, IMqttActionListener listener)
			throws MqttException {
		if (client == null) {
			throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
		}
		return client.unsubscribe(topics, userContext, listener);
	}

	public synchronized boolean isConnected() {
		return client != null && client.isConnected();
	}

	public synchronized boolean isBindPushService() {
		return bound;
	}

	/**
	 * Drops the connection and its resources; the next connect starts afresh.
	 */
	public synchronized void unbindServiceResources() {
		bound = false;
		closeClient();
	}

	private void closeClient() {
		if (client == null) {
			return;
		}
		// The field is cleared before closing, so even if closing throws, the next connect builds
		// a new client.
		MqttAsyncClient old = client;
		client = null;
		try {
			if (old.isConnected()) {
				// Allows 0 ms for in-flight work to finish and up to 1000 ms for the disconnect to
				// complete before the client is closed.
				old.disconnectForcibly(0, 1000);
			}
			old.close();
		} catch (MqttException e) {
			Log.w(TAG, "closing the MQTT client failed: " + e);
		}
	}
}
