/*
 * Holds one shared value, 5000, for simulated refresh length.
 */
package com.elmerio.jiaoyou;

public class Constants {
	public static final int SIMULATED_REFRESH_LENGTH = 5000;

}
