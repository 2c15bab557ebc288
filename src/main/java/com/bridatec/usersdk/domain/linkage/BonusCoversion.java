/*
 * Serializable holder for one rate kept as a string; the field starts with a preset value that
 * stands until the setter replaces it.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

public class BonusCoversion implements Serializable {

	private String bonus_deduct_rate="0.001";	
	

	public String getBonus_deduct_rate() {
		return bonus_deduct_rate;
	}

	public void setBonus_deduct_rate(String bonus_deduct_rate) {
		this.bonus_deduct_rate = bonus_deduct_rate;
	}	
	
	
}
