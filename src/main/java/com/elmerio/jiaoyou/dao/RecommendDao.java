package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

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
		getDb().replace("recommend_cache", null, values);
	}

	/** 没有缓存返回 null */
	public List<UserDo> getRecommendCache(int pg) {
		Cursor c = getDb().rawQuery("SELECT json FROM recommend_cache WHERE pg = ?", new String[] { String.valueOf(pg) });
		try {
			return c.moveToFirst() ? JsonUtil.Json2List(c.getString(0), UserDo.class) : null;
		} finally {
			c.close();
		}
	}

	public void clearRecommendCache() {
		getDb().delete("recommend_cache", null, null);
	}
}
