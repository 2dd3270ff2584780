/*
 * Holds the server base addresses, the endpoint path constants and the POST helpers that every
 * service subclass uses. A subclass builds a parameter map and calls execute with a relative path.
 * execute joins that path to SERVER_URL, and executeUri posts it with HttpUtil and maps the JSON
 * reply onto AusResultDo. The advert record endpoints are already absolute URLs built from
 * AD_SERVER_URL, so they go through the three-argument execute, which adds no prefix and returns
 * NewAdResultDao. A blank or unparsable reply becomes a result object with a failure flag and the
 * message "网络异常", so these helpers never return null.
 */
package com.elmerio.jiaoyou.service;

import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;
import com.elmerio.jiaoyou.util.HttpUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.io.File;
import java.util.Map;

/**
 * base service
 *
 */
public abstract class BaseService {
    //服务器URL
    private static final String SERVER_URL = System.getProperty("jiaoyou.server", "http://backend.app-host.example") + "/aus";

    //广告服务器URL
    private static final String AD_SERVER_URL = System.getProperty("jiaoyou.server", "http://ads.app-host.example");

    /* 普通 */
    public static final String login = "/user/login";
    /**
     * This constant is public, unlike the protected ones below, and its path equals loginbytoken.
     * Like the other relative paths, it is joined to SERVER_URL by execute.
     */
    public static final String isloginbyToken = "/user/login/token";
    protected static final String autoLogin = "/user/at";
    protected static final String loginbytoken = "/user/login/token";
    protected static final String logout = "/user/logout";
    protected static final String retrieve = "/user/recover/phone";
    protected static final String phonelist = "/pre/getRechargeUsers";
    protected static final String phoneevent = "/pre/hasBegin";

    protected static final String enRequest = "/user/encrypt/phone/req";
    protected static final String register = "/user/register";
    protected static final String registerbytoken = "/user/register/token";

    protected static final String fastRegister = "/user/fastReg";
    protected static final String enFastRegister = "/user/encrypt/fastReg";

    protected static final String bindphone = "/user/phone/bind";

    protected static final String request = "/user/phone/req";

    protected static final String changepwd = "/user/pwd/change/only";
    protected static final String enChangepwd = "/user/encrypt/pwd/change/only";

    protected static final String lookme = "/sns/lookme";
    protected static final String sellUpdate = "/pay/jumpSell";
    /**
     * 修改手机号
     * */
    protected static final String changePhone = "/user/changePhone";

    protected static final String getMyChangePhones = "/user/changePhone/me";

    protected static final String amUser = "/user/amUser";

    /**
     * 上传图片*/
    protected static final String uploadPic = "/aus/common/uploadPic";


    protected static final String checkUpdate = "/aus/common/checkUpdate";
    protected static final String checkMobile = "/device/add";

    protected static final String uploadBinary = "/aus/common/uploadBinary";


    protected static final String delPhoto = "/user/delPhoto";
    protected static final String addReport = "/report/add";
    protected static final String report = "/report/suspect";

    protected static final String askaward = "/act/nyr/me";
    protected static final String askdraw = "/act/nyr";

    protected static final String getLoveTree = "/sns/lovetree";
    protected static final String addLoveTree = "/sns/lovetree/add";
    
    	//查看vip信息
	protected static final String vipInfo = "/user/vip";

    /*认证资料上传*/
    protected static final String upidcard = "/user/idcard/post";
    protected static final String upCar = "/user/car/post";
    protected static final String upHouse = "/user/house/post";
    protected static final String upEdu = "/user/edu/post";
    
    /* 消息 */
    protected static final String hasLink = "/chat/link";
    protected static final String buyLink = "/chat/buyLink";
    protected static final String readFriendMessage = "/chat/read";
    protected static final String bindCoupon = "/advert/coupon/bind";

    /* SNS */
    protected static final String search = "/sns/search";
    protected static final String searchV2 = "/sns/search/v2";
    protected static final String searchRandomVipV2 = "/sns/search/vip/v2/random";
    protected static final String simpleFriendInfo = "/sns/s/uid";
    protected static final String friendInfo = "/sns/uid";
    protected static final String saysns = "/sns/r/uid";
    protected static final String nearby = "/sns/search/range";
    protected static final String recommend = "/sns/recommend";
    
    protected static final String recommendV2 = "/sns/search/vip/v2";
    
    protected static final String payAttention = "/sns/online/notice";
    protected static final String payAttentionBack = "/sns/online/black";
    
    /* 订单消息 */
    protected static final String newOrder = "/pay/order/new";
    protected static final String orderInfo = "/pay/order/place/alipay";
    protected static final String wxInfo = "/pay/order/place/wepay";
    
    protected static final String bomb = "/sns/bomb";
    
    /* 在线用户 */
    protected static final String onlineList = "/msn/online/users";

    /* 支付相关 */
    protected static final String price = "/pay/sells";
    protected static final String payByCredit = "/pay/credit";
    protected static final String payByDebit = "/pay/debit";
    protected static final String payByNonBank = "/pay/nonBank";
    
