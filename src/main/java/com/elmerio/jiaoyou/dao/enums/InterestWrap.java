/*
 * Packs a user's interests into a bit mask and back, and turns masks or key lists into display
 * text. interestsToRst sets bit n for each known key n, and the two rst decoders test bits 1
 * through MAX_MOVE and map each set bit back through InterestEnum.getInterest.
 * getInterestDesc(Long) first decodes the mask to keys, then hands them to getInterestDesc(List),
 * which looks up and joins the names.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterestWrap {

	/**
	 * Highest bit the decoders test, equal to the largest key in InterestEnum; a key above it
	 * would be encoded but never read back.
	 */
	private static final int MAX_MOVE = 21;

	public enum InterestEnum implements ISelector {
		DEFAULT(0, "未设置"), A(1, "上网"), B(2, "跳舞"), C(3, "汽车"), D(4, "宠物"), E(5, "摄影"), F(6, "电影"), G(7, "音乐"), H(8,
				"写作"), I(9, "购物"), J(10, "手工"), K(11, "园艺"), L(12, "展览"), M(13, "烹饪"), N(14, "读书"), O(15, "绘画"),
		P(16, "网络"), R(17, "电脑"), S(18, "运动"), T(19, "旅游"), U(20, "游戏"), V(21, "其他");
		public Integer key;

		public String value;

		private InterestEnum(Integer key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Linear scan over the constants; returns null both for a null key and for a key that no
		 * constant holds.
		 */
		public static InterestEnum getInterest(Integer key) {
			if (key != null) {
				InterestEnum[] edus = InterestEnum.values();
				for (InterestEnum ie : edus) {
					if (ie.key.equals(key)) {
						return ie;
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

		@Override
		public List<SelectorDo> getSelectors() {
			List<SelectorDo> selectors = new ArrayList<SelectorDo>();
			InterestEnum[] edus = InterestEnum.values();
			for (InterestEnum edu : edus) {
				if (edu != DEFAULT) {
					selectors.add(new SelectorDo(edu.key, edu.value));
				}
			}
			return selectors;
		}
	}

	// Each interest sets the bit at the position of its key.
	public static Long interestsToRst(List<Integer> interests) {
		if (interests == null || interests.size() == 0) {
			return 0L;
		}
		// The mask is held in a long, but 1 << key is an int shift, so keys must stay below 31.
		// For [1, 3] the result is 2 | 8 = 10, and unknown keys are skipped. Key 0 (DEFAULT) sets
		// bit 0, which neither decoder reads.
		long rst = 0;
		for (Integer i : interests) {
			InterestEnum interest = InterestEnum.getInterest(i);
			if (interest != null) {
				rst = rst | (1 << interest.key);
			}
		}
		return rst;
	}

	public static List<Integer> rstToInteresAsKeys(Long rst) {
		List<Integer> interests;
		if (rst == null || rst == 0) {
			interests = new ArrayList<Integer>();
		} else {
			interests = new ArrayList<Integer>();
			// Starts at bit 1, so a mask with only bit 0 yields an empty list. For 10, bits 1 and
			// 3 are set, giving [1, 3].
			for (int i = 1; i <= MAX_MOVE; i++) {
				if ((rst & (1 << i)) > 1) {
					interests.add(InterestEnum.getInterest(i).key);
				}
			}
		}
		return interests;
	}

	public static List<InterestEnum> rstToInterests(Long rst) {
		List<InterestEnum> interests;
		if (rst == null || rst == 0) {
			// A null or zero mask gives a fixed-size list holding only DEFAULT, whereas
			// rstToInteresAsKeys gives an empty list.
			interests = Arrays.asList(InterestEnum.DEFAULT);
		} else {
			interests = new ArrayList<InterestEnum>();
			for (int i = 1; i <= MAX_MOVE; i++) {
				if ((rst & (1 << i)) > 1) {
					interests.add(InterestEnum.getInterest(i));
				}
			}
		}
		return interests;
	}

	public static String getInterestDesc(Long interest) {
		if (interest == null || interest == 0) {
			return "";
		}
		return getInterestDesc(rstToInteresAsKeys(interest));
	}

	public static String getInterestDesc(List<Integer> keys) {
		if (keys == null || keys.size() == 0) {
			return "";
		}
		// Each known, non-DEFAULT name is followed by a one-character separator, and the final
		// substring drops the trailing one. Returns an empty string when every key was unknown or
		// DEFAULT.
		StringBuilder sb = new StringBuilder();
		for (Integer key : keys) {
			InterestEnum ie = InterestEnum.getInterest(key);
			if (ie != null && ie != InterestEnum.DEFAULT) {
				sb.append(ie.value).append("　");
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		return sb.substring(0, sb.length() - 1);
	}

}
