/*
 * Bundles a list of SellPriceDo entries with a ctime value; the list reference is stored and
 * returned as given and may be null.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.util.List;

/** 价格表 **/
public class SellWrap {

	private long ctime;
	private List<SellPriceDo> sells;

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public List<SellPriceDo> getSells() {
		return sells;
	}

	public void setSells(List<SellPriceDo> sells) {
		this.sells = sells;
	}
}
