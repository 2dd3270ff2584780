/*
 * Builds request maps for account and profile calls: login, registration, session renewal, profile
 * edits, proof uploads, phone binding and event endpoints. Each map is passed with a server path
 * to the inherited execute. Most methods send their fields as plain strings. fastRegister,
 * requestVaild and changePwd instead serialize their map to JSON with JsonUtil, encrypt it with
 * AlgorithmUtil.encryptByPublicKey, and send only the two resulting strings as haes and hdata.
 * login, autoLogin, fastRegister and tokenRegister also append packId, channel and version from F.
 * upHouse, upCar, upEdu, userOnline and searchRandomVipV2 read uid and skey from F.user, so a
 * logged-in user must exist first.
 */
package com.elmerio.jiaoyou.service;

import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.encrypt.AlgorithmUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends BaseService {

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static UserService instance = new UserService();

    public static UserService getInstance() {
        return instance;
    }

    private UserService() {

    }

    /**
     * 用户登录
     */
    public AusResultDo login(long uid, String password, long userSync, long wantSync, long photoSync) {
        // uid is a primitive long here, so it cannot be null. The three sync values pass through
        // Long.toString unchanged, so 0 becomes "0".
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid + "");
        params.put("password", password);
        params.put("userSync", Long.toString(userSync));
        params.put("wantSync", Long.toString(wantSync));
        params.put("photoSync", Long.toString(photoSync));
        params.put("packId", F.PACK_ID);
        params.put("channel", F.CHANNEL_ID);
        params.put("version", Integer.toString(F.versionCode));
        return execute("/user/login", params);
    }

    /**
     * 快速注册
     */
    public AusResultDo fastRegister(long birth, int sex, String nick, int province, int city,
                                    int district, int bright, String face) {
        // All fields, including packId, channel and version, are first collected in plain form
        // because the whole map is serialized and encrypted below instead of being sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sex", Integer.toString(sex));
        params.put("nick", nick);
        params.put("province", Integer.toString(province));
        params.put("city", Integer.toString(city));
        params.put("district", Integer.toString(district));
        params.put("bright", Integer.toString(bright));
        params.put("face", face);
        params.put("birth", birth + "");

        params.put("packId", F.PACK_ID);
        params.put("channel", F.CHANNEL_ID);
        params.put("version", Integer.toString(F.versionCode));

        // The JSON text of every field above is the only input to encryption, and the outgoing
        // request carries none of those fields in plain form.
        String sign = JsonUtil.Object2Json(params);
        // encryptByPublicKey returns a pair: element 0 goes to haes and element 1 to hdata. The
        // array is pre-sized, so if encryption throws, the log line runs and both puts still
        // execute with null values.
        String gsign[] = new String[2];
        try {
            gsign = AlgorithmUtil.encryptByPublicKey(sign);
        } catch (Exception e) {
            Log.e("AutoLoginTask", "加密签名串失败");
        }
        Map<String, String> encryptedParams = new HashMap<String, String>();
        encryptedParams.put("haes", gsign[0]);
        encryptedParams.put("hdata", gsign[1]);
        return execute("/user/encrypt/fastReg", encryptedParams);
    }

    /**
     * 注册
     */
    public AusResultDo register() {
        // Sends no parameters at all.
        Map<String, String> params = new HashMap<String, String>();
        return execute("/user/register", params);
    }

    /**
     * 注销
     */
    public AusResultDo logout(String uid, String skey, String imei) {
        // Here uid arrives as a String and is put unchanged, alongside skey and the device imei.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("skey", skey);
        params.put("imei", imei);
        return execute("/user/logout", params);
    }

    /**
     * 创建帐号
     */
    public AusResultDo tokenRegister(long birth, int sex, String nick, int province, int city,
                                     int district, int bright, String face,String qq,String webchat) {
        // Takes the same profile fields as fastRegister plus qq and webchat, but sends them in
        // plain form without the JSON encryption step.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sex", Integer.toString(sex));
        params.put("nick", nick);
        params.put("province", Integer.toString(province));
        params.put("city", Integer.toString(city));
        params.put("district", Integer.toString(district));
        params.put("bright", Integer.toString(bright));
        params.put("face", face);
        params.put("qq", qq);
        params.put("birth", birth + "");
        params.put("webchat", webchat);
        params.put("packId", F.PACK_ID);
        params.put("channel", F.CHANNEL_ID);
        params.put("version", Integer.toString(F.versionCode));
        return execute("/user/register/token", params);
    }

    /**
     * @param qq qq号
     * @param webchat 微信号
     */
    public AusResultDo isbuyToken(String qq, String webchat) {
        // Sends only qq and webchat, with no session pair; either may be null and is put as it is.
        Map<String, String> params = new HashMap<String, String>();
        params.put("qq",qq);
        params.put("webchat",webchat);
        return execute("/user/login/token", params);
    }

    /**
     * 自动登录
     */
    public AusResultDo autoLogin(Integer uid, String skey, long userSync, long wantSync, long photoSync) {
        // Mirrors login, but authenticates with skey instead of password and posts to /user/at.
        // uid is an Integer here, so a null throws at toString.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("userSync", Long.toString(userSync));
        params.put("wantSync", Long.toString(wantSync));
        params.put("photoSync", Long.toString(photoSync));
        params.put("packId", F.PACK_ID);
        params.put("channel", F.CHANNEL_ID);
        params.put("version", Integer.toString(F.versionCode));
        return execute("/user/at", params);
    }

    /**
     * 编辑资料
     */
    public AusResultDo amUser(Integer uid, String skey, UserDo user, UserWantDo want, List<UserPhotoDo> photos) {
        // user, want and photos are wrapped in one UserWrap and serialized together as the single
        // JSON string uw, while uid and skey travel as separate plain fields.
        UserWrap uw = new UserWrap();
        uw.setUser(user);
        uw.setUserWant(want);
        uw.setPhotos(photos);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uw", JsonUtil.Object2Json(uw));
        params.put("uid", uid.toString());
        params.put("skey", skey);
        return execute("/user/amUser", params);
    }

    /**
     * 个人VIP信息
     */
    public AusResultDo getVipInfo(Integer uid, String skey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        return execute("/user/vip", params);
    }

    /**
     * 删除照片
     */
    public AusResultDo deletePhoto(Integer uid, String skey, String photo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("photo", photo);
        return execute("/user/delPhoto", params);
    }

    /**
     * 上传身份证
     */
    public AusResultDo upIdcard(Integer uid, String skey, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("url", url);
        return execute("/user/idcard/post", params);
    }

    /**
     * 上传照片成功后的房产
     * @param url 图片地址
     */
    public AusResultDo upHouse(String url) {
        // Reads uid and skey from F.user when the call runs and forwards url untouched. upCar and
        // upEdu build the same map for their own paths.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("url", url);
        return execute("/user/house/post", params);
    }

    /**
     * 上传照片成功后的汽车
     * @param url 图片地址
     */
    public AusResultDo upCar(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("url", url);
        return execute("/user/car/post", params);
    }

    /**
     * 上传照片成功后的学历
     * @param url 图片地址
     */
    public AusResultDo upEdu(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("url", url);
        return execute("/user/edu/post", params);
    }

    /**
     * 微信、qq号互换
     */
    public AusResultDo changePhone(Integer uid, String skey, Integer tuid) {
        // tuid is turned into text with toString, so it must not be null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("tuid", tuid.toString());
        return execute("/user/changePhone", params);
    }

    /**
     * 谁向我发起换号
     */
    public AusResultDo getMyChangePhone(Integer uid, String skey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        return execute("/user/changePhone/me", params);
    }

    /**
     * 请求短信校验码
     */
    public AusResultDo requestVaild(Integer uid, String skey, String phone) {
        // uid, skey and phone travel only inside the encrypted payload. The request itself carries
        // just haes and hdata, built by the same encrypt-and-wrap steps as fastRegister, including
        // the null values if encryption throws.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("phone", phone);
        String sign = JsonUtil.Object2Json(params);
        String gsign[] = new String[2];
        try {
            gsign = AlgorithmUtil.encryptByPublicKey(sign);
        } catch (Exception e) {
            Log.e("AutoLoginTask", "加密签名串失败");
        }
        Map<String, String> encryptedParams = new HashMap<String, String>();
        encryptedParams.put("haes", gsign[0]);
        encryptedParams.put("hdata", gsign[1]);
        return execute("/user/encrypt/phone/req", encryptedParams);
    }

    /**
     * 绑定手机
     */
    public AusResultDo bindPhone(Integer uid, String skey, String phone, String token) {
        // phone and token are sent in plain form, unlike the phone number in requestVaild, which
        // is encrypted.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("phone", phone);
        params.put("token", token);
        return execute("/user/phone/bind", params);
    }

    /**
     * 手机号找回账号
     */
    public AusResultDo getMyAccount(String phone) {
        // Needs no session; phone is the only field sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        return execute("/user/recover/phone", params);
    }

    /**
     * 修改密码独立接口
     */
    public AusResultDo changePwd(Integer uid, String skey, String pwd) {
        // The new password is placed only inside the encrypted JSON, built the same way as in
        // requestVaild.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        params.put("pwd", pwd);
        String sign = JsonUtil.Object2Json(params);
        String gsign[] = new String[2];
        try {
            gsign = AlgorithmUtil.encryptByPublicKey(sign);
        } catch (Exception e) {
            Log.e("AutoLoginTask", "加密签名串失败");
        }
        Map<String, String> encryptedParams = new HashMap<String, String>();
        encryptedParams.put("haes", gsign[0]);
        encryptedParams.put("hdata", gsign[1]);
        return execute("/user/encrypt/pwd/change/only", encryptedParams);
    }

    /**
     * 领取红包
     */
    public AusResultDo askDraw(Integer uid, String skey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        return execute("/act/nyr", params);
    }

    /**
     * 领取奖券
     */
    public AusResultDo askAward(Integer uid, String skey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("skey", skey);
        return execute("/act/nyr/me", params);
    }

    /**
     * 举报疑似用户
     */
    public AusResultDo reported(Integer uid, Integer tuid , String skey) {
        // tuid is the reported user. Both Integers are turned into text with toString, so neither
        // may be null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("tuid", tuid.toString());
        params.put("skey", skey);
        return execute("/report/suspect", params);
    }
    /**
     * 跟他打招呼
     */
    public AusResultDo saytohello(Integer uid, Integer fuid , String skey) {
        // Sends the same three fields as SnsService.getFriendInfo, under the path /sns/r/uid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid.toString());
        params.put("fuid", fuid.toString());
        params.put("skey", skey);
        return execute("/sns/r/uid", params);
    }
    public AusResultDo phoneEvent() {
        // Takes no arguments and sends an empty map; sendphonelist below does the same for its own
        // path.
        Map<String, String> params = new HashMap<String, String>();
        return execute("/pre/hasBegin", params);
    }
    public AusResultDo sendphonelist() {
        Map<String, String> params = new HashMap<String, String>();
        return execute("/pre/getRechargeUsers", params);
    }
    /**
     * 在线用户
     */
    public AusResultDo userOnline(long ctime) {
        // ctime is sent as decimal text, and the session pair is read from F.user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("ctime", ctime + "");
        return execute("/msn/online/users", params);
    }

    /**
     * 金币同城，全国VIP,随机返回
     * @param s 性别
     * @param p 省份
     */
    public AusResultDo searchRandomVipV2(int s, int p,int size) {
        // s, p and size are primitive ints, so none can be null. With s 2, p 0 and size 10, the
        // map holds s="2", p="0" and size="10" next to the session pair from F.user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(F.user.getUid()));
        params.put("skey", F.user.getSkey());
        params.put("s",s+"");
        params.put("p",p+"");
        params.put("size",size+"");
        return execute("/sns/search/vip/v2/random", params);
    }
}
