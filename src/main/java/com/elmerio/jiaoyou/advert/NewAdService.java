/*
 * Fetches ad configuration and coupon results from the ad server over HTTP GET and turns the JSON
 * replies into NewAdResultDao objects. Both public requests build a parameter map, which get
 * encodes as a UTF-8 query string appended to the URL. executeGetUri then parses the body, and a
 * blank body or a failed parse becomes a result with ok false and a network error tip, so callers
 * never receive null. The instance is a lazily created singleton.
 */
package com.elmerio.jiaoyou.advert;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NewAdService {

	private static final String DEFAULT_CHARSET = "UTF-8";

	private static NewAdService instance;

	/**
	 * The base server URL comes from the jiaoyou.server system property, with a fixed fallback;
	 * this constant adds the config path.
	 */
	protected static final String newADList = System.getProperty("jiaoyou.server", "http://ads.example") + "/api/advert/config";

	private static final String SERVER_URL = System.getProperty("jiaoyou.server", "http://ads.example");

	public static NewAdService getInstance() {
		if (instance == null) {
			instance = new NewAdService();
		}
		return instance;
	}

	public NewAdResultDao getAdvert(String udid, String packName) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("os", Integer.toString(1));
		paramsMap.put("appId", Integer.toString(3));
		paramsMap.put("deviceId", udid);
		paramsMap.put("packName", packName);
		paramsMap.put("channel", F.CHANNEL_ID);
		return executeGetUri(newADList, paramsMap);
	}

	public NewAdResultDao checkCoupon(String couponUrl) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("appId", Integer.toString(3));
		// Surrounding whitespace is trimmed from the coupon URL before it is requested.
		return executeGetUri(couponUrl.trim(), paramsMap);
	}

	protected NewAdResultDao executeGetUri(String uriStr, Map<String, String> arg) {
		String jsonString = NewAdService.get(uriStr, arg);
		NewAdResultDao result = null;
		if (StringUtil.isBlank(jsonString)) {
			result = new NewAdResultDao();
			result.setOk(false);
			result.setTips("网络异常");
		} else {
			result = JsonUtil.Json2T(jsonString, NewAdResultDao.class);
			if (result == null) {
				result = new NewAdResultDao();
				result.setOk(false);
				result.setTips("网络异常");
			}
		}
		return result;
	}

	/**
	 * Returns the response body decoded as UTF-8 only for status 200; a blank URL, any other
	 * status, a missing entity or any exception gives null.
	 */
	public static String get(String url, Map<String, String> params) {
		String res = null;
		if (!StringUtil.isBlank(url)) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				if (params != null && !params.isEmpty()) {
					List<NameValuePair> list = new ArrayList<NameValuePair>(params.size());
					Iterator<String> it = params.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						list.add(new BasicNameValuePair(key, params.get(key).toString()));
					}

					// Joins with & when the URL already has a query and otherwise starts one with
					// ?; for example url a?x=1 with appId 3 becomes a?x=1&appId=3.
					if (url.contains("?")) {
						url = url + "&" + EntityUtils.toString(new UrlEncodedFormEntity(list, DEFAULT_CHARSET));
					} else {
						url = url + "?" + EntityUtils.toString(new UrlEncodedFormEntity(list, DEFAULT_CHARSET));
					}
				}
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					res = httpEntity == null ? null : EntityUtils.toString(httpEntity, DEFAULT_CHARSET);
				}
			} catch (Exception e) {
			}
		}
		return res;
	}
}
