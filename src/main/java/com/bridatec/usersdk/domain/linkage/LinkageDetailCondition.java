/*
 * LinkageBaseCondition subtype that carries two argument holders side by side, a
 * LinkageConditionArgsTypeData and a LinkageConditionArgsTypeSelf.
 */
package com.bridatec.usersdk.domain.linkage;

public class LinkageDetailCondition extends LinkageBaseCondition {
	
	private LinkageConditionArgsTypeData typeData ;
	private LinkageConditionArgsTypeSelf typeSelf ;
	
	public LinkageDetailCondition() {
		super();
	}

	/**
	 * Passes method and desc to the parent constructor, then stores both holders; either may be
	 * null, since nothing here checks them.
	 */
	public LinkageDetailCondition(String method, String desc,
			LinkageConditionArgsTypeData typeData,
			LinkageConditionArgsTypeSelf typeSelf) {
		super(method, desc);
		this.typeData = typeData;
		this.typeSelf = typeSelf;
	}

	public LinkageConditionArgsTypeData getTypeData() {
		return typeData;
	}

	public void setTypeData(LinkageConditionArgsTypeData typeData) {
		this.typeData = typeData;
	}

	public LinkageConditionArgsTypeSelf getTypeSelf() {
		return typeSelf;
	}

	public void setTypeSelf(LinkageConditionArgsTypeSelf typeSelf) {
		this.typeSelf = typeSelf;
	}
	
}
