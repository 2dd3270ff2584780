/*
 * Holds a four-way answer option, each with a numeric key and a text label. getMsex maps a stored
 * key to its constant, and getSelectors offers the three real answers without DEFAULT.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum MsexEnum implements ISelector {
	DEFAULT(0, "不想填写"), A(1, "能"), B(2, "不能"), C(3, "看情况");

	public Integer key;
	public String value;

	private MsexEnum(Integer key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Falls back to DEFAULT for a null or unknown key, so the result is never null.
	 */
	public static MsexEnum getMsex(Integer key) {
		if (key != null) {
			MsexEnum[] edus = MsexEnum.values();
			for (MsexEnum me : edus) {
				if (me.key.equals(key)) {
					return me;
				}
			}
			return DEFAULT;
		} else {
			return DEFAULT;
		}
	}

	/**
	 * Ignores this constant and tests only the passed key.
	 */
	public boolean isUndefine(Integer key) {
		return key == null || key == 0;
	}

	@Override
	public List<SelectorDo> getSelectors() {
		List<SelectorDo> selectors = new ArrayList<SelectorDo>();
		MsexEnum[] edus = MsexEnum.values();
		for (MsexEnum edu : edus) {
			if (edu != DEFAULT) {
				selectors.add(new SelectorDo(edu.key, edu.value));
			}
		}
		return selectors;
	}
}
