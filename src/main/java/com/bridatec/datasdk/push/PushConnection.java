/*
 * Holds the single MQTT push connection for the process: it builds the client and its server URI
 * once, drives connect, reconnect, disconnect, subscribe and unsubscribe, and tracks a
 * ConnectionStatus. Every status change and every forwarded push message is broadcast as a
 * PropertyChangeEvent to registered listeners. Moving to ERROR or NONE schedules a delayed check
 * on a Handler, which reconnects only when a network is active and the status shows no live or
 * pending connection. A local list records which topics count as subscribed, so repeated subscribe
 * calls can skip them.
 */
package com.bridatec.datasdk.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bridatec.datasdk.R;
import com.bridatec.datasdk.bean.push.VanePushMsg;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import com.bridatec.datasdk.utils.SharedPreferencesUtils;
import com.bridatec.datasdk.utils.push.PushConstantDef;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.logging.LogManager;

/**
 * PUSH连接信息维护<br>
 * 
 */
public class PushConnection{
	/**
	 * PUSH client连接状态及其回调通知
	 *
	 */
	public static enum ConnectionStatus {
		/**
		 * Only the values passed to changeConnectionStatus reach listeners; the initial NONE in
		 * the status field is not broadcast and schedules no reconnect check.
		 */
		CONNECTING, CONNECTED, SUBSCRIBING, SUBSCRIBED, UNSUBSCRIBING, UNSUBSCRIBED, PUBLISHING, PUBLISHED, DISCONNECTING, DISCONNECTED, ERROR, NONE
	}
	
	private final String TAG = PushConnection.class.getSimpleName();
	private static final int defaultTimeOut = 30;
	// The push server is a setting: system properties vane.mqtt.host and vane.mqtt.port, by default the local broker.
	public static String HOST = System.getProperty("vane.mqtt.host", "127.0.0.1");
	public static int PORT = Integer.getInteger("vane.mqtt.port", 18830);
	/**
	 * Computed once when the class loads, so later writes to HOST or PORT do not change it;
	 * getConnection may overwrite it from stored preferences.
	 */
	public static String URI = "tcp://" + HOST + ":" + PORT;
	/**
	 * Every topic is subscribed with this QoS; subscribe builds a parallel array filled with it.
	 */
	private int defaultQos = 0;
	public static int defaultKeepAlive = 60;  // 默认的心跳时间
	private String clientId = null;
	private MqttConnectOptions conOpt;
	private ConnectionStatus status = ConnectionStatus.NONE;
	private BridatecPushClient client = null;
	private ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	/**
	 * Topics recorded as subscribed; filterSubscribedTopics reads it, and subscribe and
	 * unsubscribe never change it themselves.
	 */
	private ArrayList<String> topics = new ArrayList<String>();

	private static PushConnection instance = null;
	/**
	 * 内部单例，不允许外部构造
	 * @param context
	 * @param clientId
	 * @param client
	 * @param logEnable 是否开启MQTT日志
	 */
	private PushConnection(Context context, String clientId,
			BridatecPushClient client , boolean logEnable) {
		this.clientId = clientId;
		this.client = client;
		this.context = context;
		
		// getConnection always passes false, so the shared instance resets java.util.logging
		// configuration.
		if (logEnable) {
			enablePushDataLogging();	
		} else {
			disablePushDataLogging();
		}
		
	}
	
	private Context context;
	
