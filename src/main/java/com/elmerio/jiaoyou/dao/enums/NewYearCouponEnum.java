/*
 * Three discount coupons, each with an id, a label and a fraction in off. getNewYearCoupon returns
 * the constant whose id matches, or null for a null or unknown id.
 */
package com.elmerio.jiaoyou.dao.enums;

public enum NewYearCouponEnum {

	OFF50(1, "50%折扣", 0.5), OFF30(2, "30%折扣", 0.3), OFF10(3, "10%折扣", 0.1);
	public Integer id;
	public String tip;
	/**
	 * Fraction between 0 and 1; OFF50 holds 0.5.
	 */
	public double off;

	private NewYearCouponEnum(Integer id, String tip, double off) {
		this.id = id;
		this.tip = tip;
		this.off = off;
	}

	public NewYearCouponEnum getNewYearCoupon(Integer id) {
		if (id != null) {
			NewYearCouponEnum[] edus = NewYearCouponEnum.values();
			for (NewYearCouponEnum nyce : edus) {
				if (nyce.id.equals(id)) {
					return nyce;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public boolean isUndefine(Integer key) {
		return key == null || key == 0;
	}
}
