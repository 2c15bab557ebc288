/*
 * A serializable holder of a payment type number and its public key text. It has setters only, so
 * nothing in this class reads the values back.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 支付方式的公钥
 */
public class PublicKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pay_type;
	private String public_key;

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public void setPublic_key(String public_key) {
		this.public_key = public_key;
	}
}
