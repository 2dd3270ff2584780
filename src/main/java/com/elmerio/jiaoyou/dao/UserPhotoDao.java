/*
 * Stores each photo as json in user_photo with an autoincrement _id, so reading by uid ordered by
 * _id returns photos in insert order. delOldAndinsNew replaces one user's album inside a
 * transaction that wraps the insert transaction of addUserPhotos.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户相册，按加入顺序存放
 */
public class UserPhotoDao extends BaseDao {

	public UserPhotoDao(Context context) {
		super(context);
	}

	public void addUserPhotos(List<UserPhotoDo> photos) {
		SQLiteDatabase db = getDb();
		// All inserts commit together; an exception leaves none of them in the table.
		db.beginTransaction();
		try {
			for (UserPhotoDo photo : photos) {
				ContentValues values = new ContentValues();
				values.put("uid", photo.getUid());
				values.put("json", JsonUtil.Object2Json(photo));
				db.insert("user_photo", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 用服务端的相册替换该用户本地的相册 */
	public void delOldAndinsNew(Integer uid, List<UserPhotoDo> photos) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			// The delete and the inserts share the outer transaction, so a failure during the
			// inserts also restores the old album.
			db.delete("user_photo", "uid = ?", new String[] { String.valueOf(uid) });
			// A null list just clears the album and inserts nothing.
			if (photos != null) {
				for (UserPhotoDo photo : photos) {
					// Every photo is stamped with the given uid, replacing any uid it carried, so
					// getUserPhotos finds it.
					photo.setUid(uid);
				}
				// This nested transaction only commits once the outer one is also marked
				// successful.
				addUserPhotos(photos);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 返回 ArrayList（调用方强转） */
	public List<UserPhotoDo> getUserPhotos(Integer uid) {
		List<UserPhotoDo> photos = new ArrayList<UserPhotoDo>();
		Cursor c = getDb().rawQuery("SELECT json FROM user_photo WHERE uid = ? ORDER BY _id",
				new String[] { String.valueOf(uid) });
		try {
			while (c.moveToNext()) {
				photos.add(JsonUtil.Json2T(c.getString(0), UserPhotoDo.class));
			}
		} finally {
			c.close();
		}
		return photos;
	}

	public void clear() {
		getDb().delete("user_photo", null, null);
	}
}
