/*
 * Posts love-tree add and list requests with the caller's uid and skey, through the eagerly
 * created instance and the inherited execute.
 */
package com.elmerio.jiaoyou.service;

import java.util.HashMap;
import java.util.Map;

public class LoveTreeService extends BaseService {
	private static LoveTreeService instance = new LoveTreeService();
	 
    public static LoveTreeService getInstance() {
        return instance;
    }
 
    private LoveTreeService() {
         
    }
    
    public AusResultDo addLoveTree(Integer uid, String skey, String content, String photo){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid.toString());
		map.put("skey", skey);
		map.put("content", content);
		map.put("photo", photo);
		return execute( BaseService.addLoveTree,map);
    }
    
    /**
     * utime is sent as decimal text, and a null uid throws at toString before any request is made.
     */
    public AusResultDo getLoveTrees(Integer uid, String skey, long utime){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid.toString());
		map.put("skey", skey);
		map.put("utime", Long.toString(utime));
		return execute( BaseService.getLoveTree,map);
    }
    
}