	/**
	 * 静态方法获取连接<br>
	 * @param context
	 * @return
	 */
	public static PushConnection getConnection(Context context) {

		// Built only on the first call; later calls ignore the context and return the same
		// instance.
		if (instance == null) {
			// id = 3位随机串 + android_id
			String randomString = getRandomString(3);//获取随机数
			// Three characters from a 62-symbol alphabet give 62^3 = 238328 possible prefixes in
			// front of the device ANDROID_ID.
			String random_android_id = new StringBuilder(randomString).append(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toString();
			// 设置里配置的MQTT地址优先
			SharedPreferencesUtils sharedPreferencesUtils =SharedPreferencesUtils.getInstance(context);
			String MQTT_URL = sharedPreferencesUtils.getString("MQTT_URL");
			int MQTT_PORT =sharedPreferencesUtils.getInt("MQTT_PORT");
			// Both MQTT_URL and MQTT_PORT must be set; a stored port of 0 leaves the URI
			// unchanged.
			if (MQTT_PORT !=0&& !TextUtils.isEmpty(MQTT_URL)) {
				URI = "tcp://"+MQTT_URL +":"+MQTT_PORT; // 标识服务器的位置
			}
			Log.d("","---> test mqtt URI "+URI);
			
			String tcpPort = sharedPreferencesUtils.getString("mq_tcpPort", "0");//socket port
			String mqHost = sharedPreferencesUtils.getString("mq_host", "");//socket ip		
			
			// Checked after the first override, so mq_host and mq_tcpPort win when both apply;
			// since tcpPort defaults to "0", which is never empty, only a non-empty mq_host
			// decides this case.
			if (!TextUtils.isEmpty(tcpPort) && !TextUtils.isEmpty(mqHost)) {
				URI = "tcp://"+mqHost +":"+tcpPort; // 标识服务器的位置
			}
			Log.d("","---> mqtt URI "+URI);
			
			
			// The callback handler is attached before the connection object exists; its callbacks
			// reach it later through getConnection.
			BridatecPushClient client = new BridatecPushClient(context, URI, random_android_id); // 创建客户端连接
			client.setCallback(new BridatecPushCallbackHandler(context)); // 创建消息回调处理类，设置给client
			instance = new PushConnection(context, random_android_id, client , false);
		}
		return instance;
	}
	

	/**
	 * 连接服务器
	 */
	public void connect() {
		if (conOpt == null) {
			conOpt = new MqttConnectOptions();
		}
		// These three settings are reapplied on each call, overriding the same fields in options
		// supplied through addConnectionOptions.
		conOpt.setCleanSession(false); // 不清除会话
		conOpt.setConnectionTimeout(defaultTimeOut);
		conOpt.setKeepAliveInterval(defaultKeepAlive);  // 设置心跳间隔

		try {
			// Connect to the server 连接到服务器
			Log.i("PushConnection","push connect...");
			// The status is set before the attempt so that isNeedConnect does not trigger another
			// reconnect while this one is pending.
			changeConnectionStatus(ConnectionStatus.CONNECTING);
			client.connect(conOpt, null, new ActionListener(context,
					ActionListener.Action.CONNECT));
		} catch (MqttException e) {
			Log.e(getClass().getCanonicalName(), "PushConnectionException Occured",
					e);
			changeConnectionStatus(ConnectionStatus.ERROR);
		}
	}
	
	/**
	 * 重连服务器
	 */
	public synchronized void reconnect() {
		try {	
			
			// Drops any pending delayed check so a scheduled reconnect does not overlap this one.
			handler.removeMessages(RECONNECT_CHECK);
			//修改mqtt的clientId
			String randomString = getRandomString(3);//获取随机数
			// A fresh client id is generated on every reconnect, with a new random prefix before
			// the same ANDROID_ID.
			instance.clientId = new StringBuilder(randomString).append(Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID)).toString();
			instance.client.setClientId(instance.clientId);
		
			Log.i("PushConnection","push reconnect...");
			System.out.println("mqtt开始重连 ------- > ");
			if (conOpt == null) {
				conOpt = new MqttConnectOptions();
			}
			conOpt.setCleanSession(false); // 不清除会话
			conOpt.setConnectionTimeout(defaultTimeOut);
			conOpt.setKeepAliveInterval(defaultKeepAlive);  // 设置心跳间隔

			// Connect to the server
			changeConnectionStatus(ConnectionStatus.CONNECTING);
			client.connect(conOpt, null, new ActionListener(context,
					ActionListener.Action.RECONNECT));
		} catch (MqttSecurityException e) {
			// A security failure is only logged and leaves the status at CONNECTING, so no
			// reconnect check is scheduled from here.
			Log.e(getClass().getCanonicalName(),
					"Failed to reconnect the client with the handle " + clientId,
					e);
		} catch (MqttException e) {
			Log.e(getClass().getCanonicalName(),
					"Failed to reconnect the client with the handle " + clientId,
					e);
			changeConnectionStatus(ConnectionStatus.ERROR);
		}
	}
	

	/**
	 *  解除服务器连接
	 */
	public void disconnect() {
		// Cancelling the pending check keeps the 7-second timer from reconnecting after a
		// requested disconnect.
		handler.removeMessages(RECONNECT_CHECK);
		if(!isConnected()){
			changeConnectionStatus(ConnectionStatus.DISCONNECTED);
			removeAllTopics();
		}else{
			try {
				Log.i("PushConnection","push disconnect...");
				changeConnectionStatus(ConnectionStatus.DISCONNECTING);
				
				instance.client.disconnect(null,
						new ActionListener(context, ActionListener.Action.DISCONNECT));
				Log.i("PushConnection","disconnect done");
				// Set as soon as client.disconnect returns, without waiting for the DISCONNECT
				// listener; connectionLost then sees DISCONNECTED and does not mark ERROR.
				changeConnectionStatus(ConnectionStatus.DISCONNECTED);
				removeAllTopics();
			} catch (MqttException e) {
				Log.e(getClass().getCanonicalName(),
						"Failed to disconnect the client with the handle "
								+ clientId, e);
			}
		}
	}
	
