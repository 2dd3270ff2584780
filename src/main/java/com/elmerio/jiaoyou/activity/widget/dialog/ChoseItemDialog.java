/*
 * Builds a standard AlertDialog from the selector's items, using each item's value as its label
 * and its key as its result. Items whose key is in the selected list start out checked. Single
 * mode reports one key as soon as a row is tapped. Multi mode records ticks in an array and
 * reports every ticked key when 确定 is pressed.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从 ISelector 的选项中单选或多选，结果（选项的 key）交给 IChoseItem。
 * 单选点中即返回；多选按“确定”返回。
 */
public class ChoseItemDialog {

	private Activity activity;
	private boolean multi;
	private String title;
	private ISelector selector;
	/**
	 * Keys already chosen; null means none.
	 */
	private List<Integer> selected;
	private IChoseItem choseItem;
	/** 没有已选项时列表滚动到的位置，-1 为不滚动 */
	private int defaultPosition;

	public ChoseItemDialog(Activity activity, boolean multi, String title, ISelector selector, List<Integer> selected,
			IChoseItem choseItem) {
		this(activity, multi, title, selector, selected, choseItem, -1);
	}

	public ChoseItemDialog(Activity activity, boolean multi, String title, ISelector selector, List<Integer> selected,
			IChoseItem choseItem, int defaultPosition) {
		this.activity = activity;
		this.multi = multi;
		this.title = title;
		this.selector = selector;
		this.selected = selected;
		this.choseItem = choseItem;
		this.defaultPosition = defaultPosition;
	}

	public void showTips() {
		final List<SelectorDo> items = selector.getSelectors();
		String[] names = new String[items.size()];
		final boolean[] checked = new boolean[items.size()];
		// Index of the first preselected item, or -1 if there is none. It becomes the checked row
		// in single mode, and it suppresses the default scroll.
		int checkedPosition = -1;
		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i).getValue();
			// Example: selected [2, 5] with item keys [1, 2, 5] gives checked {false, true, true}
			// and checkedPosition 1.
			checked[i] = selected != null && selected.contains(items.get(i).getKey());
			if (checked[i] && checkedPosition < 0) {
				checkedPosition = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
		if (multi) {
			builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// The array tracks each tick, so 确定 reads the final state and returns keys in
					// item order. 取消 has no listener, so it only closes the dialog and nothing is
					// reported.
					checked[which] = isChecked;
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<Integer> keys = new ArrayList<Integer>();
					for (int i = 0; i < checked.length; i++) {
						if (checked[i]) {
							keys.add(items.get(i).getKey());
						}
					}
					choseItem.chose(keys);
				}
			}).setNegativeButton("取消", null);
		} else {
			builder.setSingleChoiceItems(names, checkedPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In single mode only a tap reports a key; backing out reports nothing.
					dialog.dismiss();
					choseItem.chose(Collections.singletonList(items.get(which).getKey()));
				}
			});
		}
		AlertDialog dialog = builder.show();
		// getListView is read from the shown dialog. The scroll applies only when nothing is
		// preselected and the position falls inside the item list.
		if (checkedPosition < 0 && defaultPosition >= 0 && defaultPosition < items.size()) {
			dialog.getListView().setSelection(defaultPosition);
		}
	}
}
