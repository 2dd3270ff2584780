/*
 * Wraps common requests. File uploads go through executeWithFile. Update and device checks go
 * through execute. Advert exposure and download records are posted to the absolute advert-server
 * URLs through the three-argument execute, which returns NewAdResultDao. The String-path overloads
 * wrap the path in a File and send its name as fileName alongside the file.
 */
package com.elmerio.jiaoyou.service;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ComService extends BaseService{
	private static ComService instance;
	
	public static ComService getInstance(){
		if(instance == null){
			instance = new ComService();
		}
		return instance;
	}
	
	private ComService(){
		
	}
	
	public AusResultDo updateBinaryFile(String path){
		return updateBinaryFile(new File(path));
	}
	
	public AusResultDo updateBinaryFile(File file){
		Map<String, String> map = new HashMap<String, String>();
		map.put("fileName", file.getName());
		return executeWithFile(BaseService.uploadBinary, map, file);
	}
	
	/**
	 * This overload is private, so outside callers reach it only through the String-path version
	 * below.
	 */
	private AusResultDo uploadPic(File file){
		Map<String, String> map = new HashMap<>();
		map.put("fileName", file.getName());
		return executeWithFile(BaseService.uploadPic, map, file);
	}
	
	public AusResultDo uploadPic(String path){
		return uploadPic(new File(path));
	}
	
	/**
	 * code is sent as decimal text (42 becomes "42") together with a fixed pack value.
	 */
	public AusResultDo checkUpdate(int code){
		Map<String, String> map = new HashMap<>();
		map.put("code", "" + code);
		map.put("pack", "本地陌约");
		return execute(BaseService.checkUpdate, map);
	}
	
	public AusResultDo checkMobile(String imei,String device,String androidId,String model){
		Map<String, String> map = new HashMap<>();
		map.put("imei", imei);
		map.put("device", device);
		map.put("androidId",androidId);
		map.put("model",model);
		return execute(BaseService.checkMobile, map);
	}
	
	/**
	 * The advert id is sent under the key advertSet here, but under advertId in downloadRecord.
	 */
	public NewAdResultDao sendRecord(String udid, String adId) {
		Map<String, String> map = new HashMap<>();
		map.put("os", Integer.toString(1));
		map.put("deviceId", udid);
		map.put("advertSet", adId);
		return execute(BaseService.newExposeRecord, map, true);
	}
	
	/**
	 * Adds a fixed appId of 3 and the channel to the fields that sendRecord sends.
	 */
	public NewAdResultDao downloadRecord(String udid, String adId) {
		Map<String, String> map = new HashMap<>();
		map.put("os", Integer.toString(1));
		map.put("appId", Integer.toString(3));
		map.put("channel", F.CHANNEL_ID);
		map.put("deviceId", udid);
		map.put("advertId", adId);
		return execute(BaseService.getCoupon, map, true);
	}
	
	/**
	 * F.user must be set before the call. uid is joined by string concatenation, so a null uid is
	 * sent as the text "null" instead of throwing.
	 */
	public AusResultDo bindCoupon(String code){
		Map<String, String> map = new HashMap<>();
		map.put("os", Integer.toString(1));
		map.put("code", code);
		map.put("skey", F.user.getSkey());
		map.put("uid", "" + F.user.getUid());
		return execute(BaseService.bindCoupon, map);
	}
}
