/*
 * Keeps users in the user table as whole json, with uid as key and a me flag that marks the
 * logged-in user. addUser writes or overwrites a row, getUser and getUserSo read rows back as
 * different types, and updateUser merges partial changes into the stored json.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserSo;
import com.elmerio.jiaoyou.util.JsonUtil;

/**
 * 登录用户（me=1）和聊过天的好友
 */
public class UserDao extends BaseDao {

	public UserDao(Context context) {
		super(context);
	}

	/** 新增或覆盖，返回 uid，失败返回 -1 */
	public int addUser(UserDo user) {
		if (user == null || user.getUid() == null)
			return -1;
		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		// A null isMe counts as not me.
		values.put("me", Boolean.TRUE.equals(user.getIsMe()) ? 1 : 0);
		values.put("json", JsonUtil.Object2Json(user));
		// replace returns the row id, which for an INTEGER PRIMARY KEY equals the uid (1005 for
		// uid 1005), or -1 on failure.
		return (int) getDb().replace("user", null, values);
	}

	/** 本机登录的用户，没有返回 null */
	public UserDo getUser() {
		// LIMIT 1 picks a single row if several are flagged me.
		String json = queryJson("SELECT json FROM user WHERE me = 1 LIMIT 1", null);
		return JsonUtil.Json2T(json, UserDo.class);
	}

	/** 本地已存的用户（昵称、头像），没有返回 null */
	public UserSo getUserSo(Integer uid) {
		String json = queryJson("SELECT json FROM user WHERE uid = ?", new String[] { String.valueOf(uid) });
		return JsonUtil.Json2T(json, UserSo.class);
	}

	/** 只改 update 中非空的属性（按 uid），本地没有该用户时不做事 */
	public void updateUser(UserDo update) {
		String[] args = { String.valueOf(update.getUid()) };
		JSONObject user = JsonUtil.json2JsonObject(queryJson("SELECT json FROM user WHERE uid = ?", args));
		if (user == null)
			return;
		// Object2Json 不输出 null 属性
		user.putAll(JsonUtil.json2JsonObject(JsonUtil.Object2Json(update)));
		// After putAll the update's keys win: stored {nick:a, face:x} merged with {nick:b} gives
		// {nick:b, face:x}.
		ContentValues values = new ContentValues();
		values.put("json", user.toJSONString());
		getDb().update("user", values, "uid = ?", args);
	}

	public void clear() {
		getDb().delete("user", null, null);
	}
}
