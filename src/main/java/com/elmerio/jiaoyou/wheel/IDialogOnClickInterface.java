/*
 * Declares the one callback a date dialog uses to hand back the date the user confirmed.
 */
package com.elmerio.jiaoyou.wheel;

/**
 * DateSelectDialog 的确定回调：年、月（1-12）、日，以及当天 0 点的毫秒时间。
 */
public interface IDialogOnClickInterface {

	void onConfirmClick(String year, String month, String day, long millis);
}
