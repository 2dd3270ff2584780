/*
 * Data holder for one recommended upgrade offer: the sell item id, a title, a price and a
 * description; setters store values unchanged, and the int fields default to 0.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 升级服务推荐（/pay/jumpSell），price 单位分 **/
public class SellUpdateDo {

	private int sellId;
	private String title;
	private int price;
	private String desc;

	public int getSellId() {
		return sellId;
	}

	public void setSellId(int sellId) {
		this.sellId = sellId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
