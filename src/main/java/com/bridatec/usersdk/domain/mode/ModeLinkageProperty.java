/*
 * Reuses BaseProperty unchanged; the boolean constructor only passes the enable flag up to it.
 */
package com.bridatec.usersdk.domain.mode;

import com.bridatec.usersdk.domain.BaseProperty;

/**
 * 联动属性
 * 
 */
public class ModeLinkageProperty extends BaseProperty {

	public ModeLinkageProperty() {
	}

	public ModeLinkageProperty(boolean enable) {
		super(enable);
	}

}
