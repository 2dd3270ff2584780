/*
 * Names the payment methods; PayTypeEnum links two of them to display entries.
 */
package com.elmerio.jiaoyou.dao.enums;

public enum PayType
{
	CREDIT, DEBIT, ALIPAY, JPAY, NONBANK, WECHAT;
}
