/*
 * Builds request parameters for the social features (friend lookup, search, recommendations,
 * visitors, nearby users, follow and unfollow) and passes each map with a server path to execute,
 * inherited from BaseService. Each method returns the resulting AusResultDo unchanged. Every call
 * fills a fresh HashMap of string values, so calls share no request state. Most methods take uid
 * and skey from the caller. recommendV2 reads the user's sex from F.user, and payAttention and
 * payAttentionBack read uid and skey from it, so F.user must be set before they run.
 */
package com.elmerio.jiaoyou.service;

import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.SearchDo;

import java.util.HashMap;
import java.util.Map;

public class SnsService extends BaseService {
    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance always
     * returns this same object.
     */
    private static SnsService instance = new SnsService();

    public static SnsService getInstance() {
        return instance;
    }

    private SnsService() {

    }

    /**
     * 获取好友信息
     */
    public AusResultDo getFriendInfo(Integer uid, String skey, Integer fuid) {
        // uid and fuid are turned into text with toString, so a null Integer for either throws
        // NullPointerException before any request is made.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("fuid", fuid.toString());
        return execute("/sns/uid", params);
    }
    
    /**
     * 获取好友简要信息
     */
    public AusResultDo getSimpleFriendInfo(Integer uid, String skey, Integer fuid){
    	// Sends exactly the same three fields as getFriendInfo; the two methods differ only in the
    	// path.
    	Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("fuid", fuid.toString());
        return execute("/sns/s/uid", params);
    }

    /**
     * 探索好友
     */
    public AusResultDo search(Integer uid, String skey, int p, int c, int d, byte s, byte i, byte e,
                              int iw, int xw, byte ia, byte xa, int ih, int xh, int pg) {
        // Each numeric filter becomes decimal text through string concatenation, and byte values
        // keep their sign: a byte s of 2 becomes "2" and -1 becomes "-1". The SearchDo overloads
        // below send 0 for every field they leave open, so passing 0 here produces the same form
        // of request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("p", p + "");
        params.put("c", c + "");
        params.put("d", d + "");
        params.put("s", s + "");
        params.put("i", i + "");
        params.put("e", e + "");
        params.put("iw", iw + "");
        params.put("xw", xw + "");
        params.put("ia", ia + "");
        params.put("xa", xa + "");
        params.put("ih", ih + "");
        params.put("xh", xh + "");
        params.put("pg", pg + "");
        return execute("/sns/search", params);
    }

    public AusResultDo searchV2(Integer uid, String skey, SearchDo searchDo, int pg, int size) {
        // Each nullable SearchDo field falls back to 0: with getMinAge() null and getMaxAge() 30,
        // ia is "0" and xa is "30". d, e, iw and xw are always sent as "0". A null searchDo throws
        // NullPointerException at the first getter. Unlike the SearchDo overload of search, this
        // adds size and posts to /sns/search/v2.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("p", (searchDo.getLocate() == null ? 0 : searchDo.getLocate()) + "");
        params.put("c", (searchDo.getCity() == null ? 0 : searchDo.getCity()) + "");
        params.put("d", "0");
        params.put("s", (searchDo.getSex() == null ? 0 : searchDo.getSex()) + "");
        params.put("i", (searchDo.getIncome() == null ? 0 : searchDo.getIncome()) + "");
        params.put("e", "0");
        params.put("iw", "0");
        params.put("xw", "0");
        params.put("ia", (searchDo.getMinAge() == null ? 0 : searchDo.getMinAge()) + "");
        params.put("xa", (searchDo.getMaxAge() == null ? 0 : searchDo.getMaxAge()) + "");
        params.put("ih", (searchDo.getMinHeight() == null ? 0 : searchDo.getMinHeight()) + "");
        params.put("xh", (searchDo.getMaxHeight() == null ? 0 : searchDo.getMaxHeight()) + "");
        params.put("pg", pg + "");
        params.put("size", size + "");
        return execute("/sns/search/v2", params);
    }

