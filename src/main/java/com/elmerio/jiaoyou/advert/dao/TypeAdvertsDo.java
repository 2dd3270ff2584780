/*
 * Groups the ads for one position type: type holds the AdvertEnum value and adverts holds the ads
 * placed there.
 */
package com.elmerio.jiaoyou.advert.dao;

import java.io.Serializable;
import java.util.List;

/** 按位置类型（AdvertEnum）分组的广告 **/
public class TypeAdvertsDo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private List<AdvertsDo> adverts;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<AdvertsDo> getAdverts() {
		return adverts;
	}

	public void setAdverts(List<AdvertsDo> adverts) {
		this.adverts = adverts;
	}
}
