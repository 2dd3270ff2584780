/*
 * Opens the app's SQLite database through one static SQLiteOpenHelper shared by all BaseDao
 * instances, and creates the tables in onCreate on first open. Each subclass constructor runs this
 * constructor, so getDb can rely on helper being set. queryJson is the shared read for the tables
 * that keep a whole object as json.
 */
package com.elmerio.jiaoyou.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmerio.jiaoyou.F;

/**
 * 本地数据库（F.DB_NAME）。所有 Dao 共用一个 SQLiteOpenHelper，避免多连接同时写库。
 * 用户、心愿、照片、缓存只按 uid/页码等查，整条对象以 json 存；聊天消息按列存。
 */
public class BaseDao {

	/**
	 * onUpgrade is empty, so raising this number alone changes no existing table, and tables added
	 * to TABLES are only created on a fresh install.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Run in this order by onCreate; each index comes after the table it indexes, and IF NOT
	 * EXISTS lets a repeated run pass without error.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS user (uid INTEGER PRIMARY KEY, me INTEGER NOT NULL DEFAULT 0, json TEXT)",
		"CREATE TABLE IF NOT EXISTS user_want (uid INTEGER PRIMARY KEY, json TEXT)",
		"CREATE TABLE IF NOT EXISTS user_photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, json TEXT)",
		"CREATE TABLE IF NOT EXISTS chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, fuid INTEGER,"
				+ " content TEXT, ctime INTEGER, receive INTEGER, state INTEGER, read INTEGER)",
		"CREATE INDEX IF NOT EXISTS chat_fuid ON chat (fuid)",
		"CREATE TABLE IF NOT EXISTS love_tree_cache (time INTEGER PRIMARY KEY, json TEXT)",
		"CREATE TABLE IF NOT EXISTS recommend_cache (pg INTEGER PRIMARY KEY, json TEXT)",
		"CREATE TABLE IF NOT EXISTS location (code INTEGER PRIMARY KEY, name TEXT, parent INTEGER)",
		"CREATE INDEX IF NOT EXISTS location_parent ON location (parent)"
	};

	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	public BaseDao(Context context) {
		Context app = context.getApplicationContext();
		// A class-wide lock, so two threads building Daos at the same moment cannot each create
		// their own helper.
		synchronized (BaseDao.class) {
			// 换了 Application（如测试里）才重建
			if (helper == null || helperContext != app) {
				helperContext = app;
				helper = new SQLiteOpenHelper(app, F.DB_NAME, null, DB_VERSION) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						for (String sql : TABLES) {
							db.execSQL(sql);
						}
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
		}
	}

	/** 建库建表 */
	public void init() {
		// getWritableDatabase opens the file and runs onCreate when the database does not exist
		// yet.
		getDb();
	}

	protected SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	/** 第一行第一列（如整条对象的 json），没有返回 null */
	protected String queryJson(String sql, String[] args) {
		Cursor c = getDb().rawQuery(sql, args);
		try {
			// Only the first row is read, and any further rows are ignored.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
