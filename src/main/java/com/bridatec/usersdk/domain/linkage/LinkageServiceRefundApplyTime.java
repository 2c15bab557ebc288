/*
 * A plain Date subclass with no members of its own, used to carry a refund application time.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.Date;

/**
 * 退款申请时间：服务器给出日期对象，如 {"time":毫秒数}
 */
public class LinkageServiceRefundApplyTime extends Date {
	private static final long serialVersionUID = 1L;
}
