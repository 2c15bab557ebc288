/*
 * Turns infrared commands into bytes with IRProvider, reading protocol files under
 * PROTOCOL_ELEC_PROTOCOL_DIR, and publishes them to a controller through VaneDataSdkClient. The
 * host ID, controller ID and data point come from the four-argument constructor or the setters.
 * sendCommand(byte[]) shows a toast and returns if the host or controller ID is null or the bytes
 * are null or empty. Seven-character protocol IDs get a leading "0", both in setProtocol and in
 * getCommand. Publish failures are reported as toasts.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.widget.Toast;

import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.ir.IRCommand;
import com.bridatec.ir.IRProvider;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 主要用来发送红外命令
 */
public class IRBaseControl {
	
	private Context context;
	
	/**
	 * Every instance shares the client singleton.
	 */
	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	
	private String epId;// 控制器id
	private String appId;// 主机id
	
	/**
	 * Stays 0 when the one-argument constructor is used and setDpId is never called.
	 */
	private int dpId; //  控制器的dpId
	
	private String protocol; //控制设备的协议
	
	public IRBaseControl(Context context){
		this.context = context;
	}
	
	public IRBaseControl(Context c, String appId, String epId, int dpId){
		this.context = c;
		
		this.appId = appId;
		this.epId = epId;
		this.dpId = dpId;
	}
	
	public String getProtocol() {
		return protocol;
	}

	/**
	 * 设置主机id
	 * @param appId
	 */
	public void setAppId(String appId){
		this.appId = appId;
	}
	
	/**
	 * 设置对应的控制器id
	 * @param epId
	 */
	public void setEpId(String epId){
		this.epId = epId;
	}
	
	/**
	 * 设置控制器dpid 
	 * @param dpId
	 */
	public void setDpId(int dpId){
		this.dpId = dpId;
	}
	
	/**
	 * (设置协议)
	 * @param protocol
	 */
	public void setProtocol(String protocol) {
        
		// For example, "1234567" is stored as "01234567", while "01234567" is stored unchanged.
		if (protocol.length() == 7){
			this.protocol = "0" +protocol;
			
		}else{
			this.protocol = protocol;
		}		
	}

	public void sendCommand(ArrayList<IRCommand> command) {
		// Uses the protocol stored by setProtocol; the bytes then pass the checks in
		// sendCommand(byte[]).
		byte[] cmd = IRProvider.getIRData(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + protocol, command);
		sendCommand(cmd);
	}	 
	
	public byte[] getCommand(Map<String, Object> command, String string) {
		// The second argument is a protocol ID padded like setProtocol's; the stored protocol
		// field is not changed.
		string = (string.length() == 7) ? ("0" + string) : string;
		ArrayList<IRCommand> commandList = new ArrayList<IRCommand>();
		Iterator<String> it = command.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			IRCommand item = null;
			if (command.get(key) instanceof String){
				// Keys are upper-cased, and non-String values go through String.valueOf, so an
				// Integer 26 becomes "26". The list follows the map's key iteration order.
				item = new IRCommand(key.toUpperCase(), (String) command.get(key));
			}else{
				item = new IRCommand(key.toUpperCase(), String.valueOf(command.get(key)));
			}
			
			commandList.add(item);
		}

		byte[] cmd = IRProvider.getIRData(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + string, commandList);
		
		// A null or empty result is replaced by a one-byte zero array, so callers never receive
		// null.
		if (cmd == null || cmd.length == 0) {
			cmd = new byte[1];
		}
		return cmd;
	}

	
	public void sendCommand(byte[] cmd) {
		if (appId == null) {
			Toast.makeText(context, "未指定主机", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (epId == null) {
			Toast.makeText(context, "未指定控制器", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (cmd == null || cmd.length == 0) {
			Toast.makeText(context, "当前电器不支持该功能键", Toast.LENGTH_SHORT).show();
			return;
		}
		
		publishIrcommand(cmd);
	}

	private void publishIrcommand(byte[] cmd) {
		// The token is read from AccountSP on each publish, the URL is derived from appId, and the
		// bytes are wrapped in a FileItem.
		client.publishDPData(AccountSP.getInstance(context).getToken(), VaneyeApp.getHttpUrl(appId), appId, epId, dpId, new FileItem(cmd), new VaneDataSdkListener.onPublishDPDataRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				// Code -2000 is shown as a network error; otherwise the server's message is shown.
				if(Integer.valueOf(code) == -2000){
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}				
			}

			@Override
			public void onPublishDPDataRequestSuccess(PublishDPDataResponse resp) {
			}
		});
	}
	
	public void showNoProtocol(){
		// The message includes the stored protocol, already padded by setProtocol.
		Toast.makeText(context, "未找到对应的协议("+getProtocol()+")", Toast.LENGTH_SHORT).show();
	}
	
	public void showNoService(){
		Toast.makeText(context, "未找绑定后台服务！", Toast.LENGTH_SHORT).show();
	}
}
