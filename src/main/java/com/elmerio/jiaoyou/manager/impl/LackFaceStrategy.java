/*
 * Supplies thirteen reply rows about a missing avatar, chosen when rcode has bit value 1 set, as
 * in rcode 1 or 3.
 */
package com.elmerio.jiaoyou.manager.impl;

import com.elmerio.jiaoyou.manager.AReplayStrategy;

public class LackFaceStrategy extends AReplayStrategy {
	public LackFaceStrategy() {
		super(replays);
	}

	static String[][] replays = new String[][]{
		{"你怎么不上传头像啊？","只想和带头像的聊~"},
		{"长得丑才不传头像吗？","传个呗，不嫌弃你哦"},
		{"我是颜控，所以传个最好的头像和我聊吧~"},
		{"认真的么？认真就传个头像呗"},
		{"你不是真心交友的吧？连个基本头像都没"},
		{"没头像，没诚意！"},
		{"我看你没头像","没头像没兴致聊下去啊！"},
		{"我不喜欢和没头像的聊啊~上传个吧！"},
		{"传个头像呗，这样看着怪怪的~"},
		{"交友迟早得看见样子，建议上传个头像"},
		{"你是刚来的吗？所以没头像？","友情建议，没多少人会愿意和没头像的聊的"},
		{"没头像感觉不可靠啊"},
		{"传个头像我看看啊"},
	};
	@Override
	public int getThreshold() {
		return replays.length;
	}
	
	@Override
	public boolean accept(int rcode) {
		return (rcode&1)>0;
	}

}
