package com.elmerio.jiaoyou.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * fastjson wrapper. The parse methods return null for blank or unparsable text, which callers
 * test for.
 */
public class JsonUtil {

    public static <T> T Json2T(String json, Class<T> clazz) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> Json2List(String json, Class<T> clazz) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String Object2Json(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static JSONObject Object2JsonObject(Object obj) {
        return (JSONObject) JSON.toJSON(obj);
    }

    /**
     * Plain text that is not a JSON object (for example an old text chat) gives null.
     */
    public static JSONObject json2JsonObject(String json) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
