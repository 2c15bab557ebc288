/*
 * Groups the typed callbacks an application implements for each SDK query. Every listener here
 * except the push-message one extends HttpBaseRequestListener. So it inherits onRequestStart and
 * onRequestFailed, which carries a code and a message, and adds one success method that takes the
 * matching response type. The two file-download listeners also receive download progress. The
 * outer class is final and holds nothing but these nested interfaces.
 */
package com.bridatec.datasdk.api.listener;

import com.bridatec.datasdk.api.response.DPDataByNameResponse;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPFileDataByNameResponse;
import com.bridatec.datasdk.api.response.DPFileLastDataResponse;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.datasdk.api.response.DPInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.api.response.DPInfoResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.DeviceInfoResponse;
import com.bridatec.datasdk.api.response.DeviceInfoStateResponse;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.api.response.DeviceVersionResponse;
import com.bridatec.datasdk.api.response.EPInfoResponse;
import com.bridatec.datasdk.api.response.EPInfoStatusListResponse;
import com.bridatec.datasdk.api.response.EPListResponse;
import com.bridatec.datasdk.api.response.EPStateResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.api.response.ServerInfoResponse;

/**
 * VaneDataSdk service request listener interface
 *
 */
public final class VaneDataSdkListener {
	
	/**
	 * The interface name says State while the response type says Status. Implementers must use
	 * onEPInfoAndStateListRequestSuccess with an EPInfoStatusListResponse.
	 */
	public static interface onEPInfoAndStateListRequestListener extends HttpBaseRequestListener {
		public void onEPInfoAndStateListRequestSuccess(EPInfoStatusListResponse response);
	}
	
	public static interface onEPStateRequestListener extends HttpBaseRequestListener{
		public void onEPStateRequestSuccess(EPStateResponse paramEpResp);
	}
	
	public static interface onEPListRequestListener extends HttpBaseRequestListener {
		public void onEPListRequestSuccess(EPListResponse response);
	}
	
	
	public static interface onEPInfoRequestListener extends HttpBaseRequestListener {
		public void onEPInfoRequestSuccess(EPInfoResponse response);
	}
	
	
	public static interface onDeviceInfoAndStatusRequestListener extends HttpBaseRequestListener {
		public void onDeviceInfoAndStatusRequestSuccess(DeviceInfoStateResponse response);
	}
	
	
	/**
	 * The interface name says Status, but the method to implement is onDeviceStateRequestSuccess
	 * with a DeviceStateResponse.
	 */
	public static interface onDeviceStatusRequestListener extends HttpBaseRequestListener{
		public void onDeviceStateRequestSuccess(DeviceStateResponse response);
	}
	
	public static interface onDeviceInfoRequestListener extends HttpBaseRequestListener{
		public void onDeviceInfoRequestSuccess(DeviceInfoResponse response);
	}
	
	public static interface onDeviceVersionRequestListener extends HttpBaseRequestListener{
		public void onDeviceVersionRequestSuccess(DeviceVersionResponse response);
	}
	
	public static interface onServerInfoRequestListener extends HttpBaseRequestListener{
		public void onServerInfoRequestSuccess(ServerInfoResponse response);
	}
	
	public static interface onDPInfoRequestListener extends HttpBaseRequestListener{
		public void onDPInfoRequestSuccess(DPInfoResponse paramDpDataResp);
	}
	
	public static interface onDPInfoListRequestListener extends HttpBaseRequestListener{
		public void onDPInfoListRequestSuccess(DPInfoListResponse paramDpDataResp);
	}
	
	/**
	 * Takes DPIDListResponse, the type that DPIDListRequest declares as its response class for the
	 * endpoint/list_dp call.
	 */
	public static interface onDPIDListRequestListener extends HttpBaseRequestListener{
		public void onDPIDListRequestSuccess(DPIDListResponse paramListResp);
	}
	
	/**
	 * Plain-value counterpart of onDPFileLastDataRequestListener below. Both use the same success
	 * method name with different response types.
	 */
	public static interface onDPLastDataRequestListener extends HttpBaseRequestListener{
		public void onDPLastDataRequestSuccess(DPLastDataResponse paramDpDataResp);
	}
	
	
	/**
	 * Its success method has the same name as the one in onDPLastDataRequestListener but takes
	 * DPFileLastDataResponse. A class that implements both therefore gets two overloads, chosen by
	 * the response type.
	 */
	public static interface onDPFileLastDataRequestListener extends HttpBaseRequestListener{
		public void onDPLastDataRequestSuccess(DPFileLastDataResponse paramDpDataResp);
		/**
		 * Called through the adapter that DPFileLastDataRequest.getProgressListener returns, and
		 * only when a listener has been set on that request.
		 */
		public void onFileDownloadPercent(int totalFileSize, int currentFileSize);
	}
	
	
	public static interface onDPInPeriodTimeRequestListener extends HttpBaseRequestListener{
		public void onDPInPeriodTimeRequestSuccess(DPInPeriodTimeResponse paramDpDataResp);
	}
	
	/**
	 * Takes DPDataByNameResponse, the type that DPDataByNameRequest declares as its response class
	 * for datapoint/get_data.
	 */
	public static interface onDPDataByNameRequestListener extends HttpBaseRequestListener{
		public void onDPDataByNameRequestSuccess(DPDataByNameResponse paramDpDataResp);
	}
	
	/**
	 * File variant of the by-name query. It pairs with DPFileDataByNameRequest, which uses the
	 * same datapoint/get_data method name but has its reply stored as a file.
	 */
	public static interface onDPFileDataByNameRequestListener extends HttpBaseRequestListener{
		public void onDPFileDataByNameRequestSuccess(DPFileDataByNameResponse paramDpDataResp);
		/**
		 * Called through the adapter that DPFileDataByNameRequest.getProgressListener returns, and
		 * only when a listener has been set on that request.
		 */
		public void onFileDownloadPercent(int totalFileSize, int currentFileSize);
	}
	
	
	public static interface onDPDataInPeriodTimeRequestListener extends HttpBaseRequestListener{
		public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse paramDpDataResp);
	}
	
	
	public static interface onPublishDPDataRequestListener extends HttpBaseRequestListener{
		public void onPublishDPDataRequestSuccess(PublishDPDataResponse paramPubResp);
	}
	
	/**
	 * This interface does not extend HttpBaseRequestListener, so it has no start or failure
	 * callbacks. Each pushed message arrives as strings plus one int command value.
	 */
	public static interface onDataPushMessageReceivedListener {
		public void onDataPushMessageReceived(String remote, String topic, int cmd, String ep_id, String dp_id, String value);
	}
}