	public void stopSerivce() {		
		instance.client.unbindServiceResources();
	}

	/**
	 * 订阅一个或多个主题。
	 * @param topics
	 * @param reconnect 是否是重连请求订阅.true为重连时请求，使用传入topics;false为非重连，需要过滤
	 */
	public void subscribe(String[] topics, boolean reconnect) {
		// This placeholder is only used in the log messages if subscribing throws before newTopics
		// is replaced.
		String newTopics[] = {""};
		try {
			if(topics != null && topics.length > 0){
				// A reconnect resends every given topic, whereas a normal call drops those already
				// recorded; e.g. recorded [a] and input [a, b] subscribes only [b].
				if(reconnect){
					newTopics = topics;
				}else{
					newTopics = filterSubscribedTopics(topics);
				}
				if(newTopics != null && newTopics.length > 0){
					int[] QosArray = new int[newTopics.length];
					for (int i = 0; i < QosArray.length; i++) {
						QosArray[i] = defaultQos;
					}

					Log.i("PushConnection","push subscribe...");
					changeConnectionStatus(ConnectionStatus.SUBSCRIBING);
					client.subscribe(newTopics, QosArray, null,
							new ActionListener(context, ActionListener.Action.SUBSCRIBE, newTopics));
				}else{
					// Reached when every given topic is already recorded, so nothing is sent and
					// the status is not changed.
					Log.w("PushConnection","no any new topic need to subscribe!!!" + topics[0]);
				}
			}
		} catch (MqttSecurityException e) {
			Log.e(getClass().getCanonicalName(),
					"Failed to subscribe to" + newTopics.toString()
							+ " the client with the handle " + clientId, e);
		} catch (MqttException e) {
			Log.e(getClass().getCanonicalName(),
					"Failed to subscribe to" + newTopics.toString()
							+ " the client with the handle " + clientId, e);
		}
	}

	/**
	 * 取消订阅的主题
	 * @param topics
	 */
	public void unsubscribe(final String[] topics) {
		try {
			if(topics != null && topics.length > 0){
				Log.i("PushConnection","push unsubscribe...");
				changeConnectionStatus(ConnectionStatus.UNSUBSCRIBING);
				client.unsubscribe(topics, null,
						new ActionListener(context, ActionListener.Action.UNSUBSCRIBE, topics));
			}
			
		} catch (MqttSecurityException e) {
			Log.e(getClass().getCanonicalName(),
					"Failed to unsubscribe to" + topics.toString()
							+ " the client with the handle " + clientId, e);
		} catch (MqttException e) {
			Log.e(getClass().getCanonicalName(),
					"Failed to unsubscribe to" + topics.toString()
							+ " the client with the handle " + clientId, e);
		}
	}
	/**
	 * 通知所有PropertyChangeListener
	 * PUSH client和message相关回调信息
	 * @param p  
	 */
	private void notifyListeners(PropertyChangeEvent p) {
		for (PropertyChangeListener l : listeners) {
			l.propertyChange(p);
		}
	}

	/**
	 * 连接状态，是否已连接上PUSH服务器。<br>
	 * 通过连接对象持有的VanelifePushClient对象是否为空，PUSH Service是否已经绑定，连接服务是否isConnected()方法返回true
	 * @return
	 */
	public boolean isConnected() {
		// All three must hold: a non-null client, a bound push service and a connected MQTT
		// session.
		return client != null && client.isBindPushService() && client.isConnected() ;
	}

	/**
	 * 根据连接出错、连接中、是否已连接及未初始化来判断是否应该重连
	 */
	private boolean isNeedConnect() {
		// Because && binds tighter than ||, this reads ERROR or NONE or (not CONNECTING and not
		// connected); for example a CONNECTED status with the session dropped returns true.
		return status == ConnectionStatus.ERROR || status == ConnectionStatus.NONE ||  !(status == ConnectionStatus.CONNECTING) && !isConnected();
	}

	/**
	 * 改变状态
	 * 并通知listener
	 * @param connectionStatus
	 */
	public void changeConnectionStatus(ConnectionStatus connectionStatus) {
		status = connectionStatus;
		notifyListeners(new PropertyChangeEvent(this,PushConstantDef.getConnectionStatusProperty(), null, status));
		// 连接出错或未初始化状态，延时检查是否需要重连
		if(ConnectionStatus.ERROR == status || ConnectionStatus.NONE == status){
			// Only ERROR and NONE schedule the check; each such call adds another delayed message,
			// and reconnect or disconnect removes all pending ones.
			handler.sendEmptyMessageDelayed(RECONNECT_CHECK, 7 * 1000);
		}
	}