    /*广告相关*/
    /**
    * 获取推送广告列表
    * */
    protected static final String ADList = "/advert/push/list";
	
    /**
     * 上传安装广告接口
     * */
     protected static final String installAD = "/advert/user/install/update";
	
     /**获取静置广告*/
     protected static final String silentAD = "/advert/default/install";
	    
     /**上报当前激活静置广告*/
     protected static final String uploadAD = "/advert/reduce";
     
     /**获取退出广告*/
     protected static final String exitAD = "/advert/user/logout";
     
     /**获取开屏广告*/
     protected static final String startAD = "/advert/screen/ad/list";
     
     /**获取用户列表广告*/
     protected static final String userListAD = "/advert/user/ad/list";
     
     /**判断是否有抽奖广告活动*/
     protected static final String lotteryAD = "/advert/lottery/ad/status";

     /**
     * 广告曝光上报接口
     * */
     protected static final String newExposeRecord = AD_SERVER_URL + "/api/advert/expose/record";

     /**
     * 广告下载上报接口:
     * appId : 下载应用id
     * deviceId : 设备id
     * advertId: 广告id
     * */
     protected static final String getCoupon = AD_SERVER_URL + "/api/advert/download/record";
	
     /**
      * This is the entry point for relative paths: "/user/logout", for example, is posted to
      * SERVER_URL + "/user/logout".
      */
     protected AusResultDo execute(String uri, Map<String, String> params) {
         return executeUri(SERVER_URL + uri, params);
     }

    /**
     * post 请求
     *
     * @param uri
     * @param params
     * @return
     */
    protected NewAdResultDao execute(String uri, Map<String, String> params, boolean isAd) {
        // Nothing is prepended, so uri must already be a full URL, such as newExposeRecord. The
        // boolean only chooses this overload, which returns NewAdResultDao instead of AusResultDo.
        return executeUri(uri, params, isAd);
    }
    
    /**
     * post 请求
     *
     * @param uri
     * @param params
     * @return
     */
    protected NewAdResultDao executeUri(String uri, Map<String, String> params, boolean isAd) {
        // HttpUtil.post returns the reply body as text, and a blank body is treated the same as a
        // network failure.
        String json = HttpUtil.post(uri, params);
        NewAdResultDao aprd = null;
        if (StringUtil.isBlank(json)) {
            // Failures are marked here with setOk(false), whereas the AusResultDo helpers use
            // setError(true), so callers must check the flag that matches the return type.
            aprd = new NewAdResultDao();
            aprd.setOk(false);
            aprd.setTips("网络异常");
        } else {
            // If Json2T returns null, the same failure object is built below, so the caller still
            // gets a non-null result.
            aprd = JsonUtil.Json2T(json, NewAdResultDao.class);
            if (aprd == null) {
                aprd = new NewAdResultDao();
                aprd.setOk(false);
                aprd.setTips("网络异常");
            }
        }
        return aprd;
    }

     /**
      * post 请求
      *
      * @param uri
      * @param params
      * @return
      */
     protected AusResultDo executeUri(String uri, Map<String, String> params) {
         // The only difference from the advert variant is that replies map onto AusResultDo, and
         // failures set error true plus errorMessage.
         String json = HttpUtil.post(uri, params);
         AusResultDo aprd = null;
         if (StringUtil.isBlank(json)) {
             aprd = new AusResultDo();
             aprd.setError(true);
             aprd.setErrorMessage("网络异常");
         } else {
             // A reply that is not blank but that Json2T cannot turn into AusResultDo falls back
             // to the same "网络异常" error object.
             aprd = JsonUtil.Json2T(json, AusResultDo.class);
             if (aprd == null) {
                 aprd = new AusResultDo();
                 aprd.setError(true);
                 aprd.setErrorMessage("网络异常");
             }
         }
         return aprd;
     }

    /**
     * Same as execute, but the file is posted with the map through the three-argument
     * HttpUtil.post.
     */
    protected AusResultDo executeWithFile(String uri, Map<String, String> params, File file) {
        return executeUriWithFile(SERVER_URL + uri, params, file);
    }

    /**
     * post 请求
     *
     * @param uri
     * @param params
     * @param file
     * @return
     */
    protected AusResultDo executeUriWithFile(String uri, Map<String, String> params, File file) {
        // The reply is handled exactly as in executeUri: a blank body or a null parse gives an
        // error result with the "网络异常" message.
        String json = HttpUtil.post(uri, params, file);
        AusResultDo aprd = null;
        if (StringUtil.isBlank(json)) {
            aprd = new AusResultDo();
            aprd.setError(true);
            aprd.setErrorMessage("网络异常");
        } else {
            aprd = JsonUtil.Json2T(json, AusResultDo.class);
            if (aprd == null) {
                aprd = new AusResultDo();
                aprd.setError(true);
                aprd.setErrorMessage("网络异常");
            }
        }
        return aprd;
    }

}
