/*
 * Posts a user report with the caller's uid and skey through the eagerly created instance.
 */
package com.elmerio.jiaoyou.service;

import java.util.HashMap;
import java.util.Map;

public class ReportService extends BaseService {
	private static ReportService instance = new ReportService();
	 
    public static ReportService getInstance() {
        return instance;
    }
 
    private ReportService() {
         
    }
    
    public AusResultDo addReport(Integer uid, String skey, String content){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid.toString());
		map.put("skey", skey);
		// A fixed bracketed tag and two spaces are put in front of the content before it is sent.
		map.put("content", "【陌陌求爱】  " + content);
		return execute(addReport, map);
    }
    
}
