/*
 * Caches love tree list replies in love_tree_cache, one raw json string per request time, and
 * parses them back into LoveTreeDo lists on read.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;

import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

/**
 * 爱情树列表缓存：以请求用的 time 为键存服务端返回的 json
 */
public class LoveTreeDao extends BaseDao {

	public LoveTreeDao(Context context) {
		super(context);
	}

	public void addLoveTreeCache(String json, long time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("json", json);
		// replace overwrites an earlier cache row that has the same time key.
		getDb().replace("love_tree_cache", null, values);
	}

	/** 没有缓存返回 null */
	public List<LoveTreeDo> getLoveTreeCache(long time) {
		String json = queryJson("SELECT json FROM love_tree_cache WHERE time = ?", new String[] { String.valueOf(time) });
		return JsonUtil.Json2List(json, LoveTreeDo.class);
	}
}
