/*
 * Chooses an automatic reply list for an rcode by a weighted random pick among the registered
 * strategies, with each strategy's getThreshold as its weight. It retries when the picked strategy
 * does not accept the rcode.
 */
package com.elmerio.jiaoyou.manager;

import com.elmerio.jiaoyou.manager.impl.InfoCompleteStrategy;
import com.elmerio.jiaoyou.manager.impl.LackFaceStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReplayStrategyManager {
	private static final ReplayStrategyManager INSTANCE =new ReplayStrategyManager();
	/**
	 * Sum of all weights, 9 + 13 = 22 with the two registered strategies; nextInt needs it to be
	 * positive.
	 */
	private int thresholds = 0;
	Random random = new Random();
	final int maxRetry = 10;
	private List<AReplayStrategy> strategies;
	
	private ReplayStrategyManager(){
		strategies = new ArrayList<AReplayStrategy>();
		strategies.add(new InfoCompleteStrategy());
		strategies.add(new LackFaceStrategy());
		
		for(AReplayStrategy strategy:strategies){
			thresholds+=strategy.getThreshold();
		}
	}
	
	public static ReplayStrategyManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 根据rcode获取回复方案
	 * @param fuid
	 * @param tuid
	 * @return
	 */
	public List<String> getStrategies(int fuid,int tuid,int rcode){
		if(rcode==0){
			return null;
		}
		for(int i=0;i<maxRetry;i++){
			// Example: r = 12 minus 9 leaves 3, and minus 13 gives -10, so LackFaceStrategy is
			// picked; any r below 9 picks InfoCompleteStrategy.
			int strategiesThreshold = random.nextInt(thresholds);
			for(AReplayStrategy strategy:strategies){
				strategiesThreshold -= strategy.getThreshold();
				if(strategiesThreshold<0){
					if(strategy.accept(rcode)){
						return strategy.getReplayStrategyTask(fuid, tuid);
					}else{
						// A refused pick ends this try, and after maxRetry tries null is returned,
						// so rcode 1 fails with a chance of (9/22)^10.
						break;
					}
				}
			}
		}
		return null;
	}
	
	public static void main(String[] args){
		ReplayStrategyManager.getInstance().getStrategies(492323,539201,0);
		ReplayStrategyManager.getInstance().getStrategies(492323,539201,1);
		ReplayStrategyManager.getInstance().getStrategies(492323,539201,2);
		ReplayStrategyManager.getInstance().getStrategies(492323,539201,3);
	}
}
