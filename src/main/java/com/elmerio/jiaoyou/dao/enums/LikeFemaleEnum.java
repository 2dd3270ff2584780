/*
 * Defines a fixed set of options, each a numeric key with a text label. getItem maps a stored key
 * back to its constant, and getSelectors lists every option except DEFAULT as key and label pairs
 * for a picker.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum LikeFemaleEnum implements ISelector {
	DEFAULT(0, "不想填写"), A(1, "成熟魅力"), B(2, "落落大方"), C(3, "眉清目秀"), D(4, "性感妩媚"), E(5, "善解人意"), F(6, "雍容华贵"),G(7, "活泼开朗"), H(8, "娇小可爱"), I(9, "温柔体贴"), J(10, "御姐风范");

	public Integer key;
	public String value;

	private LikeFemaleEnum(Integer key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Unlike InterestEnum.getInterest, a null or unknown key falls back to DEFAULT, so callers
	 * never receive null.
	 */
	public static LikeFemaleEnum getItem(Integer key) {
		if (key != null) {
			LikeFemaleEnum[] edus = LikeFemaleEnum.values();
			for (LikeFemaleEnum lfe : edus) {
				if (lfe.key.equals(key)) {
					return lfe;
				}
			}
			return DEFAULT;
		} else {
			return DEFAULT;
		}
	}

	/**
	 * Reads only its argument, not this constant; key 0 is the DEFAULT key.
	 */
	public boolean isUndefine(Integer key) {
		return key == null || key == 0;
	}

	@Override
	public List<SelectorDo> getSelectors() {
		List<SelectorDo> selectors = new ArrayList<SelectorDo>();
		LikeFemaleEnum[] edus = LikeFemaleEnum.values();
		for (LikeFemaleEnum edu : edus) {
			if (edu != DEFAULT) {
				selectors.add(new SelectorDo(edu.key, edu.value));
			}
		}
		return selectors;
	}
}
