/*
 * Declares one callback that hands an implementer an untyped message object.
 */
package com.elmerio.jiaoyou.activity;

public interface IBroadCast {
	void receiveMessage(Object msg);
}
