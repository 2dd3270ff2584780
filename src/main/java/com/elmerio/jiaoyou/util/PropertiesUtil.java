/*
 * Stores app settings and per-user one-shot flags in one private SharedPreferences file, reached
 * through a single lazily created shared instance. Typed getters read straight from the
 * preferences. Each setter writes through one editor kept for the object's lifetime and commits at
 * once. Keys come from the SpKey enum's stored text, from free strings, or from the current user's
 * uid joined with a suffix. Two id lists, heart marks and hello replies, are loaded from JSON on
 * first query, kept in memory and written back whole on each addition.
 */
package com.elmerio.jiaoyou.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmerio.jiaoyou.F;

import java.util.ArrayList;
import java.util.List;

public class PropertiesUtil {
    /**
     * The saved key is the text given to each constant, not the constant's name, and some differ:
     * isNews is saved as "isnews" and recommendCacheTime as "rct". Changing a text leaves values
     * already saved under the old key unread.
     */
    public enum SpKey {
        uid("uid"), txid("txid"), imei("imei"), autoLogin("autoLogin"),
        account("account"), password("password"), nick("nick"),
        isFirst("isFirst"), isFirstIn("isFirstIn"), runBack("runBack"),
        push("push"), sound("sound"), vibrator("vibrator"),
        version("version"), versioninfo("versioninfo"), isNews("isnews"),
        wapType("wapType"), showWapImg("showWapImg"), newerHelp("newerHelp"),
        isExpandFirst("isExpandFirst1"), isGroup("isGroup"),
        isCache("isCache"), isCache1("isCache1"),
        recommendCacheTime("rct"), searchOption("searchOption"), heart("heart"),
        phone("phone"), CheckUpdate("checkUpdate"),
        CheckAdvert("checkAdvert"), StartIndex("StartIndex"),
        CouponId("CouponId"), EndTime("EndTime"), IsUsed("isUsed"),
        HasSvip("HasSvip"), CheckIDcard("CheckIDcard"),
        CheckFangPian("CheckFangPian"), HelloReplyed("helloReplyed"),
        isSayHello("isSayHello"), isGrabPhone("isGrabPhone"),
        isAskQQWechat("isAskQQWechat"),
        PerfectDataDialog("PerfectDataDialog"), NewPriceTime("NewPriceTime"), NewPrice("NewPrice"),
        isInvitationPhoto("isInvitationPhoto"),Exit_Count("Exit_Count"),isNoLoginFirst("isLoginFirst"),
        Start_AD("Start_AD"), BANNER_AD("BANNER_AD"),INSTALL_AD("INSTALL_AD"),MESSAGE_AD("MESSAGE_AD"),LIST_AD("LIST_AD"),FEED_AD("FEED_AD"),
        LOGOUT_AD("LOGOUT_AD"),POPUP_AD("POPUP_AD"),Start_Special_Logo("Start_Special_Logo"),newAdlistData("newAdlistData"),VipUsers("VipUsers");
        String text;

        private SpKey(String p_text) {
            this.text = p_text;
        }

        public String getText() {
            return text;
        }

    }

    private static final String fileName = "txprop";
    private SharedPreferences sp;
    /**
     * Created once in the constructor and shared by every setter, so each put is followed by a
     * commit on this same editor.
     */
    private SharedPreferences.Editor editor;

    private static PropertiesUtil INSTANCE = null;

