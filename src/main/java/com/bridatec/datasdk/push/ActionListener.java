/*
 * Paho action callback bound to one Action and the topics that action concerns. When the action
 * completes, it looks up the shared PushConnection for its context and moves that connection's
 * status on. On a successful subscribe or unsubscribe, it updates the topic list before it changes
 * the status. Any failure except a disconnect failure sets the status to ERROR.
 */
package com.bridatec.datasdk.push;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Outcome of one MQTT action of the push connection: it moves the connection's status on and
 * keeps its list of subscribed topics.
 */
public class ActionListener implements IMqttActionListener {

	public enum Action {
		CONNECT, RECONNECT, DISCONNECT, SUBSCRIBE, UNSUBSCRIBE
	}

	private final Context context;

	private final Action action;

	/**
	 * Topics of a subscribe or unsubscribe call; if none are passed, this is an empty array.
	 */
	private final String[] topics;

	public ActionListener(Context context, Action action, String... topics) {
		this.context = context;
		this.action = action;
		this.topics = topics;
	}

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		PushConnection c = PushConnection.getConnection(context);
		switch (action) {
		case CONNECT:
			c.changeConnectionStatus(PushConnection.ConnectionStatus.CONNECTED);
			break;
		case RECONNECT:
			c.changeConnectionStatus(PushConnection.ConnectionStatus.CONNECTED);
			// A reconnect gets a new client id, so the topics subscribed before are subscribed again.
			c.subscribe(c.getTopicArray(), true);
			break;
		case SUBSCRIBE:
			c.addSubscribedTopics(topics);
			c.changeConnectionStatus(PushConnection.ConnectionStatus.SUBSCRIBED);
			break;
		case UNSUBSCRIBE:
			c.removeSubscribedTopics(topics);
			c.changeConnectionStatus(PushConnection.ConnectionStatus.UNSUBSCRIBED);
			break;
		case DISCONNECT:
			break;
		}
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		Log.e("ActionListener", "push " + action + " failed: " + exception);
		// A failed disconnect is only logged and leaves the status as it was.
		if (action != Action.DISCONNECT) {
			PushConnection.getConnection(context).changeConnectionStatus(PushConnection.ConnectionStatus.ERROR);
		}
	}
}
