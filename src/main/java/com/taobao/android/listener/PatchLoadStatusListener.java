package com.taobao.android.listener;

public interface PatchLoadStatusListener {
    
    /**
     * patch完成
     *
     * @param mode 模式
     * @param code 状态码
     * @param info 状态描述
     * @param handlePatchVersion 操作补丁版本，即补丁version
     */
    void onload(final int mode, final int code, final String info, final int handlePatchVersion);


}