    public AusResultDo search(Integer uid, String skey, SearchDo searchDo, int pg) {
        // Maps SearchDo fields with the same null-to-0 rule as searchV2, but sends no size and
        // posts to /sns/search.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("p", (searchDo.getLocate() == null ? 0 : searchDo.getLocate()) + "");
        params.put("c", (searchDo.getCity() == null ? 0 : searchDo.getCity()) + "");
        params.put("d", "0");
        params.put("s", (searchDo.getSex() == null ? 0 : searchDo.getSex()) + "");
        params.put("i", (searchDo.getIncome() == null ? 0 : searchDo.getIncome()) + "");
        params.put("e", "0");
        params.put("iw", "0");
        params.put("xw", "0");
        params.put("ia", (searchDo.getMinAge() == null ? 0 : searchDo.getMinAge()) + "");
        params.put("xa", (searchDo.getMaxAge() == null ? 0 : searchDo.getMaxAge()) + "");
        params.put("ih", (searchDo.getMinHeight() == null ? 0 : searchDo.getMinHeight()) + "");
        params.put("xh", (searchDo.getMaxHeight() == null ? 0 : searchDo.getMaxHeight()) + "");
        params.put("pg", pg + "");
        return execute("/sns/search", params);
    }

    /**
     * 推荐
     */
    public AusResultDo recommend(Integer uid, String skey, int pg) {
        // Sends only the session pair and the page number pg, with no filters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("pg", pg + "");
        return execute("/sns/recommend", params);
    }
    
    
    public AusResultDo recommendV2(Integer uid, String skey, int pg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("pg", pg + "");
        // The page size is fixed at 30 here, whereas searchV2 lets the caller choose it.
        params.put("size", "30");
        // 查询与当前用户相反的性别
        params.put("s",F.user.getSex() == 1 ? "2":"1");
        
        
        // The sex filter above maps a current sex of 1 to "2" and any other value, such as 2 or 0,
        // to "1".
        return execute("/sns/search/vip/v2", params);
    }

    /**
     * 谁看过我时间
     */
    public AusResultDo lookme(Integer uid, String skey, long time) {
        // time is sent as its decimal text, so 0 goes out as "0" rather than being left out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("time", time + "");
        return execute("/sns/lookme", params);
    }

    /**
     * 投递炸弹
     */
    public AusResultDo bomb(Integer uid, String skey, String content) {
        // content is put into the map as given, so a null content is stored as a null value rather
        // than as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("content", content);
        return execute("/sns/bomb", params);
    }

    /**
     * 附近的人
     */
    public AusResultDo nearby(Integer uid, String skey, Integer s, double lon1, double lat1, double lon2, double lat2, int page) {
        // s is an Integer concatenated with "", so a null s is sent as the text "null" instead of
        // throwing, while a null uid still throws at toString. The coordinates use
        // Double.toString, so a very small magnitude such as 0.0001 becomes "1.0E-4".
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("s", s + "");
        params.put("lon1", lon1 + "");
        params.put("lat1", lat1 + "");
        params.put("lon2", lon2 + "");
        params.put("lat2", lat2 + "");
        params.put("page", page + "");
        // Logs every request field except skey, under the tag "parameter:".
        Log.d("parameter:","uid:"+uid+",s:"+s+",lon1:"+lon1+",lat1:"+lat1+",lon2:"+lon2+",lat2:"+lat2+",page:"+page);
        return execute("/sns/search/range", params);
    }

    /**
     * 关注某人
     */
    public AusResultDo payAttention(int uid, String skey, int tuid) {
        // The session pair sent is read from F.user when the call runs, and tuid is the only value
        // taken from the arguments.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("tuid", tuid + "");
        return execute("/sns/online/notice", params);
    }

    /**
     * 取关某人
     */
    public AusResultDo payAttentionBack(int uid, String skey, int tuid) {
        // Built the same way as payAttention, including the session pair from F.user; only the
        // path /sns/online/black differs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("tuid", tuid + "");
        return execute("/sns/online/black", params);
    }
}
