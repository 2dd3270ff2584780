package com.elmerio.jiaoyou.activity.widget.waterfall.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 *
 * @param <E>
 *            the type of T for the update
 */
public interface ViewCreator<E> {

	/**
	 *
	 * @param inflater
	 *            the LayoutInflater from the Context
	 * @param type
	 *            the index of the item type
	 * @param obj
	 *            the data cache's object to bind the ItemView
	 * @return The inflated ItemView
	 */
	public abstract View createView(LayoutInflater inflater, int type, E obj);

	/**
	 *
	 * @param view
	 *            non-null, recycled view may be
	 * @param obj
	 *            non-null data cache's object to bind the view
	 */
	public abstract void updateView(View view, int height, E obj);

	public abstract void releaseView(View view, E obj);
}
