/*
 * Search filters for finding users: sex, an age range, a height range, income, province and city.
 * Boxed types let each filter stay null when it is not set.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 搜索条件，locate 为省份 **/
public class SearchDo {

	/**
	 * Byte limits the stored values to -128..127.
	 */
	private Byte sex;
	private Byte minAge;
	private Byte maxAge;
	private Integer minHeight;
	private Integer maxHeight;
	private Byte income;
	private Integer locate;
	private Integer city;

	public Byte getSex() {
		return sex;
	}

	public void setSex(Byte sex) {
		this.sex = sex;
	}

	public Byte getMinAge() {
		return minAge;
	}

	public void setMinAge(Byte minAge) {
		this.minAge = minAge;
	}

	public Byte getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(Byte maxAge) {
		this.maxAge = maxAge;
	}

	public Integer getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(Integer minHeight) {
		this.minHeight = minHeight;
	}

	public Integer getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(Integer maxHeight) {
		this.maxHeight = maxHeight;
	}

	public Byte getIncome() {
		return income;
	}

	public void setIncome(Byte income) {
		this.income = income;
	}

	public Integer getLocate() {
		return locate;
	}

	public void setLocate(Integer locate) {
		this.locate = locate;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}
}
