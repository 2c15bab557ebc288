/*
 * Pairs one candidate value of a data point with a flag saying whether that value is selected; the
 * constructor sets both at once.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.model;

/**
 * 描述: 通用联动参数值对象
 */
public class CommonLinkageDpValue {

    /**
     * 值
     */
    private Object value;

    /**
     * 是否选中
     */
    private boolean is_selected;

    public CommonLinkageDpValue(Object value, boolean is_selected) {
        this.value = value;
        this.is_selected = is_selected;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
