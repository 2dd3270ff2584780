/*
 * Keeps one partner criteria record per uid as whole json in user_want, overwritten on each write.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;

import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.util.JsonUtil;

/**
 * 用户的择偶条件，每个 uid 一条
 */
public class UserWantDao extends BaseDao {

	public UserWantDao(Context context) {
		super(context);
	}

	public void addUserWant(UserWantDo want) {
		ContentValues values = new ContentValues();
		values.put("uid", want.getUid());
		values.put("json", JsonUtil.Object2Json(want));
		// replace on the uid primary key swaps the old row for the new one instead of failing on a
		// duplicate.
		getDb().replace("user_want", null, values);
	}

	/** 服务端下发的完整记录，整条覆盖 */
	public void updateUserWant(UserWantDo want) {
		// Same as addUserWant, so fields missing from want are not kept from the old record.
		addUserWant(want);
	}

	public UserWantDo getUserWant(Integer uid) {
		String json = queryJson("SELECT json FROM user_want WHERE uid = ?", new String[] { String.valueOf(uid) });
		return JsonUtil.Json2T(json, UserWantDo.class);
	}

	public void clear() {
		getDb().delete("user_want", null, null);
	}
}
