/*
 * Deletes several scene modes in one call. The ids are held as a list of ModeId beans and
 * serialized into a single JSON string under mode_list, which is sent with user_token to
 * "mode/del_mode_list". check tests both the token and the list with checkNotEmpty. On success the
 * body is ignored and onModeListDeleteSuccess is called with no data. Like the create request, it
 * implements the post-listener interface and supplies no file parameters.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

public class ModeListDeleteRequest extends BaseRequest implements BridaTecPostRequestListener{
	/** 用户Token */
	private String userToken;
	/** 删除情景模式ID列表 */
	private List<ModeId> modeIdList;
	
	private onModeListDeleteRequestListener listener;
	
	public ModeListDeleteRequest(){
		
	}
	public ModeListDeleteRequest(String userToken,List<ModeId> modeIdList) {
		this(userToken,modeIdList,null);
	}
	public ModeListDeleteRequest(String userToken,List<ModeId> modeIdList,onModeListDeleteRequestListener listener) {
		this.userToken = userToken;
		// The list reference is stored as given, and getTextParams serializes it at call time. Any
		// change the caller makes to the list before the parameters are built therefore shows up
		// in mode_list.
		this.modeIdList = modeIdList;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public List<ModeId> getModeIdList() {
		return modeIdList;
	}
	
	public ModeListDeleteRequest setModeIdList(List<ModeId> modeIdList) {
		this.modeIdList = modeIdList;
		return this;
	}
	public ModeListDeleteRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeListDeleteRequest setOnModeListDeleteRequestListener(
			onModeListDeleteRequestListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "mode/del_mode_list";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// The whole list becomes one text parameter rather than repeated keys.
		txtParams.put("mode_list", FastJsonTools.createJsonString(modeIdList));
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(modeIdList, "modeIdList");
	}

	@Override
	public void onRequestSuccess(String content) {
		// Deletion reports no details back, so the body is not read.
		if(listener!=null)
			listener.onModeListDeleteSuccess();
	}

	public interface onModeListDeleteRequestListener extends BridaTecBaseResponseListener{
		void onModeListDeleteSuccess();
	}
	
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}
}
