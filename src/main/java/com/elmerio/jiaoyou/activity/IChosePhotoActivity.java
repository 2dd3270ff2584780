/*
 * Declares two callbacks, one for taking a photo and one for picking a local photo.
 */
package com.elmerio.jiaoyou.activity;

public interface IChosePhotoActivity {

	public void onTakePhoto();
	public void onLocalPhoto();
}
