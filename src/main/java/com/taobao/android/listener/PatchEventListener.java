package com.taobao.android.listener;

/**
 * 热修复过程中的一些关键节点回调
 */
public interface PatchEventListener {
    
    /** 补丁操作结果回调 **/
    void onPatchResult (final String type, final int resultCode, final String desc);

    /**
     * 热修复过程中的一些关键节点回调
     * @param key 节点
     * @param msg 节点产生的详细描述
     */
    void onPatchMessage(String key, String msg);
}