	/**
	 * 消息到达时，通知到connection对象持有的监听器上去<br>
	 * @param pushMsg 对服务器推送的JSON信息封装后的推送消息对象VanePushMsg
	 */
	public void messageArrived(VanePushMsg pushMsg) {
		// 通知所有观察连接状态变化的监听器，处理消息
		notifyListeners(new PropertyChangeEvent(this,PushConstantDef.getPushMessageArrivedProperty(), null, pushMsg));
		
	}

	public String getId() {
		return clientId;
	}

	/**
	 * Returns the system-property host, not a host taken from preferences in getConnection;
	 * getPort behaves the same way.
	 */
	public String getHostName() {
		return HOST;
	}

	public boolean noError() {
		return status != ConnectionStatus.ERROR;
	}
	public ConnectionStatus getStatus() {
		return status;
	}
	public BridatecPushClient getClient() {
		return client;
	}

	public void addConnectionOptions(MqttConnectOptions opts) {
		conOpt = opts;
	}

	public MqttConnectOptions getConnectionOptions() {
		return conOpt;
	}


	public void registerChangeListener(PropertyChangeListener listener) {
		// Null and duplicate listeners are ignored, so each listener gets each event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		if (listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public int getPort() {
		return PORT;
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// No active network returns false, and the reconnect check then does nothing until another
		// ERROR or NONE schedules it again.
		return info == null ? false : info.isConnected();
	}

	private void reconnectIfNecessary() {
		if (isNetworkAvailable() && isNeedConnect()) {
			Log.i("PushConnection","ready reconnect...");
			reconnect();
		}
	}

	private static final int RECONNECT_CHECK = 1;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first creates the connection, and reconnectIfNecessary runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECONNECT_CHECK:
				reconnectIfNecessary();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 订阅的主题列表中添加主题
	 * @param topicArray
	 */
	public void addSubscribedTopics(String topicArray[]){
		// Duplicates are skipped, so the list keeps each topic once.
		for (String topic : topicArray) {
			if (!topics.contains(topic)) {
				topics.add(topic);
			}
		}
	}
	/**
	 * 订阅时，过滤掉已经订阅过的主题
	 * @param topicArray
	 * @return
	 */
	private String[] filterSubscribedTopics(String topicArray[]){
		ArrayList<String> newTopics = new ArrayList<String>();
		for (String topic : topicArray) {
			if (!topics.contains(topic)) {
				newTopics.add(topic);
			}
		}
		// Returns an empty array when all topics are already recorded, which makes subscribe log a
		// warning and send nothing.
		return newTopics.toArray(new String[0]);
	}
	/**
	 * 取消订阅后移除主题
	 * @param topicArray
	 */
	public void removeSubscribedTopics(String topicArray[]){
		for (String topic : topicArray) {
			if (topics.contains(topic)) {
				topics.remove(topic);
			}
		}
	}
	/**
	 * 移除所有订阅主题
	 */
	public void removeAllTopics(){
		
		topics.clear();
	}
	public String[] getTopicArray(){

		// Returns a new array, so changing it does not change the recorded topic list.
		return topics.toArray(new String[0]);
	}
	
	/**
	 * 生成指定长度的随机字符串（数字及大小写字母），被getConnection()方法调用
	 * @param randomLength
	 * @return
	 **/
	private static String getRandomString(int randomLength) {  
        String randomOrigin = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" ;  
        StringBuffer buffer = new StringBuffer(randomOrigin);
        StringBuffer sb = new StringBuffer();
        Random r = new Random();
        // The range is 62, so r.nextInt(range) picks an index from 0 to 61 with equal chance.
        int range = buffer.length();
        for (int i = 0 ; i < randomLength ; i ++) { 
            sb.append(buffer.charAt(r.nextInt(range)));  
        }
        return sb.toString();  
    }
	
    private void enablePushDataLogging() {
        try {
            // set mqtt log
            InputStream jsr47 = context.getResources().openRawResource(R.raw.jsr47android);            	            
            // Applies the packaged raw configuration to the process-wide java.util.logging
            // LogManager.
            LogManager.getLogManager().readConfiguration(jsr47);
        } catch (IOException e) {
            Log.e("BridatecPushClient", "Error reading logging parameters", e);
        }
    }
	
    private void disablePushDataLogging() {
    	// Resets the process-wide LogManager, removing and closing handlers on all
    	// java.util.logging loggers, not only the MQTT ones.
    	LogManager.getLogManager().reset();
    }

}
