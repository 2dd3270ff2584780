/*
 * Defines a fixed set of options, each a numeric key with a text label. getItem turns a stored key
 * back into its constant, and getSelectors returns all options but DEFAULT as key and label pairs
 * for selection.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.List;

public enum LikeMaleEnum implements ISelector {
	DEFAULT(0, "不想填写"), A(1, "温柔体贴"), B(2, "落落大方"), C(3, "稳重内敛"), D(4, "外表帅气"), E(5, "活泼开朗"), F(6, "幽默风趣"),G(7, "性格可爱"), H(8, "成熟魅力"), I(9, "运动阳光"), J(10, "诚实可靠");

	public Integer key;
	public String value;

	private LikeMaleEnum(Integer key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * A null key or one matching no constant yields DEFAULT rather than null, so results can be
	 * dereferenced directly.
	 */
	public static LikeMaleEnum getItem(Integer key) {
		if (key != null) {
			LikeMaleEnum[] edus = LikeMaleEnum.values();
			for (LikeMaleEnum lme : edus) {
				if (lme.key.equals(key)) {
					return lme;
				}
			}
			return DEFAULT;
		} else {
			return DEFAULT;
		}
	}

	/**
	 * Checks only the argument; null and 0 both count as not filled in.
	 */
	public boolean isUndefine(Integer key) {
		return key == null || key == 0;
	}

	@Override
	public List<SelectorDo> getSelectors() {
		List<SelectorDo> selectors = new ArrayList<SelectorDo>();
		LikeMaleEnum[] edus = LikeMaleEnum.values();
		for (LikeMaleEnum edu : edus) {
			if (edu != DEFAULT) {
				selectors.add(new SelectorDo(edu.key, edu.value));
			}
		}
		return selectors;
	}
}
