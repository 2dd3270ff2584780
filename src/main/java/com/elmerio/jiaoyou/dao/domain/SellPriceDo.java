/*
 * Plain data holder for one priced sale item: an id, the sell item it belongs to, a title, a
 * price, a time value and a coin count, read and written through getters and setters with no
 * checks.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 商品价格，price 单位分 **/
public class SellPriceDo {

	private int id;
	private int sellId;
	private String title;
	/**
	 * A primitive int, so an unset price reads as 0 rather than null.
	 */
	private int price;
	private long time;
	private int coin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
