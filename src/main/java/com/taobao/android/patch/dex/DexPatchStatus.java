/*
 * States a dex patcher reports through getStatus.
 */
package com.taobao.android.patch.dex;

/**
 * Dex补丁状态
 *
 */
public enum  DexPatchStatus {
    NOT_PATCH, RELUANCH_PATCH, PATCHED,ROLLBACK
}
