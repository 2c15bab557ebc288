/*
 * Extends DpButton with one more string, content, which callers store and read back. The button
 * never uses it itself.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DpTriggerButton extends DpButton {
    /**
     * Null until setContent is called.
     */
    private String content;

    public DpTriggerButton(Context context) {
        super(context);
    }

    public DpTriggerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DpTriggerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
