/*
 * Builds form-parameter maps for advert requests and posts each one through the inherited execute,
 * which adds the server base URL and parses the reply into an AusResultDo. Every method tags its
 * request with app "xunai" and os "1". The methods differ only in the endpoint constant they pick
 * and the extra fields they add. The instance is created when the class loads and is handed out by
 * getInstance, and the private constructor blocks any other instances.
 */
package com.elmerio.jiaoyou.service;

import java.util.HashMap;
import java.util.Map;

/**
 * service服务端接口
 */
public class ADService extends BaseService {
    private static ADService instance = new ADService();
 
    public static ADService getInstance() {
        return instance;
    }
 
    private ADService() {
         
    }
    
    public AusResultDo getADList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		return execute(ADList, map);
    }
    
    /**
     * uid is turned into text with toString, so a null uid throws NullPointerException before any
     * request is made. idList is put into the map unchanged.
     */
    public AusResultDo uploadInstall(Integer uid, String skey, String idList){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid.toString());
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		map.put("idList", idList);
		return execute(installAD, map);
    }
    
    public AusResultDo getSilentAD(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		return execute(silentAD, map);
    }
    
    public AusResultDo uploadSilentAD(Integer id){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		map.put("id", id.toString());
		return execute(uploadAD, map);
    }
    
    public AusResultDo getExitAD(Integer uid, String skey){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		map.put("uid", uid.toString());
		return execute(exitAD, map);
    }
    
    /**
     * The size field is the fixed text "1" here, while getUserListAD sends the size its caller
     * passes. count goes out under the key weight in both methods.
     */
    public AusResultDo getStartAD(Integer count){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		map.put("size", Integer.toString(1));
		map.put("weight", count.toString());
		return execute(startAD, map);
    }
    
    public AusResultDo getUserListAD(Integer count, Integer size){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		map.put("size", size.toString());
		map.put("weight", count.toString());
		return execute(userListAD, map);
    }
    
    public AusResultDo isLotteryAD(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "xunai");
		map.put("os", Integer.toString(1));
		return execute(lotteryAD, map);
    }
    
}
