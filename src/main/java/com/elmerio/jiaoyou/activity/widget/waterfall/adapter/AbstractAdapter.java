/*
 * Abstract list adapter that keeps its items in one list and leaves view building to a ViewCreator
 * and the inflater, which it holds for subclasses. The mutators replace, append, swap or remove
 * items and then call notifyDataSetChanged so attached list views redraw, and a null list counts
 * as empty.
 */
package com.elmerio.jiaoyou.activity.widget.waterfall.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an abstract waterfall adapter to manage the construction of different Views.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected ViewCreator<T> mCreator;
	protected List<T> mDataCache;
	protected LayoutInflater mInflater;

	public AbstractAdapter(LayoutInflater inflater, ViewCreator<T> creator) {
		this.mInflater = inflater;
		this.mCreator = creator;
	}

	/**
	 * Drops the current list and adopts the given list object as-is, so later add calls change the
	 * caller's list.
	 */
	public void update(List<T> data) {
		clear();
		mDataCache = data;
		notifyDataSetChanged();
	}

	public void clear() {
		if (mDataCache != null) {
			mDataCache = null;
		}
	}

	public void add(List<T> set) {
		if (mDataCache == null) {
			mDataCache = new ArrayList<T>();
		}
		mDataCache.addAll(set);
		notifyDataSetChanged();
	}

	public void add(T t) {
		if (mDataCache == null) {
			mDataCache = new ArrayList<T>();
		}
		mDataCache.add(t);
		notifyDataSetChanged();
	}

	/**
	 * Orders the two indexes so that to is the smaller one, then swaps the items; for example
	 * exchange(5, 2) swaps items 2 and 5.
	 */
	public void exchange(int to, int from) {
		if (to > from) {
			int tmp = from;
			from = to;
			to = tmp;
		}
		T start = getItem(to);
		T end = getItem(from);
		mDataCache.set(to, end);
		mDataCache.set(from, start);
		notifyDataSetChanged();
	}

	public void remove(int positon) {
		if (mDataCache != null) {
			mDataCache.remove(positon);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mDataCache == null ? 0 : mDataCache.size();
	}

	@Override
	public T getItem(int position) {
		return mDataCache == null ? null : mDataCache.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
