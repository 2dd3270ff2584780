/*
 * Base for canned reply sets: each subclass supplies rows of message templates, an rcode test
 * through accept and a pick weight through getThreshold. A caller picks one row at random, turns
 * its templates into texts, and can get a randomized send delay from getDelayByText.
 */
package com.elmerio.jiaoyou.manager;

import com.elmerio.jiaoyou.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AReplayStrategy {
	protected static Random random = new Random();
	protected int defaultDelay=30000;//默认最大间隔
	protected int defaultPerWord=1000;//默认平均每个字间隔

	protected String[][] replays;

	public AReplayStrategy(String[][] replays) {
		this.replays = replays;
	}


	/**
	 * 判断该策略是否适用于给定的rcode
	 * @param rcode
	 * @return
	 */
	public abstract boolean accept(int rcode);

	/**
	 * 随机获取一组具体的回复消息
	 * @param fuid
	 * @param tuid
	 * @return
	 */
	public List<String> getReplayStrategyTask(int fuid,int tuid){
		List<String> tasks = new ArrayList<String>();
		// Each row is equally likely, and a row with two strings yields a two-message list in row
		// order.
		String[] replay = replays[random.nextInt(replays.length)];
		for(String tmp:replay){
			tasks.add(getTextContentByTemplate(fuid, tuid, tmp));
		}
		return tasks;
	}

	/**
	 * 根据模板的到真正的文本内容
	 * @param fuid
	 * @param tuid
	 * @param temp
	 * @return
	 */
	public String getTextContentByTemplate(int fuid,int tuid,String temp){
		return temp;
	}

	public int getThreshold(){
		return replays.length;
	}
	
	protected int getTextReplays(){
		return replays.length;
	}
	/**
	 * 根据文本内容计算delay
	 * @param text
	 * @return
	 */
	protected long getDelayByText(String text){
		// A blank text gives a delay from 0 to 29999, while a 5-character text gives 5000 to
		// 34999.
		return StringUtil.isBlank(text)?random.nextInt(defaultDelay):random.nextInt(defaultDelay)+defaultPerWord*text.length();
	}
}
