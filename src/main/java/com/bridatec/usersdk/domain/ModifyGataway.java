/*
 * Mutable bean carrying an old and a new app id plus a meta_datas string, all plain strings with
 * no validation.
 */
package com.bridatec.usersdk.domain;

public class ModifyGataway {
    /** 老的应用标识 */
    private String old_app_id;
    /** 新的应用标识 */
    private String new_app_id;
    /** 扩展属性 */
    private String meta_datas;
    
	public ModifyGataway() {
		super();
	}
    
	/**
	 * Argument order is old id, new id, then meta_datas; swapping the first two still compiles
	 * because all three are String.
	 */
	public ModifyGataway(String old_app_id, String new_app_id,
			String meta_datas) {
		super();
		this.old_app_id = old_app_id;
		this.new_app_id = new_app_id;
		this.meta_datas = meta_datas;
	}

	public String getOld_app_id() {
		return old_app_id;
	}
	public void setOld_app_id(String old_app_id) {
		this.old_app_id = old_app_id;
	}
    
	public String getNew_app_id() {
		return new_app_id;
	}
	public void setNew_app_id(String new_app_id) {
		this.new_app_id = new_app_id;
	}
    
	public String getMeta_datas() {
		return meta_datas;
	}
	public void setMeta_datas(String meta_datas) {
		this.meta_datas = meta_datas;
	}
	

}
