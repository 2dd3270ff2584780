/* Stand-in for the ShareSDK entry class: not the real SDK; sign-in is not rebuilt here, authorising never signs anyone in. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /** Returns a fresh, never-authorised platform for QQ.NAME / Wechat.NAME, null otherwise. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(null);
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(null);
        }
        return null;
    }
}