    /**
     * Built on the first call from the context held in F.APPLICATION, which must already be set;
     * the null check itself is not synchronized.
     */
    public static PropertiesUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PropertiesUtil(F.APPLICATION);
        }
        return INSTANCE;
    }

    private PropertiesUtil(Context context) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE); // 私密操控
        editor = sp.edit();
    }

    public void remove(SpKey spkey) {
        editor.remove(spkey.getText());
        // commit writes synchronously on the calling thread before returning, and its success flag
        // is not passed back to the caller.
        editor.commit();
    }

    public void setString(SpKey spkey, String value) {
        editor.putString(spkey.getText(), value);
        editor.commit();
    }

    public String getString(SpKey spkey, String defVlaue) {
        return sp.getString(spkey.getText(), defVlaue);
    }

    /**
     * String-keyed overloads use the same file, so a free string equal to an SpKey text reads or
     * overwrites that entry.
     */
    public void setString(String spkey, String value) {
        editor.putString(spkey, value);
        editor.commit();
    }

    public String getString(String spkey, String defVlaue) {
        return sp.getString(spkey, defVlaue);
    }


    public void setInt(SpKey spkey, int value) {
        editor.putInt(spkey.getText(), value);
        editor.commit();
    }

    public int getInt(SpKey spkey, int defaultVal) {
        return sp.getInt(spkey.getText(), defaultVal);
    }

    public void setLong(SpKey spkey, long value) {
        editor.putLong(spkey.getText(), value);
        editor.commit();
    }

    public long getLong(SpKey spkey, long defVlaue) {
        return sp.getLong(spkey.getText(), defVlaue);
    }

    public void setLong(String spkey, long value) {
        editor.putLong(spkey, value);
        editor.commit();
    }

    public long getLong(String spkey, long defVlaue) {
        return sp.getLong(spkey, defVlaue);
    }

    public void setBoolean(SpKey spkey, boolean value) {
        editor.putBoolean(spkey.getText(), value);
        editor.commit();
    }

    public boolean getBoolean(SpKey spkey, boolean defVlaue) {
        return sp.getBoolean(spkey.getText(), defVlaue);
    }

    public void setBoolean(String spkey, boolean value) {
        editor.putBoolean(spkey, value);
        editor.commit();
    }

    public boolean getBoolean(String spkey, boolean defVlaue) {
        return sp.getBoolean(spkey, defVlaue);
    }

    public void setInt(String spkey, int value) {
        editor.putInt(spkey, value);
        editor.commit();
    }

    public int getInt(String spkey, int defVlaue) {
        return sp.getInt(spkey, defVlaue);
    }

    // 是否首次登录
    public boolean isFirstLogin() {
        // A missing key defaults to true, so the first call for a uid returns true and stores
        // false, and every later call returns false. F.user and its uid must be non-null, since
        // toString is called on the uid.
        boolean temp = sp.getBoolean(F.user.getUid().toString(), true);
        if (temp) {
            // Keys used by the one-shot checks are built from the user's uid, so each user gets a
            // separate flag; the other checks add a suffix to it.
            editor.putBoolean(F.user.getUid().toString(), false);
            editor.commit();
        }
        return temp;
    }

    public boolean isFirstFangPian() {
        // Same read-once pattern, keyed for uid 1024 as "1024FangPian".
        boolean temp = sp.getBoolean(F.user.getUid().toString() + "FangPian", true);
        if (temp) {
            editor.putBoolean(F.user.getUid().toString() + "FangPian", false);
            editor.commit();
        }
        return temp;
    }

    public boolean isFirstJpay() {
        boolean temp = sp.getBoolean(F.user.getUid().toString() + "Jpay",
                true);
        if (temp) {
            editor.putBoolean(F.user.getUid().toString() + "Jpay", false);
            editor.commit();
        }
        return temp;
    }

    public boolean isRegister() {

        // The key is the uid plus "push"; the result is true only on the first call for that uid.
        boolean temp = sp.getBoolean(F.user.getUid().toString() + "push",
                true);
        if (temp) {
            editor.putBoolean(F.user.getUid().toString() + "push", false);
            editor.commit();
        }
        return temp;
    }

    /**
     * 询问手机联系是否联系过
     *
     * @return
     */
    public boolean isAskPhone() {
        boolean temp = sp.getBoolean(F.user.getUid().toString() + "phone",
                true);
        if (temp) {
            editor.putBoolean(F.user.getUid().toString() + "phone", false);
            editor.commit();
        }
        return temp;
    }

    /**
     * 查看是否修改密码
     *
     * @return
     */
    public boolean getPassWord() {
        // Only reads the flag; it turns false solely through setPassWord, which takes the uid as
        // an argument instead of reading F.user.
        return sp.getBoolean(F.user.getUid().toString() + "pwd", true);
    }

    public void setPassWord(String uid) {
        editor.putBoolean(uid + "pwd", false);
        editor.commit();
    }

    /**
     * 判断当前用户是否查看过广告
     *
     * @return
     */
    public boolean isCheckAdvert() {
        // Concatenating the enum uses its default toString, the constant name, so for uid 1024 the
        // key is "1024CheckAdvert", not one built from the stored text "checkAdvert".
        boolean temp = sp.getBoolean(F.user.getUid().toString() + SpKey.CheckAdvert,
                true);
        if (temp) {
            editor.putBoolean(F.user.getUid().toString() + SpKey.CheckAdvert, false);
            editor.commit();
        }
        return temp;
    }

    /**
     * Null until first queried. Afterwards it holds one list under one key shared by all users,
     * and it is not reloaded if SpKey.heart is written by another path.
     */
    private List<Integer> heartUids = null;

    /**
     * 判断是否心动表白
     *
     * @param uid
     * @return
     */
    public synchronized boolean isHearted(int uid) {
        if (null == heartUids) {
            String heartJson = INSTANCE.getString(
                    SpKey.heart, "");
            if (StringUtil.isBlank(heartJson)) {
                // A blank or missing saved value becomes an empty list instead of being parsed.
                heartUids = new ArrayList<>();
            } else {
                heartUids = JsonUtil.Json2List(heartJson, Integer.class);
            }
        }

        // The int is boxed to Integer and compared with equals, so id 7 matches a stored 7.
        return heartUids.contains(uid);
    }

    /**
     * 表白过这个人了标记
     *
     * @param uid
     */
    public synchronized void addHeart(int uid) {
        // Calling isHearted first loads heartUids if it is still null, so the add never meets a
        // null list, and ids already present are skipped. The whole list is then saved again, e.g.
        // [3,7] after adding 7 to [3].
        if (!isHearted(uid)) {
            heartUids.add(uid);
            INSTANCE.setString(SpKey.heart,
                    JsonUtil.Object2Json(heartUids));
        }
    }

    private List<Integer> helloReplys = null;

    /**
     * 判断是否已经回复Say Hello
     *
     * @param fuid
     * @return
     */
    public synchronized boolean isHelloReplyed(int fuid) {
        // Mirrors isHearted, using the HelloReplyed key and its own cache.
        if (null == helloReplys) {
        String hrJson = INSTANCE.getString(
                SpKey.HelloReplyed, "");
        if (StringUtil.isBlank(hrJson)) {
            helloReplys = new ArrayList<>();
        } else {
            helloReplys = JsonUtil.Json2List(hrJson, Integer.class);
        }
    }
        return helloReplys.contains(fuid);
    }

    /**
     * 回复过SayHello
     *
     * @param uid
     */
    public synchronized void addHelloReplyed(int uid) {
        // Same check, append and rewrite steps as addHeart; the instance lock keeps the check and
        // the add together.
        if (!isHelloReplyed(uid)) {
            helloReplys.add(uid);
            INSTANCE.setString(SpKey.HelloReplyed,
                    JsonUtil.Object2Json(helloReplys));
        }
    }
}
