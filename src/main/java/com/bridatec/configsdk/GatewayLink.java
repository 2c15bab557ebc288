/*
 * Public calls enter on the caller's thread and become tasks that run one by one on a single
 * worker thread, while a daemon receiver thread reads every datagram from the shared socket.
 * Answers reach the waiting request through the pending map, keyed by message id. Requests that
 * come from a gateway are acknowledged and turned into events on the receiver thread. start must
 * run first, because post and request do nothing without the worker and socket, and stop ends
 * both. A search fills broadcasts, which supplies the address every later step needs.
 */
package com.bridatec.configsdk;

import android.util.Log;

import com.bridatec.configsdk.coap.CoapMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway side of ConfigService: it talks to gateways in CoAP over UDP, one request at a
 * time, and reports each outcome as a ConfigEvent.
 * <ul>
 * <li>Search: GET "search" to the search address (setting vane.gateway.host, by default 127.0.0.1)
 * at the broadcast port; every gateway answers 2.05 with {"id","app_id","alias","sn","ability",
 * "cfgport","ctlport","new_version"}; its address is the answer's source.</li>
 * <li>Each other step is a CON POST to the gateway's address and cfgport, path as named below,
 * JSON payload; a 2.xx answer is success (4.03 to "hello" is a refusal), no answer within
 * {@link #TIMEOUT_MS} a failure.</li>
 * <li>A gateway tells of a new endpoint with a POST "endpoint/new" {"id","ep_id"} and of the end
 * of auto-add with a POST "endpoint/addall/stop" {"id"}; both are acknowledged.</li>
 * </ul>
 */
class GatewayLink
{

	/**
	 * Called on the worker thread for steps and searches and on the receiver thread for gateway
	 * notifications, so an implementation must cope with both threads.
	 */
	interface Listener
	{
		void onEvent(int event, String gatewayId, String endpointId);
	}

	static final int TIMEOUT_MS = 3000;

	/**
	 * After sending, a search keeps listening this many milliseconds, however many gateways
	 * answer.
	 */
	static final int SEARCH_WINDOW_MS = 1000;

	private static final String TAG = "GatewayLink";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Listener listener;

	/**
	 * Search results keyed by gateway id, in the order they were first seen. Access is guarded by
	 * locking the map itself, because search writes it on the worker while callers read it.
	 */
	private final Map<String, GatewayBroadcast> broadcasts = new LinkedHashMap<String, GatewayBroadcast>();

	/**
	 * Per-gateway state taken from successful answers. It is concurrent because the worker writes
	 * it while gatewayGet reads it from other threads.
	 */
	private final Map<String, Gateway> gateways = new ConcurrentHashMap<String, Gateway>();

	/**
	 * One queue per request in flight, keyed by CoAP message id. request adds its entry before
	 * sending and removes it afterwards; in between the receiver offers matching answers into it.
	 */
	private final Map<Integer, BlockingQueue<DatagramPacket>> pending = new ConcurrentHashMap<Integer, BlockingQueue<DatagramPacket>>();

	private ExecutorService worker;

	private DatagramSocket socket;

	private int port;

	/**
	 * Starts at a random 16-bit value, and nextMessageId steps it before each use.
	 */
	private int messageId = new Random().nextInt(0x10000);

	/**
	 * Written and read only inside worker tasks, which run in order, so wifiConfigStop reports the
	 * id from the latest wifiConfig that finished.
	 */
	private String wifiConfigGatewayId;

	GatewayLink(Listener listener)
	{
		this.listener = listener;
	}

	synchronized void start(int port)
	{
		// Serves as the search port and as the fallback cfgport for gateways whose answer lacks
		// one.
		this.port = port;
		try
		{
			// Binds an ephemeral local port. If binding fails, worker stays null and every call
			// that queues work returns -1.
			socket = new DatagramSocket(new InetSocketAddress(0));
		}
		catch (SocketException e)
		{
			Log.e(TAG, "no UDP socket: " + e);
			return;
		}
		worker = Executors.newSingleThreadExecutor();
		// The receiver keeps its own reference to the socket. After stop closes it, the blocked
		// receive fails and the thread ends.
		final DatagramSocket s = socket;
		Thread receiver = new Thread("GatewayLink receiver")
		{
			@Override
			public void run()
			{
				receive(s);
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	synchronized void stop()
	{
		if (worker != null)
		{
			// shutdownNow interrupts a step in progress: its request returns null and the step
			// reports its failure event. Tasks still queued are dropped without any event.
			worker.shutdownNow();
			worker = null;
		}
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	private void receive(DatagramSocket s)
	{
		// One 2048-byte buffer is reused for every datagram; DatagramPacket cuts longer datagrams
		// to that size.
		byte[] buf = new byte[2048];
		while (!s.isClosed())
		{
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try
			{
				s.receive(p);
			}
			catch (IOException e)
			{
				return;
			}
			// The bytes are copied out because the next receive overwrites buf while this packet
			// may still be waiting in a queue.
			byte[] data = new byte[p.getLength()];
			System.arraycopy(p.getData(), 0, data, 0, data.length);
			DatagramPacket copy = new DatagramPacket(data, data.length, p.getSocketAddress());
			CoapMessage m = CoapMessage.decode(data, data.length);
			if (m == null)
			{
				continue;
			}
			// Responses (code 0x40 or more, i.e. class 2 and up, such as 0x45) and any ACK go to
			// the request with the same message id, and are dropped when none is waiting.
			// Everything else, such as a POST with code 0x02, is a request from the gateway.
			if (m.code >= 0x40 || m.type == CoapMessage.ACK)
			{
				BlockingQueue<DatagramPacket> q = pending.get(m.messageId);
				if (q != null)
				{
					q.offer(copy);
				}
			}
			else
			{
				notification(s, m, copy);
			}
		}
	}

	private void notification(DatagramSocket s, CoapMessage m, DatagramPacket p)
	{
		// Only a confirmable request needs an acknowledgement. It is answered with 2.04 and the
		// same message id and token, which match the ACK to that request.
		if (m.type == CoapMessage.CON)
		{
			CoapMessage ack = new CoapMessage(CoapMessage.ACK, CoapMessage.CHANGED, m.messageId);
			ack.token = m.token;
			byte[] out = ack.encode();
			try
			{
				s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			}
			catch (IOException e)
			{
				Log.w(TAG, "ack failed: " + e);
			}
		}
		JSONObject o = json(m.payload);
		String gwId = o.optString("id", null);
		if ("endpoint/new".equals(m.getPath()))
		{
			listener.onEvent(ConfigEvent.ENDPOINT_NEW_NOTIFY, gwId, o.optString("ep_id", null));
		}
		else if ("endpoint/addall/stop".equals(m.getPath()))
		{
			listener.onEvent(ConfigEvent.ENDPOINT_ADDALL_STOP_NOTIFY, gwId, null);
		}
	}

	private synchronized int nextMessageId()
	{
		messageId = (messageId + 1) & 0xFFFF;
		return messageId;
	}

	/**
	 * Sends one request and waits for its answer; null on timeout or when the link is down.
	 */
	private CoapMessage request(InetSocketAddress to, int code, String path, JSONObject body, long waitMs,
			List<DatagramPacket> more)
	{
		DatagramSocket s = socket;
		if (s == null || to == null)
		{
			return null;
		}
		int mid = nextMessageId();
		CoapMessage m = new CoapMessage(CoapMessage.CON, code, mid);
		// The token is the message id's two bytes, high byte first; for example id 0x1234 gives
		// the bytes 12 34.
		m.token = new byte[] { (byte) (mid >> 8), (byte) mid };
		// Each segment becomes one Uri-Path option; for example upgrade/check gives upgrade and
		// check.
		for (String seg : path.split("/"))
		{
			m.path.add(seg);
		}
		if (body != null)
		{
			m.payload = body.toString().getBytes(UTF8);
		}
		BlockingQueue<DatagramPacket> q = new LinkedBlockingQueue<DatagramPacket>();
		// The queue is registered before the send so that an answer arriving at once still finds
		// it.
		pending.put(mid, q);
		try
		{
			byte[] out = m.encode();
			s.send(new DatagramPacket(out, out.length, to));
			if (more != null)
			{
				// a search collects every answer that comes within the window
				long end = System.currentTimeMillis() + waitMs;
				long left;
				while ((left = end - System.currentTimeMillis()) > 0)
				{
					DatagramPacket p = q.poll(left, TimeUnit.MILLISECONDS);
					if (p != null)
					{
						more.add(p);
					}
				}
				return null;
			}
			// Only the first matching packet is taken. A later duplicate with the same id finds no
			// queue, because the entry is removed in finally.
			DatagramPacket p = q.poll(waitMs, TimeUnit.MILLISECONDS);
			return p == null ? null : CoapMessage.decode(p.getData(), p.getLength());
		}
		catch (IOException e)
		{
			Log.w(TAG, path + " failed: " + e);
			return null;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
		finally
		{
			// Removed whatever the outcome, so late answers are dropped and the map does not grow.
			pending.remove(mid);
		}
	}

	private static boolean ok(CoapMessage answer)
	{
		// The top three bits of the code are its class. For example 0x44 gives 2 and counts as
		// success, while 0x83 gives 4.
		return answer != null && (answer.code >> 5) == 2;
	}

	private static JSONObject json(byte[] payload)
	{
		try
		{
			// A null, empty or non-JSON payload gives an empty object, so callers can use the opt
			// getters without checks.
			return payload == null || payload.length == 0 ? new JSONObject() : new JSONObject(new String(payload, UTF8));
		}
		catch (JSONException e)
		{
			return new JSONObject();
		}
	}

	private static JSONObject body(Object... keyValues)
	{
		JSONObject o = new JSONObject();
		try
		{
			// Arguments alternate key and value, and a trailing key without a value is ignored;
			// for example (id, g1, x) gives {id: g1}.
			for (int i = 0; i + 1 < keyValues.length; i += 2)
			{
				o.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		catch (JSONException e)
		{
			// keys are texts, values plain: nothing to fail
		}
		return o;
	}

	private InetSocketAddress gatewayAddress(String gwId)
	{
		GatewayBroadcast b;
		synchronized (broadcasts)
		{
			b = broadcasts.get(gwId);
		}
		// Only a gateway found by a search has an address; for any other, the caller returns -1.
		return b == null ? null : new InetSocketAddress(b.getIp(), b.getCfgport());
	}

	/**
	 * Queues a task on the worker. It returns -1 when the link is not started or has been stopped,
	 * otherwise 0, and the outcome arrives later as an event.
	 */
	private int post(Runnable task)
	{
		ExecutorService w = worker;
		if (w == null)
		{
			return -1;
		}
		w.execute(task);
		return 0;
	}

	/**
	 * Runs one gateway step in turn: POST path with the body, then the success or failure event.
	 */
	private int step(final String gwId, final String epId, final String path, final JSONObject body, final int success,
			final int failed)
	{
		// The address is looked up now, on the caller's thread; an unknown gateway makes the call
		// return -1 without sending anything.
		final InetSocketAddress to = gatewayAddress(gwId);
		if (to == null)
		{
			return -1;
		}
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				CoapMessage answer = request(to, CoapMessage.POST, path, body, TIMEOUT_MS, null);
				if (ok(answer))
				{
					// The answer's fields are stored before the event, so the listener can already
					// read them through gatewayGet.
					keepGateway(gwId, json(answer.payload));
				}
				// A timeout and a non-2.xx answer both give the failure event. epId is passed back
				// so that endpoint steps can name their endpoint.
				listener.onEvent(ok(answer) ? success : failed, gwId, epId);
			}
		});
	}

	/**
	 * Takes what an answer tells of the gateway: its ids, name, version, ability and upgrades.
	 */
	private void keepGateway(String gwId, JSONObject o)
	{
		Gateway gw = gateways.get(gwId);
		if (gw == null)
		{
			gw = new Gateway();
			gw.setId(gwId);
			gateways.put(gwId, gw);
		}
		// A field changes only when its key is present, so a later answer without alias keeps the
		// earlier alias.
		if (o.has("app_id"))
		{
			gw.setAppId(o.optString("app_id"));
		}
		if (o.has("alias"))
		{
			gw.setAlias(o.optString("alias"));
		}
		if (o.has("version"))
		{
			gw.setVersion(o.optString("version"));
		}
		if (o.has("ability"))
		{
			gw.setAbility(o.optInt("ability"));
		}
		// An upgrade array replaces the whole list. Entries that are not objects are skipped, and
		// missing numbers read as 0.
		JSONArray ups = o.optJSONArray("upgrade");
		if (ups != null)
		{
			ArrayList<UpgradeInfo> list = new ArrayList<UpgradeInfo>();
			for (int i = 0; i < ups.length(); i++)
			{
				JSONObject u = ups.optJSONObject(i);
				if (u == null)
				{
					continue;
				}
				UpgradeInfo info = new UpgradeInfo();
				info.setVerType(u.optInt("ver_type"));
				info.setVerCode(u.optInt("ver_code"));
				info.setVerString(u.optString("ver_string"));
				info.setVerDesc(u.optString("ver_desc"));
				info.setVerEpId(u.optString("ver_ep_id"));
				info.setVerCurrent(u.optString("ver_current"));
				info.setEnergy(u.optInt("energy"));
				info.setUpgradeStatus(u.optInt("upgrade_status"));
				list.add(info);
			}
			gw.setVerUpgrade(list);
		}
	}

	int search()
	{
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				// Reported before the address is resolved; if resolving fails, no success event
				// follows.
				listener.onEvent(ConfigEvent.GATEWAY_SEARCHING, null, null);
				InetSocketAddress to;
				try
				{
					// The property is read on every search, so a change takes effect on the next
					// one.
					to = new InetSocketAddress(InetAddress.getByName(System.getProperty("vane.gateway.host", "127.0.0.1")), port);
				}
				catch (IOException e)
				{
					Log.e(TAG, "no search address: " + e);
					return;
				}
				List<DatagramPacket> answers = new ArrayList<DatagramPacket>();
				request(to, CoapMessage.GET, "search", null, SEARCH_WINDOW_MS, answers);
				for (DatagramPacket p : answers)
				{
					CoapMessage m = CoapMessage.decode(p.getData(), p.getLength());
					JSONObject o = json(m == null ? null : m.payload);
					String id = o.optString("id", null);
					if (!ok(m) || id == null)
					{
						continue;
					}
					GatewayBroadcast b = new GatewayBroadcast();
					b.setId(id);
					b.setAppId(o.optString("app_id"));
					b.setAlias(o.optString("alias"));
					b.setSn(o.optString("sn"));
					b.setIp(((InetSocketAddress) p.getSocketAddress()).getAddress().getHostAddress());
					b.setCfgport(o.optInt("cfgport", port));
					b.setCtlport(o.optInt("ctlport"));
					b.setAbility(o.optInt("ability"));
					b.setNewVersion(o.optInt("new_version"));
					boolean isNew;
					synchronized (broadcasts)
					{
						// A gateway that answers again replaces its record but keeps its place in
						// the order and raises no second SEARCH_ONE.
						isNew = broadcasts.put(id, b) == null;
					}
					if (isNew)
					{
						listener.onEvent(ConfigEvent.GATEWAY_SEARCH_ONE, id, null);
					}
				}
				listener.onEvent(ConfigEvent.GATEWAY_SEARCH_SUCCESS, null, null);
			}
		});
	}

	int searchClear()
	{
		// Only search results are cleared; the gateway state kept from earlier answers stays.
		synchronized (broadcasts)
		{
			broadcasts.clear();
		}
		return 0;
	}

	GatewayBroadcast[] broadcastAll()
	{
		synchronized (broadcasts)
		{
			// Returns a snapshot in first-seen order; later searches do not change the returned
			// array.
			return broadcasts.values().toArray(new GatewayBroadcast[0]);
		}
	}

	Gateway gatewayGet(String gwId)
	{
		return gateways.get(gwId);
	}

	int connect(String gwId)
	{
		return step(gwId, null, "connect", body("id", gwId), ConfigEvent.GATEWAY_CONNECT_SUCCESS,
				ConfigEvent.GATEWAY_CONNECT_FAILED);
	}

	int disconnect(final String gwId)
	{
		// Nothing is sent to the gateway. The event is only queued behind earlier steps, so it
		// follows their events.
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onEvent(ConfigEvent.GATEWAY_DISCONNECT, gwId, null);
			}
		});
	}

	int hello(final String gwId, final String password)
	{
		final InetSocketAddress to = gatewayAddress(gwId);
		if (to == null)
		{
			return -1;
		}
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				CoapMessage answer = request(to, CoapMessage.POST, "hello", body("id", gwId, "pwd", password), TIMEOUT_MS, null);
				// Three outcomes: a 2.xx answer stores the answer's fields and reports success,
				// 0x83 (4.03) reports a refusal, and a timeout or any other code reports failure.
				if (ok(answer))
				{
					keepGateway(gwId, json(answer.payload));
					listener.onEvent(ConfigEvent.GATEWAY_HELLO_SUCCESS, gwId, null);
				}
				else if (answer != null && answer.code == 0x83)
				{
					listener.onEvent(ConfigEvent.GATEWAY_DENY, gwId, null);
				}
				else
				{
					listener.onEvent(ConfigEvent.GATEWAY_HELLO_FAILED, gwId, null);
				}
			}
		});
	}

	int bybe(String gwId)
	{
		return step(gwId, null, "bybe", body("id", gwId), ConfigEvent.GATEWAY_BYBE_SUCCESS, ConfigEvent.GATEWAY_BYBE_FAILED);
	}

	int update(String gwId, String name, String password)
	{
		return step(gwId, null, "update", body("id", gwId, "alias", name, "pwd", password),
				ConfigEvent.GATEWAY_UPDATE_SUCCESS, ConfigEvent.GATEWAY_UPDATE_FAILED);
	}

	int wifiSet(String gwId, String ssid, String password, int security)
	{
		return step(gwId, null, "wifi", body("id", gwId, "ssid", ssid, "pwd", password, "security", security),
				ConfigEvent.GATEWAY_WIFI_SET_SUCCESS, ConfigEvent.GATEWAY_WIFI_SET_FAILED);
	}

	/**
	 * The gateway's answer lists its upgrades; there is no failure event, a caller times out.
	 */
	int upgradeCheck(final String gwId)
	{
		final InetSocketAddress to = gatewayAddress(gwId);
		if (to == null)
		{
			return -1;
		}
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				CoapMessage answer = request(to, CoapMessage.POST, "upgrade/check", body("id", gwId), TIMEOUT_MS, null);
				if (ok(answer))
				{
					// Version and upgrade list are refreshed from the answer before the event, so
					// gatewayGet already shows the new list.
					keepGateway(gwId, json(answer.payload));
					listener.onEvent(ConfigEvent.GATEWAY_VERSION_CHECK_SUCCESS, gwId, null);
				}
			}
		});
	}

	int upgrade(String gwId, int verType, int energy, String verString)
	{
		return step(gwId, null, "upgrade", body("id", gwId, "ver_type", verType, "energy", energy, "ver_string", verString),
				ConfigEvent.GATEWAY_UPGRADE_SUCCESS, ConfigEvent.GATEWAY_UPGRADE_FAILED);
	}

	int timeZone(String gwId, int zone)
	{
		return step(gwId, null, "timezone", body("id", gwId, "timezone", zone), ConfigEvent.CONFIG_TIMEZONE_SUCCESS,
				ConfigEvent.CONFIG_TIMEZONE_FAILED);
	}

	int endpointAdd(String gwId, String epId, String name)
	{
		return step(gwId, epId, "endpoint/add", body("id", gwId, "ep_id", epId, "name", name),
				ConfigEvent.ENDPOINT_ADD_SUCCESS, ConfigEvent.ENDPOINT_ADD_FAILED);
	}

	int endpointUpdate(String gwId, String epId, String name)
	{
		return step(gwId, epId, "endpoint/update", body("id", gwId, "ep_id", epId, "name", name),
				ConfigEvent.ENDPOINT_UPDATE_SUCCESS, ConfigEvent.ENDPOINT_UPDATE_FAILED);
	}

	int endpointRemove(String gwId, String epId)
	{
		return step(gwId, epId, "endpoint/remove", body("id", gwId, "ep_id", epId), ConfigEvent.ENDPOINT_REMOVE_SUCCESS,
				ConfigEvent.ENDPOINT_REMOVE_FAILED);
	}

	int endpointAddAllStart(String gwId)
	{
		return step(gwId, null, "endpoint/addall/start", body("id", gwId), ConfigEvent.ENDPOINT_ADDALL_START_SUCCESS,
				ConfigEvent.ENDPOINT_ADDALL_START_FAILED);
	}

	int endpointAddAllStop(String gwId)
	{
		return step(gwId, null, "endpoint/addall/stop", body("id", gwId), ConfigEvent.ENDPOINT_ADDALL_STOP_SUCCESS,
				ConfigEvent.ENDPOINT_ADDALL_STOP_FAILED);
	}

	/**
	 * Hands the Wi-Fi name and password to an unconfigured gateway at the search address; its
	 * answer names the gateway.
	 */
	int wifiConfig(final String ssid, final String password, final int auth)
	{
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				InetSocketAddress to;
				try
				{
					// Sent to the search address and port rather than to a found gateway, so no
					// search is needed beforehand.
					to = new InetSocketAddress(InetAddress.getByName(System.getProperty("vane.gateway.host", "127.0.0.1")), port);
				}
				catch (IOException e)
				{
					listener.onEvent(ConfigEvent.WIFICONFIG_FAILED, null, null);
					return;
				}
				CoapMessage answer = request(to, CoapMessage.POST, "wificonfig", body("ssid", ssid, "pwd", password, "auth", auth),
						TIMEOUT_MS, null);
				// The gateway id comes from the answer; it is null on failure or when the answer
				// carries no id.
				wifiConfigGatewayId = ok(answer) ? json(answer.payload).optString("id", null) : null;
				listener.onEvent(ok(answer) ? ConfigEvent.WIFICONFIG_SUCCESS : ConfigEvent.WIFICONFIG_FAILED,
						wifiConfigGatewayId, null);
			}
		});
	}

	int wifiConfigStop()
	{
		return post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onEvent(ConfigEvent.WIFICONFIG_STOPED, wifiConfigGatewayId, null);
			}
		});
	}
}
