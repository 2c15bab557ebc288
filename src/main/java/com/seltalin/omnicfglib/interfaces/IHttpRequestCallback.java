package com.seltalin.omnicfglib.interfaces;

/**
 * Func:    HTTP请求接口，只要知道逻辑上调用成功还是失败即可
 */
public interface IHttpRequestCallback {

    /**
     * Zero requestCode for requests whose callback need not tell them apart.
     */
    int HTTP_NO_NEED_TO_MARK = 0;

    /**
     * Func:    远程请求已经被成功执行
     *
     * @param requestCode - 请求标签，方便在外面判断是哪个请求
     * @param response    - server回复的数据
     */
    public void onSuccess(int requestCode, String response);

    /**
     * Func:    远程请求失败了，失败原因看errCode
     *
     * @param requestCode - 请求标签，方便在外面判断是哪个请求失败了
     * @param errCode     - 错误码
     */
    public void onFailed(int requestCode, int errCode);

}
