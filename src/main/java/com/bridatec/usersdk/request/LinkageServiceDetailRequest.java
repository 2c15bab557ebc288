/*
 * Builds the goods-detail query for a goods id and a query type, posting both as text parameters
 * to the goods endpoint under VaneConstant.VMALL_BASE_URL. check requires only goods_id, so
 * query_type may be empty. The object is its own response listener: onRequestSuccess splits the
 * envelope with FastJsonTools and hands either a parsed LinkageServiceDetail or the failure code
 * and message to the stored listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceDetail;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 商品详细
 */
public class LinkageServiceDetailRequest extends BaseRequest
        implements
            BridaTecPostRequestListener {
    private String goods_id;
    private String query_type;

    private onLinkageServiceDetailRequestListener listener;

    public LinkageServiceDetailRequest() {

    }

    /**
     * Leaves the listener null. Attach one with setListener, or onRequestSuccess discards the
     * result.
     */
    public LinkageServiceDetailRequest(String goods_id, String query_type) {
        this(goods_id, query_type, null);
    }

    public LinkageServiceDetailRequest(String goods_id, String query_type,
            onLinkageServiceDetailRequestListener listener) {
        this.goods_id = goods_id;
        this.query_type = query_type;
        this.listener = listener;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public LinkageServiceDetailRequest setGoods_id(String goods_id) {
        this.goods_id = goods_id;
        return this;
    }

    public String getQuery_type() {
        return query_type;
    }

    public LinkageServiceDetailRequest setQuery_type(String query_type) {
        this.query_type = query_type;
        return this;
    }

    public LinkageServiceDetailRequest setListener(
            onLinkageServiceDetailRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "goods/get_goods";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Both fields are always put, including query_type, which check does not require. Entries
        // from requestParams are merged after them.
        txtParams.put("goods_id", goods_id);
        txtParams.put("query_type", query_type);

        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Only goods_id must be non-empty.
        RequestCheckUtils.checkNotEmpty(goods_id, "goods_id");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        return null;
    }

    @Override
    public void onRequestSuccess(String content) {
        System.out.println("------- > " + content);
        // With no listener, nothing further happens after the content is printed.
        if (listener != null) {
            // The status code at envelope index 0 must equal "0". Then createJsonBean parses the
            // index 2 result into a LinkageServiceDetail.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
                listener.onLinkageServiceDetailSuccess(FastJsonTools
                        .createJsonBean(FastJsonTools
                                .get_code_or_msg_or_result(content, 2),
                                LinkageServiceDetail.class));
            } else {
                // Otherwise the index 0 code and the index 1 message go to onRequestFailed,
                // including when the code is absent.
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

    public interface onLinkageServiceDetailRequestListener
            extends
                BridaTecBaseResponseListener {
        void onLinkageServiceDetailSuccess(LinkageServiceDetail detail);
    }
}
