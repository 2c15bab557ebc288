/*
 * Keeps an in-memory cache of endpoint summaries grouped by gateway ID, and of endpoint detail
 * records keyed by lowercased endpoint ID, and tells registered listeners when they change.
 * Callers fill the summary cache through setEPointList, while detail records arrive from
 * VaneDataSdkClient.queryEPInfo callbacks. Summary replacement, removal through
 * removeEPointByAppId and each detail result are posted as Messages to a Handler on the main
 * looper, so listener callbacks run on the main thread whichever thread made the change. Each map
 * and the listener list is guarded by synchronizing on that object itself, and getInstance creates
 * one shared instance lazily.
 */
package com.bridatec.vaneye2.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPInfoResponse;
import com.bridatec.datasdk.bean.EPInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoint列表功能处理类，通过此类自动和后台进行交互，保持本地缓存的端点列表信息
 */
public class EPointFunction {
	
	//Endpoint 简要信息变化消息
	private static final int MESSAGE_ENDPOINT_CHANGE = 1;
	//Endpoint 详细信息变化消息
	private static final int MESSAGE_ENDPOINT_INFO_CHANGE = 2;
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore the Context they
	 * pass.
	 */
	private static EPointFunction instance;

    private Context context;
	//端点列表变化监听器
	private List<OnEPointFunctionListener> mListeners;
	//保存端点信息，key为appId
	private Map<String, List<EPSummary>> mEndpointMap;
	//保存查询到的端点信息，key为epId
	private Map<String, EPInfo> mEndpointInfoMap;
	//保存设备下是否查询过端点列表
	private Map<String, Boolean> isGwEpListQueryMap;
	private Handler mHandler;

	
	private EPointFunction(Context context) {
        this.context = context;
        mListeners = new LinkedList<OnEPointFunctionListener>();
		mEndpointMap = new HashMap<String, List<EPSummary>>();
		mEndpointInfoMap = new HashMap<String, EPInfo>();
        isGwEpListQueryMap = new HashMap<String, Boolean>();
		// Bound to the main looper, so handleMessage, and thus every listener callback, runs on
		// the UI thread even when the SDK callback that sent the message ran on another thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_ENDPOINT_CHANGE) {
					
					synchronized (mListeners) {
						// Iterating over a copy lets a listener unregister itself inside its
						// callback: the lock is reentrant for this thread, and removing from
						// mListeners no longer disturbs the loop, which would otherwise throw
						// ConcurrentModificationException.
						for (OnEPointFunctionListener l : new ArrayList<OnEPointFunctionListener>(mListeners)) {
							l.onEPointChange((String) msg.obj);
						}
					}
					
				} else if (msg.what == MESSAGE_ENDPOINT_INFO_CHANGE) {
					
					synchronized (mListeners) {
						for (OnEPointFunctionListener l : new ArrayList<OnEPointFunctionListener>(mListeners)) {
							// arg1 carries the result code, 0 after a successful detail query and
							// otherwise the SDK error number; obj is the lowercased endpoint ID.
							l.onEPointDetailChange(msg.arg1, (String) msg.obj);
						}
					}
					
				}
			}
		};
    }
	
	/**
	 * Not synchronized; the Context of the first caller is the one kept and later used by
	 * queryEPointList.
	 */
	public static EPointFunction getInstance(Context context) {
		if (instance == null)
			instance = new EPointFunction(context);
		
		return instance;
	}
	
	/**
	 * 清理端点数据
	 */
	public void clear() {
		// Listeners are dropped too, so any screen that stays open must register again; no change
		// message is sent for the cleared data.
		synchronized (mListeners) {
			mListeners.clear();
		}
		synchronized (mEndpointMap) {
			mEndpointMap.clear();
		}
		synchronized (mEndpointInfoMap) {
			mEndpointInfoMap.clear();
		}
		synchronized (isGwEpListQueryMap) {
			isGwEpListQueryMap.clear();
		}
	}
	
	/**
	 * 删除指定网关下的所有端点信息
	 * @param gwId 指定网关ID
	 */
	public void removeEPointByAppId(String gwId) {
		synchronized (mEndpointMap) {
			// A message is sent only when the gateway was actually cached; removeAppId performs
			// the same removal without notifying anyone.
			if (mEndpointMap.containsKey(gwId)) {
				mEndpointMap.remove(gwId);
				
				//如果该网关端点已删除，则提示端点列表发生变化
				Message msg = Message.obtain();
				msg.what = MESSAGE_ENDPOINT_CHANGE;
				msg.obj = gwId;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 获取端点列表
	 * @return 端点信息列表
	 */
	public List<EPSummaryWithAppId> getEPointList() {
		// Flattens the cache into one entry per summary, tagged with its gateway key. The list is
		// new, but the EPSummary objects are the cached ones, and the order follows HashMap
		// iteration, so it is not fixed.
		List<EPSummaryWithAppId> list = new ArrayList<EPointFunction.EPSummaryWithAppId>();
		synchronized (mEndpointMap) {
			Set<String> set = mEndpointMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				List<EPSummary> l = mEndpointMap.get(key);
				for (EPSummary b : l) {
					EPSummaryWithAppId sh = new EPSummaryWithAppId();
					sh.mAppId = key;
					sh.mSummary = b;
					list.add(sh);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取指定网关下端点列表
	 * @param gatewayAppId 指定网关ID
	 * @return 端点列表
	 */
	public List<EPSummaryWithAppId> getEPointListByAppId(String gatewayAppId) {
		List<EPSummaryWithAppId> list = new ArrayList<EPointFunction.EPSummaryWithAppId>();
		synchronized (mEndpointMap) {
			Set<String> set = mEndpointMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Keys are compared ignoring case, so with gateways cached as "GW1" and "gw1", a
				// query for "Gw1" returns the summaries of both.
				if (key.equalsIgnoreCase(gatewayAppId)) {
					List<EPSummary> l = mEndpointMap.get(key);
					for (EPSummary b : l) {
						EPSummaryWithAppId ep = new EPSummaryWithAppId();
						ep.mAppId = key;
						ep.mSummary = b;
						list.add(ep);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 根据端点ID，获取端点信息
	 * @param epId 指定端点ID
	 * @return 端点信息
	 */
	public EPSummaryWithAppId getEPointByEpId(String epId) {
		// Scans the flattened copy built by getEPointList, so each call is a full pass over every
		// cached summary; the first case-insensitive epId match wins, and null means no match.
		List<EPSummaryWithAppId> mEPSummaryList = getEPointList();
		for (EPSummaryWithAppId ep : mEPSummaryList) {
			if (ep.mSummary.getEpId().equalsIgnoreCase(epId)) return ep;
		} 
		return null;
	}
	
	/**
	 * Replaces the whole cache, not just the given gateway's entry; the gateway ID only labels the
	 * change message. This runs under the map lock used elsewhere.
	 */
	public void setEPointList(Map<String, List<EPSummary>> endpointlist, String gatewayAppId) {
		synchronized (mEndpointMap) {
			mEndpointMap.clear();
			mEndpointMap.putAll(endpointlist);
		}
		
		Message msg = Message.obtain();
		msg.what = MESSAGE_ENDPOINT_CHANGE;
		msg.arg1 = 0;
		msg.obj = gatewayAppId;
		mHandler.sendMessage(msg);
	}
	
	public void queryEPointList(String appId) {
        // Starts no SDK request itself: it hands the gateway ID, with true, to UserFunction, and
        // this class changes its summary cache only through setEPointList.
        UserFunction.getInstance(context).queryUserAccessId(true, appId);

	}
	
	/**
	 * 清理指定网关下的端点列表数据
	 * @param gatewayAppId 指定网关ID
	 */
	public void removeAppId(String gatewayAppId) {
		synchronized (mEndpointMap) {
			if (mEndpointMap.containsKey(gatewayAppId)) {
				mEndpointMap.remove(gatewayAppId);
			}
		}
	}
	
	/**
	 * 查询端点详细信息
	 * @param appId 设备ID
	 * @param epId 端点ID
	 */
	public void queryEndpointDetailInfo(final String appId, final String epId) {
		VaneDataSdkClient.getInstance().queryEPInfo(appId, epId, new VaneDataSdkListener.onEPInfoRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String errno, String errstr) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_ENDPOINT_INFO_CHANGE;
				// Integer.valueOf needs errno to be numeric; the endpoint ID is lowercased to
				// match the keys of the detail cache.
				msg.arg1 = Integer.valueOf(errno);
				msg.obj = epId.toLowerCase();
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onEPInfoRequestSuccess(EPInfoResponse resp) {
				synchronized (mEndpointInfoMap) {
					// The stored record is read back from the SDK by appId and epId rather than
					// taken from resp. The key is lowercased so getEndpointDetailInfo finds it
					// under any casing, e.g. "EP01" and "ep01" share one entry.
					mEndpointInfoMap.put(resp.getEpId().toLowerCase(), VaneDataSdkClient.getInstance().getEPInfo(resp.getAppId(), resp.getEpId()));				

					Message msg = Message.obtain();
					msg.what = MESSAGE_ENDPOINT_INFO_CHANGE;
					msg.arg1 = 0;
					msg.obj = resp.getEpId().toLowerCase();
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 获取端点详尽信息
	 * @param epId 端点ID
	 * @return 端点详尽信息接口
	 */
	public EPInfo getEndpointDetailInfo(String epId) {
		// A null or empty ID returns null without touching the map.
		if (!TextUtils.isEmpty(epId) && mEndpointInfoMap.containsKey(epId.toLowerCase())) {
			return mEndpointInfoMap.get(epId.toLowerCase());
		} else {
			return null;
		}
	}
	
	public interface OnEPointFunctionListener {
		
		/**
		 * 设备信息变化监听器
		 * @param resultCode 获取设备控制信息成功/失败
		 * @param endpointId 端点ID
		 */
		void onEPointDetailChange(int resultCode, String endpointId);
		
		/**
		 * 端点列表变化监听器
		 * @param gatewayAppId 设备ID
		 */
		void onEPointChange(String gatewayAppId);
	}
	
	/**
	 * 注册设备信息变化监听器
	 * @param l 监听器
	 */
	public void registOnEPointFunctionListener(OnEPointFunctionListener l) {
		if (l != null) {
			synchronized (mListeners) {
				// Duplicates are skipped, so a listener registered twice still gets one callback
				// per change; null is ignored.
				if (!mListeners.contains(l)) {
					mListeners.add(l);
				}
			}
		}
	}
	
	/**
	 * 注销设备信息变化监听器
	 * @param l 监听器
	 */
	public void unregistOnEPointFunctionListener(OnEPointFunctionListener l) {
		if (l != null) {
			synchronized (mListeners) {
				if (mListeners.contains(l)) {
					mListeners.remove(l);
				}
			}
		}
	}
	
	/**
	 * 端点列表实体类
	 */
	public static class EPSummaryWithAppId implements Serializable {
        /**
         * The gateway key under which the summary was cached, with the casing it has in the map.
         */
        public String mAppId;
        public EPSummary mSummary;
    }
	
	public void destroy() {
	}
}
