/*
 * Wraps the ad API reply: a success flag, a tips message and a Data payload whose typeAdverts list
 * carries the ads grouped by position type. CheckCouponHandler pulls a whole instance out of a
 * Bundle with getSerializable, which is why this class and every nested type implement
 * Serializable.
 */
package com.elmerio.jiaoyou.advert.dao;

import java.io.Serializable;
import java.util.List;

/** 广告接口返回 **/
public class NewAdResultDao implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;
	private String tips;
	private Data data;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Payload of the reply; it must be Serializable too, or serializing the outer object fails on
	 * this field.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * One entry per ad position type, each holding its own list of ads.
		 */
		private List<TypeAdvertsDo> typeAdverts;
		private String url;
		private String code;
		private String desc;
		private String imageUrl;

		public List<TypeAdvertsDo> getTypeAdverts() {
			return typeAdverts;
		}

		public void setTypeAdverts(List<TypeAdvertsDo> typeAdverts) {
			this.typeAdverts = typeAdverts;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
