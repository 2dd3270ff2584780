/*
 * Loads the province, city and county table once from an asset of SQL insert lines, then answers
 * lookups by code or by parent code. getLocations returns nothing until initData has run, and both
 * lookups go through query, which maps each row to a Location.
 */
package com.elmerio.jiaoyou.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmerio.jiaoyou.F;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县。数据来自 assets 里的 F.LOCATIN_DB_SQL，每行一条
 * INSERT INTO location VALUES(code,'name',parent);
 * 编码按 GB/T 2260 的样式：省 110000，市 110100，区县 110101（市编码加序号），parent 为上一级编码（省为 0）。
 */
public class LocationDao extends BaseDao {

	/**
	 * A read-only row; its fields are set only inside this class, by query and getLocation.
	 */
	public static class Location {
		private int code;
		private String name;

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	public LocationDao(Context context) {
		super(context);
	}

	/** 首次运行时导入地区数据，已导入则跳过（StartActivity 每次 onResume 都会在新线程里调用） */
	public synchronized void initData(Context context) {
		SQLiteDatabase db = getDb();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM location", null);
		try {
			// Any existing row counts as a finished import, which holds because the import below
			// commits all lines or none.
			if (c.moveToFirst() && c.getInt(0) > 0)
				return;
		} finally {
			c.close();
		}
		// One transaction turns the many inserts into a single commit and lets a failure roll back
		// the whole import.
		db.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(F.LOCATIN_DB_SQL), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines, a trailing one included, are skipped so execSQL never receives
					// empty text.
					if (line.trim().length() > 0)
						db.execSQL(line);
				}
			} finally {
				reader.close();
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			// On a read error setTransactionSuccessful is skipped, so endTransaction rolls back
			// and the table stays empty for the next call to retry.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** 编码对应的地区；为空或不存在时返回名称为空串的对象 */
	public Location getLocation(Integer code) {
		List<Location> list = query("SELECT code, name FROM location WHERE code = ?", String.valueOf(code));
		if (list.isEmpty()) {
			// code stays 0 in this placeholder.
			Location none = new Location();
			none.name = "";
			return none;
		}
		return list.get(0);
	}

	/** 下一级地区：parent 为 0 时是全部省份，为省编码时是其下的市，为市编码时是其下的区县 */
	public List<Location> getLocations(int parent) {
		// Ordered by code, so a parent's children come back in ascending code order.
		return query("SELECT code, name FROM location WHERE parent = ? ORDER BY code", String.valueOf(parent));
	}

	private List<Location> query(String sql, String arg) {
		List<Location> list = new ArrayList<Location>();
		Cursor c = getDb().rawQuery(sql, new String[] { arg });
		try {
			while (c.moveToNext()) {
				Location location = new Location();
				location.code = c.getInt(0);
				location.name = c.getString(1);
				list.add(location);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
