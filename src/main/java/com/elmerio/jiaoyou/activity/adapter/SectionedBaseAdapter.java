/*
 * Flattens sections into one list. Each section takes 1 + getCountForSection rows, header first,
 * and locate maps a flat position back to {section, index}. Subclasses supply the counts and
 * views. Headers and items get separate view types, so recycling never hands a header view to an
 * item or the reverse.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections: each section is a header row followed by its item rows.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// Example: sections of 2 and 3 items give (1+2) + (1+3) = 7 rows.
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/**
	 * {section, position in section}; position -1 is the section's header.
	 */
	private int[] locate(int position) {
		int section = 0;
		// Skips whole sections while the position lies past the current section's last item. With
		// counts 2 and 3, locate(4) subtracts 3 and leaves 1 in section 1, so it returns {1, 0}.
		// locate(3) leaves 0, giving {1, -1}, which is that section's header.
		while (position > getCountForSection(section)) {
			position -= 1 + getCountForSection(section);
			section++;
		}
		return new int[] { section, position - 1 };
	}

	@Override
	public Object getItem(int position) {
		int[] p = locate(position);
		// Header rows have no item, so getItem gives null and getItemId gives 0.
		return p[1] < 0 ? null : getItem(p[0], p[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] p = locate(position);
		return p[1] < 0 ? 0 : getItemId(p[0], p[1]);
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns: 0 for headers and 1 for items.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = locate(position);
		if (p[1] < 0) {
			return getSectionHeaderView(p[0], convertView, parent);
		}
		return getItemView(p[0], p[1], convertView, parent);
	}
}
