/*
 * Caches the ad catalogue, a JSON list of TypeAdvertsDo read from preferences under newAdlistData,
 * in static state and serves per-type ad lists from it. getInstance builds the singleton, whose
 * constructor parses the cache, and re-parses on later calls up to twice while the list is still
 * empty. Each typed getter returns the adverts of the first TypeAdvertsDo whose type matches an
 * AdvertEnum value, all but getListAD after dropping ads for installed packages. getLocalFeedAD
 * instead takes up to two ads off a separate FEED_AD preference, adsBefore and adRows place feed
 * ads in a user list, and sendAdExport hands shown ad ids to AdExportRunnable.
 */
package com.elmerio.jiaoyou.advert.util;

import android.content.Context;

import com.elmerio.jiaoyou.advert.AdvertEnum;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.dao.TypeAdvertsDo;
import com.elmerio.jiaoyou.advert.runnable.AdExportRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告操作类
 */
public class AdvertUtil {

    /**
     * dstoryInstance clears only this field; typeAdverts and reloadCount keep their values.
     */
    private static AdvertUtil INSTANCE = null;
    /**
     * Set by the constructor. getAdStr dereferences it, so getAdStr runs only once an instance
     * exists.
     */
    private static PropertiesUtil prop = null;
    /**
     * Shared by every getter; it stays null until a non-blank cache has been parsed.
     */
    private static List<TypeAdvertsDo> typeAdverts = null;
    /**
     * Never reset, so getInstance retries the parse at most twice for as long as the class stays
     * loaded.
     */
    private static int reloadCount = 0;

    private AdvertUtil() {
        // prop must be assigned before getAdStr reads it.
        prop = PropertiesUtil.getInstance();
        getAdStr();
    }

