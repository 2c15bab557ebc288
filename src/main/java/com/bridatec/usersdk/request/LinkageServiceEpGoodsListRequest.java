/*
 * Queries the goods list for one ep_id and ep_type on behalf of a user token. Constructors or
 * setters supply the values, getTextParams sends them, and check requires all three to be
 * non-empty. onRequestSuccess runs because the object is its own request listener: it unwraps the
 * envelope, extracts the goods_list array from the result object, and hands the caller a List of
 * LinkageServiceEpGood.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceEpGood;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询接入点的商品列表
 */
public class LinkageServiceEpGoodsListRequest extends BaseRequest
        implements
            BridaTecPostRequestListener {
    private String user_token;
    private String ep_id;
    private String ep_type;

    /**
     * Set through the four-argument constructor or setOnLinkageServiceEpGoodsListRequestListener;
     * this class has no setListener. While it is null, responses are ignored.
     */
    private onLinkageServiceEpGoodsListRequestListener listener;

    public LinkageServiceEpGoodsListRequest() {

    }

    /**
     * The listener stays null, so results are dropped until one is attached.
     */
    public LinkageServiceEpGoodsListRequest(String user_token, String ep_id,
            String ep_type) {
        this(user_token, ep_id, ep_type, null);
    }

    public LinkageServiceEpGoodsListRequest(String user_token, String ep_id,
            String ep_type,
            onLinkageServiceEpGoodsListRequestListener listener) {
        this.user_token = user_token;
        this.ep_id = ep_id;
        this.ep_type = ep_type;
        this.listener = listener;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getEp_id() {
        return ep_id;
    }

    public void setEp_id(String ep_id) {
        this.ep_id = ep_id;
    }

    public String getEp_type() {
        return ep_type;
    }

    public void setEp_type(String ep_type) {
        this.ep_type = ep_type;
    }

    /**
     * Unlike this listener setter, the field setters return void, so they cannot be chained.
     */
    public LinkageServiceEpGoodsListRequest setOnLinkageServiceEpGoodsListRequestListener(
            onLinkageServiceEpGoodsListRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "goods/ep_detail_goods_list";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // All three fields are put whatever their value, and entries from requestParams are merged
        // after them.
        txtParams.put("user_token", user_token);
        txtParams.put("ep_id", ep_id);
        txtParams.put("ep_type", ep_type);

        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // All three values are required. Each goes with its wire name to
        // RequestCheckUtils.checkNotEmpty, which may throw ApiRuleException.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(ep_id, "ep_id");
        RequestCheckUtils.checkNotEmpty(ep_type, "ep_type");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String content) {
        if (listener != null) {
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
                // Index 2 is the result object, for example {"goods_list":[...]}. Only its
                // goods_list member is turned into the list.
                String value = FastJsonTools.get_code_or_msg_or_result(content,
                        2);
                try {
                    value = new JSONObject(value).getString("goods_list");
                } catch (JSONException e) {
                    // If the result is not a JSON object or lacks goods_list, the exception is
                    // only printed. value then keeps the whole result string and is handed to
                    // createJsonToListBean as it is.
                    e.printStackTrace();
                }
                listener.onLinkageServiceEpGoodsListSuccess(FastJsonTools
                        .createJsonToListBean(value,
                                LinkageServiceEpGood.class));
            } else {
                // For a non-"0" or missing code, the code and message from indices 0 and 1 go to
                // onRequestFailed.
                listener.onRequestFailed(FastJsonTools
                        .get_code_or_msg_or_result(content, 0),
                        FastJsonTools.get_code_or_msg_or_result(content, 1));
            }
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

    public interface onLinkageServiceEpGoodsListRequestListener
            extends
                BridaTecBaseResponseListener {
        /**
         * Receives the list built from the goods_list member of the result.
         */
        void onLinkageServiceEpGoodsListSuccess(
                List<LinkageServiceEpGood> goodsList);
    }
}
