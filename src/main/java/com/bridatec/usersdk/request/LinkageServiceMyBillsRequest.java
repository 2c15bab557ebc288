/*
 * Lists a user's bills one page at a time, sending optional field selection, sort order and filter
 * as text parameters to the bills endpoint under VaneConstant.VMALL_BASE_URL. check requires
 * user_token and page, so fields, sort and filter may be empty. The object is its own response
 * listener: onRequestSuccess unwraps the status envelope and gives the caller either a
 * LinkageServiceMyBillsList built from the result part or the failure code and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMyBillsList;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 列出已创建的帐单
 */
public class LinkageServiceMyBillsRequest
        extends
            BaseRequest
        implements
            BridaTecPostRequestListener {
    private String user_token;
    private String page;
    private String fields;
    private String sort;
    private String filter;

    /**
     * Set through the six-argument constructor or setOnLinkageServiceMyBillsRequestListener. While
     * it is null, responses are ignored.
     */
    private onLinkageServiceMyBillsRequestListener listener;

    public LinkageServiceMyBillsRequest() {

    }

    /**
     * Leaves the listener null. page is held as a string and sent exactly as given, with no
     * numeric parsing here.
     */
    public LinkageServiceMyBillsRequest(String user_token, String page,
            String fields, String sort, String filter) {
        this(user_token, page, fields, sort, filter, null);
    }

    public LinkageServiceMyBillsRequest(String user_token, String page,
            String fields, String sort, String filter,
            onLinkageServiceMyBillsRequestListener listener) {
        this.user_token = user_token;
        this.page = page;
        this.fields = fields;
        this.sort = sort;
        this.filter = filter;
        this.listener = listener;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getPage() {
        return page;
    }

    public LinkageServiceMyBillsRequest setPage(String page) {
        this.page = page;
        return this;
    }

    public String getFields() {
        return fields;
    }

    public LinkageServiceMyBillsRequest setFields(String fields) {
        this.fields = fields;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public LinkageServiceMyBillsRequest setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public String getFilter() {
        return filter;
    }

    public LinkageServiceMyBillsRequest setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    /**
     * setUser_token returns void, while the other setters return this for chaining.
     */
    public LinkageServiceMyBillsRequest setOnLinkageServiceMyBillsRequestListener(
            onLinkageServiceMyBillsRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return VaneConstant.VMALL_BASE_URL + "bills/list_bills";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // All five fields are put whatever their value, and entries from requestParams are merged
        // after them.
        txtParams.put("user_token", user_token);
        txtParams.put("page", page);
        txtParams.put("fields", fields);
        txtParams.put("sort", sort);
        txtParams.put("filter", filter);

        if (this.requestParams != null) {
            txtParams.putAll(this.requestParams);
        }
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // Only user_token and page are checked. Each goes by its wire name through
        // RequestCheckUtils.checkNotEmpty, which may throw ApiRuleException.
        RequestCheckUtils.checkNotEmpty(user_token, "user_token");
        RequestCheckUtils.checkNotEmpty(page, "page");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        // Returns null because this request carries no file parameters.
        return null;
    }

    @Override
    public void onRequestSuccess(String content) {
        if (listener != null) {
            // Success requires the index 0 code to be the string "0". createJsonBean then parses
            // the index 2 result into one LinkageServiceMyBillsList object rather than a list.
            if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
                listener.onLinkageServiceMyBillsSuccess(FastJsonTools
                        .createJsonBean(FastJsonTools
                                .get_code_or_msg_or_result(content, 2),
                                LinkageServiceMyBillsList.class));
            } else {
                // Any other or missing code passes the index 0 code and the index 1 message to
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

    public interface onLinkageServiceMyBillsRequestListener
            extends
                BridaTecBaseResponseListener {
        /**
         * Receives the whole parsed bills object for the requested page.
         */
        void onLinkageServiceMyBillsSuccess(
                LinkageServiceMyBillsList myBillsList);
    }
}
