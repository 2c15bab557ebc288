/*
 * Fetches every scene mode of a user, with full content, in two stages. The response from
 * "mode/mode_list" is parsed into ModeSummary entries, and one ModeDetailRequest per summary is
 * then built and sent with the same token. Each sub-request reports back through an anonymous
 * listener that counts finished ids. Once the count matches the summary count and at least one
 * detail has arrived, that listener hands the collected ModeDetail list to
 * onModeDetailListSuccess. Individual failures are forwarded as they happen.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeDetail;
import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModeDetailListRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/** 用户Token */
	private String userToken;
	
	private onModeDetailListRequestListener listener;
	
	public ModeDetailListRequest(){
		
	}
	public ModeDetailListRequest(String userToken) {
		this(userToken,null);
	}
	public ModeDetailListRequest(String userToken,onModeDetailListRequestListener listener) {
		this.userToken = userToken;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public ModeDetailListRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeDetailListRequest setOnModeDetailListRequestListener(
			onModeDetailListRequestListener listener) {
		this.listener = listener;
		return this;
	}
	@Override
	public String getApiMethodName() {
		return "mode/mode_list";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public void onRequestSuccess(String content) {
		//先获取情景模式列表
		final List<ModeSummary> modeSummaryList = FastJsonTools.createJsonToListBean(content,
				ModeSummary.class);
		
		// The sub-request callbacks fill this list, so entries appear in the order responses come
		// back, not the order of the summaries.
		final List<ModeDetail> modeDetailList = new ArrayList<ModeDetail>();
		//遍历情景模式列表每个ID，执行获取情景模式详情返回对应详情列表
		if(modeSummaryList.size()>0){
			// Holds one id per finished sub-request, successful or not. Only its size is read, to
			// detect the moment all sub-requests are done.
			final List<String> modeQueryedList = new ArrayList<String>();
			// A one-element list serves as a mutable flag that the anonymous listeners can change,
			// since captured locals must stay final. It turns true on the first success and never
			// goes back.
			final List<Boolean> successFlag = new ArrayList<Boolean>();
			successFlag.clear();
			successFlag.add(false);
			for(int i=0;i<modeSummaryList.size();i++){
				final	ModeSummary modeSummary = modeSummaryList.get(i);
				// mode_id is held as a string in the summary and converted here. A non-numeric id
				// makes Integer.valueOf throw NumberFormatException before this or any later
				// request is sent.
				ModeDetailRequest modeDetailRequest = new ModeDetailRequest(
						userToken, Integer.valueOf(modeSummary.getMode_id()),new ModeDetailRequest.onModeDetailRequestListener() {
							
							@Override
							public void onRequestStart() {
								
							}
							
							@Override
							public void onRequestException(ApiException e) {
								modeQueryedList.add(modeSummary.getMode_id());
								if(listener!=null){
									listener.onRequestException(e);
									// Take three summaries where two succeed and one fails:
									// whichever callback comes third finds the count at 3 and the
									// flag true, so it reports the two details. If all three fail,
									// the flag stays false and only the failure callbacks are
									// seen.
									if(successFlag.get(0)&&modeQueryedList.size()==modeSummaryList.size()){
										//如果列表请求完毕获取到至少一个模式，调用成功方法，否则回调错误方法
										listener.onModeDetailListSuccess(modeDetailList);
									}
								}
								
							}
							
							@Override
							public void onRequestFailed(String code, String msg) {
								modeQueryedList.add(modeSummary.getMode_id());
								if(listener!=null){
									listener.onRequestFailed(code, msg);
									if(successFlag.get(0)&&modeQueryedList.size()==modeSummaryList.size()){
										//如果列表请求完毕获取到至少一个模式，调用成功方法，否则回调错误方法
										listener.onModeDetailListSuccess(modeDetailList);
									}
								}
								
							}
							
							@Override
							public void onModeDetailSuccess(Mode mode) {
								modeQueryedList.add(modeSummary.getMode_id());
								successFlag.clear();
								successFlag.add(true);
								ModeDetail modeDetail = new ModeDetail();
								modeDetail.setMode_id(Integer.valueOf(modeSummary.getMode_id()));
								modeDetail.setMode(mode);
								modeDetailList.add(modeDetail);
								if(listener!=null&&modeQueryedList.size()==modeSummaryList.size()){
									//如果列表请求完毕获取到至少一个模式，调用成功方法，否则回调错误方法
									listener.onModeDetailListSuccess(modeDetailList);
								}
							}
						});
				//调用情景模式获取接口
				modeDetailRequest.build();
			}
		}else{
			// An empty summary list succeeds at once with an empty detail list, without sending
			// any sub-request.
			if(listener!=null)
				listener.onModeDetailListSuccess(modeDetailList);
		}
	}

	public interface onModeDetailListRequestListener extends BridaTecBaseResponseListener{
		void onModeDetailListSuccess(List<ModeDetail> modeList);
	}
	
	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
}
