/*
 * Declares one callback that shows or hides a title from a boolean flag.
 */
package com.elmerio.jiaoyou.activity;

public interface ITitleShowActivity {

	public void showTitle(boolean flag);
}
