/*
 * Builds random greeting texts from a user's profile. greetSb joins a random opener, the nick, age
 * and home place when known, and a random closer. onlineMsg puts the place in front of a random
 * online phrase, and invitationPhotos returns one random photo request. Place names come from
 * LocationDao, looked up by province and city codes.
 */
package com.elmerio.jiaoyou.manager.impl;

import com.elmerio.jiaoyou.activity.AusApplication;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InfoSayHello {
    /**
     * Replaced by a new LocationDao on each call that needs a place name, built from the
     * application's base context.
     */
    static LocationDao locationDao;
    protected static Random random = new Random();
    //开头打招呼
    public static String[] openers = new String[]{"hi，", "嗨！","你好！","在吗？","你好啊"};
    public static String[] closers = new String[]{"很高兴认识你", "我们聊聊好吗？", "想和你交个朋友", "我们认识认识吧？", "我对你挺有兴趣的，聊聊吧", "很期待你的回复！", "希望能和你交流一下",
            "要了解我，可以看看我的资料，交流交流吧", "希望得到你的消息哟~", "有空回复我吧！", "能聊下吗？", "我们互相了解一下吧~", "很高兴在这里遇见你，给我机会了解你吧！", "你挺不错的，认识一下吧~"};

    public static String[] onLineMsg = {"同时在线也是缘分，求约！","来找我吧！", "求带走！", "只求一位心上人！", "求有缘人！", "刚上线，聊聊吧？"};

    public static String[] invitationPhotos = {"我对你挺感兴趣，能上传更多照片吗？","求更多照片，想和你聊天","hi，颜值不能浪费哟，再传张照片我看看吧！","还有照片么？"};
    
   

    public static String greetSb(UserDo user) {
        List<String> values = new ArrayList<String>();
        values.add(openers[random.nextInt(openers.length)]);

        if (user.getNick() != null) {
            values.add("我叫" + user.getNick() + "，");
        }
        if (user.getBirth() != null) {
            // Age is derived from the birth value, and zero or negative results are left out.
            byte age = DateUtil.birth2Age(user.getBirth());
            if (age > 0)
                values.add(Byte.toString(age) + "岁，");
        }
        // Both codes must be non-null and non-zero, otherwise no place part is added.
        if (NumericUtil.isNotNullOr0(user.getProvince()) && NumericUtil.isNotNullOr0(user.getCity())) {
            locationDao = new LocationDao(AusApplication.getInstance().getBaseContext());
            values.add("来自" + locationDao.getLocation(user.getProvince()).getName() + locationDao.getLocation(user.getCity()).getName() + "，");
        }
        values.add(closers[random.nextInt(closers.length)]);
        if (values.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Parts are joined with nothing between them, and each middle part carries its own
        // trailing comma: an opener, then 我叫 plus the nick and a comma, then the closer.
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i != values.size() - 1)
                sb.append("");
        }
        return sb.toString();
    }

    public static String onlineMsg(UserDo user) {
        List<String> values = new ArrayList<String>();
        if (NumericUtil.isNotNullOr0(user.getProvince()) && NumericUtil.isNotNullOr0(user.getCity())) {
            locationDao = new LocationDao(AusApplication.getInstance().getBaseContext());
            // The place is wrapped in 【】 and ends with a comma before the online phrase.
            values.add("我在【" + locationDao.getLocation(user.getProvince()).getName() + locationDao.getLocation(user.getCity()).getName() + "】，");
        }
        values.add(onLineMsg[random.nextInt(onLineMsg.length)]);
        if (values.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i != values.size() - 1)
                sb.append("");
        }
        return sb.toString();
    }
    
  //邀请上传照片
    public static String invitationPhotos() {
        return invitationPhotos[random.nextInt(invitationPhotos.length)];
    }
}
