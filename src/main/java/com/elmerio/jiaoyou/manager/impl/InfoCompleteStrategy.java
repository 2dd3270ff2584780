/*
 * Supplies nine reply rows about a sparse profile, chosen when rcode has bit value 2 set, as in
 * rcode 2 or 3.
 */
package com.elmerio.jiaoyou.manager.impl;

import com.elmerio.jiaoyou.manager.AReplayStrategy;

public class InfoCompleteStrategy extends AReplayStrategy {
	public InfoCompleteStrategy() {
		super(replays);
	}

	/**
	 * Static, so it is filled at class load before the constructor passes it to super.
	 */
	static String[][] replays = new String[][]{
		{"我看你资料不太详细啊","不太可靠啊"},
		{"你的资料有点少，不太真心啊"},
		{"你是认真交友的吗？资料有点少啊...."},
		{"我看你资料不够详细啊，不够诚意哦~"},
		{"资料填多点吧，这样看着比较靠谱"},
		{"你资料挺空的~我没办法了解你啊！"},
		{"真心交友么？","你资料不太完整呢"},
		{"真心建议，资料多点会比较有人跟你聊","本人亲身试验过的~"},
		{"我喜欢资料比较详细的人，比较可靠","你要不要补点？"},
	};
	
	@Override
	public boolean accept(int rcode) {
		return (rcode&2)>0;
	}

}
