/* Stand-in for the ShareSDK WeChat platform: not the real SDK; WeChat sign-in is not rebuilt here, authorising never signs anyone in. */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
