/*
 * Describes one call to the "protocol/reset_count" API: it carries a user token and a protocol id,
 * checks that both are non-empty, and turns them into text parameters. The class is its own
 * request listener, because getRequestListener returns this. A success callback therefore comes
 * back into onRequestSuccess, which hands it to the optional caller listener without reading the
 * response body.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class IrProtocolCountResetRequest extends BaseRequest implements
		BridaTecBaseRequestListener {
	private String userToken;
	private String protocolId;
	/**
	 * May be null; every use is guarded, so a request built without a listener still runs and
	 * reports nothing.
	 */
	private onIrProtocolCountResetRequestListener listener;

	public IrProtocolCountResetRequest() {
	}

	public IrProtocolCountResetRequest(String userToken, String protocolId) {
		this(userToken, protocolId, null);
	}

	public IrProtocolCountResetRequest(String userToken, String protocolId,
			onIrProtocolCountResetRequestListener listener) {
		super();
		this.userToken = userToken;
		this.protocolId = protocolId;
		this.listener = listener;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getProtocolId() {
		return protocolId;
	}

	/**
	 * Each setter returns this, so the setters can be chained after the no-argument constructor.
	 */
	public IrProtocolCountResetRequest setProtocolId(String protocolId) {
		this.protocolId = protocolId;
		return this;
	}

	public IrProtocolCountResetRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public IrProtocolCountResetRequest setOnIrProtocolCountResetRequestListener(
			onIrProtocolCountResetRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "protocol/reset_count";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Only the token and the protocol id are sent as named fields. requestParams from
		// BaseRequest is added after them, and only when it has been set.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("protocol_id", protocolId);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Runs in declaration order, so an empty userToken is reported before an empty protocolId.
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(protocolId, "protocolId");
	}

	@Override
	public void onRequestSuccess(String rspContent) {
		// The response text is ignored. The callback only signals that the reset succeeded.
		if (listener != null) {
			listener.onIrProtocolCountResetSuccess();
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
	 * Extends the base response listener so that getListener can return the same object under the
	 * base type.
	 */
	public static interface onIrProtocolCountResetRequestListener extends
			BridaTecBaseResponseListener {
		public void onIrProtocolCountResetSuccess();
	}
}