    public static AdvertUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdvertUtil();
        }
        // On the first call this check runs right after the constructor's own parse, so an empty
        // cache is read up to three times in all: once in the constructor and twice here.
        if ((typeAdverts == null || typeAdverts.size() == 0) && reloadCount < 2) {
            getAdStr();
            reloadCount++;
        }
        return INSTANCE;
    }

    /**
     * Dropping the instance makes the next getInstance build a new one, whose constructor parses
     * the cache again even after the retries are used up.
     */
    public static void dstoryInstance() {
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    /**
     * 获取广告
     */
    private static void getAdStr() {
        String adstr = prop.getString(PropertiesUtil.SpKey.newAdlistData, "");
        // A blank value leaves typeAdverts as it was, so an earlier catalogue survives.
        if (StringUtil.isNotBlank(adstr)) {
            typeAdverts = JsonUtil.Json2List(adstr, TypeAdvertsDo.class);
        }
    }

    /**
     * 获取闪屏广告
     *
     * @return
     */
    public List<AdvertsDo> getScreenAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Returns the filtered adverts of the first entry with the screen type. The result
                // is null when no catalogue is cached, no entry matches, or that entry holds no
                // adverts.
                if (tap.getType() == AdvertEnum.SCREEN.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取banner广告
     *
     * @return
     */
    public List<AdvertsDo> getBannerAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the banner type.
                if (tap.getType() == AdvertEnum.BANNER.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取下载推荐广告
     *
     * @return
     */
    public List<AdvertsDo> getInstallAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the install type.
                if (tap.getType() == AdvertEnum.INSTALL.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取消息广告
     *
     * @return
     */
    public List<AdvertsDo> getMessageAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the message type.
                if (tap.getType() == AdvertEnum.MESSAGE.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取 我的金币页面广告
     *
     * @return
     */
    public List<AdvertsDo> getListAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Unlike the other getters, this list is returned without filterAdverts, so ads
                // for installed apps stay in it.
                if (tap.getType() == AdvertEnum.LIST.type) {
                    list = tap.getAdverts();
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取列表广告
     *
     * @return
     */
    public List<AdvertsDo> getFeedAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the feed type.
                if (tap.getType() == AdvertEnum.FEED.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取本地保存的广告
     *
     * @return
     */
    public List<AdvertsDo> getLocalFeedAD() {
        String json = prop.getString(PropertiesUtil.SpKey.FEED_AD, "");
        List<AdvertsDo> advertsDos = JsonUtil.Json2List(json, AdvertsDo.class);
        List<AdvertsDo> result = new ArrayList<AdvertsDo>();
        List<AdvertsDo> list = new ArrayList<AdvertsDo>();
        // A null or empty parse returns an empty list, not null, and leaves the preference
        // untouched.
        if (null == advertsDos || advertsDos.size() == 0) {
            return result;
        }
        // Takes the first two ads when there are at least two, otherwise the single one.
        if (advertsDos.size() > 1) {
            list.add(advertsDos.get(0));
            list.add(advertsDos.get(1));
        } else {
            list.addAll(advertsDos);
        }
        result = list;
        // The taken ads are removed and the rest written back, so successive calls hand out the
        // stored ads two at a time; for example, five distinct stored ads return the first two and
        // leave three.
        advertsDos.removeAll(list);
        PropertiesUtil.getInstance().setString(PropertiesUtil.SpKey.FEED_AD, JsonUtil.Object2Json(advertsDos));
        return result;
    }

    /**
     * 获取退出前的广告
     *
     * @return
     */
    public List<AdvertsDo> getLogoutAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the logout type.
                if (tap.getType() == AdvertEnum.LOGOUT.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取弹出广告
     *
     * @return
     */
    public List<AdvertsDo> getPopupAD() {
        List<AdvertsDo> list = null;
        if (typeAdverts != null) {
            for (TypeAdvertsDo tap : typeAdverts) {
                // Same lookup as getScreenAD, for the popup type.
                if (tap.getType() == AdvertEnum.POPUP.type) {
                    list = tap.getAdverts();
                    list = filterAdverts(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 过滤应用内已经安装的应用
     *
     * @param advertDos
     * @return
     */
    private List<AdvertsDo> filterAdverts(List<AdvertsDo> advertDos) {
        if (advertDos == null) {
            return null;
        } else {
            // Edits the given list in place and returns it. For each installed app only the first
            // ad with that package name is removed, so two ads for the same installed package
            // leave one behind.
            List<AppInfoUtil.AppInfo> infos = AppInfoUtil.getInstance().getAllApps();
            for (AppInfoUtil.AppInfo app : infos) {
                for (int j = 0; j < advertDos.size(); j++) {
                    if (app.getPackageName().equals(advertDos.get(j).getPackName())) {
                        advertDos.remove(j);
                        // The break stops the index loop right after a removal, so it never goes
                        // on over the shifted entries.
                        break;
                    }
                }
            }
            return advertDos;
        }
    }

    /**
     * Feed-ad rows above a list position, where the ads take rows of their own: the one at row 3,
     * and the one at row 11 when there are two.
     */
    public static int adsBefore(int position, List<AdvertsDo> ads) {
        if (ads == null || ads.size() == 0) {
            return 0;
        }
        // For example, position 5 with two ads gives 1, position 12 with two ads gives 2, and
        // position 12 with one ad gives 1. Position 3 itself gives 0, because only rows above it
        // count.
        return (position > 3 ? 1 : 0) + (position > 11 && ads.size() > 1 ? 1 : 0);
    }

    /**
     * Feed-ad rows added to a list of count users: one at row 3 once there are four users, and a
     * second at row 11 when there are two ads and at least 11 users.
     */
    public static int adRows(int count, List<AdvertsDo> ads) {
        if (ads == null || ads.size() == 0 || count < 4) {
            return 0;
        }
        // For example, 10 users with two ads give 1, 11 users with two ads give 2, and 3 users
        // give 0.
        return count >= 11 && ads.size() > 1 ? 2 : 1;
    }

    /**
     * advertsDos must not be null. Each id goes through Integer.valueOf, and the ids are
     * serialized as a JSON array string that AdExportRunnable passes to sendRecord.
     */
    public void sendAdExport(Context activity, List<AdvertsDo> advertsDos){
        List<Integer> idList = new ArrayList<Integer>();
        for (int i = 0; i < advertsDos.size(); i++){
            idList.add(Integer.valueOf(advertsDos.get(i).getId()));
        }
        ThreadUtil.execute(new AdExportRunnable(activity, JsonUtil.Object2Json(idList)));
    }
}
