/*
 * Caches recommended user pages in recommend_cache, one raw json string per page number, and
 * parses them back into UserDo lists on read.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;

import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

/**
 * 推荐用户列表缓存：按页码存服务端返回的 json
 */
public class RecommendDao extends BaseDao {

	public RecommendDao(Context context) {
		super(context);
	}

	public void addRecommendCache(String json, int pg) {
		ContentValues values = new ContentValues();
		values.put("pg", pg);
		values.put("json", json);
		// replace overwrites the cached json for a page that was stored before.
		getDb().replace("recommend_cache", null, values);
	}

	/** 没有缓存返回 null */
	public List<UserDo> getRecommendCache(int pg) {
		String json = queryJson("SELECT json FROM recommend_cache WHERE pg = ?", new String[] { String.valueOf(pg) });
		return JsonUtil.Json2List(json, UserDo.class);
	}

	public void clearRecommendCache() {
		// Drops every page, so the next read of any page finds no cache.
		getDb().delete("recommend_cache", null, null);
	}
}
