/*
 * Callback that receives the ids of the chosen items.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import java.util.List;

public interface IChoseItem {
	void chose(List<Integer> ids);
}
