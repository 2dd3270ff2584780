/* Stand-in for the Tencent XG push XGCustomPushNotificationBuilder class: not the real SDK; push is not rebuilt here, the setters only keep their values. */
package com.tencent.android.tpush;

import android.net.Uri;

/**
 * Each setter only stores its value in a private field that this class never reads; only setSound
 * returns the builder for chaining.
 */
public class XGCustomPushNotificationBuilder {
    private Uri sound;
    private int flags;
    private int icon;
    private int layoutId;
    private int layoutTextId;
    private int layoutTitleId;
    private int layoutIconId;
    private int layoutIconDrawableId;
    private int layoutTimeId;

    public XGCustomPushNotificationBuilder() {
    }

    public XGCustomPushNotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    public void setLayoutTextId(int id) {
        this.layoutTextId = id;
    }

    public void setLayoutTitleId(int id) {
        this.layoutTitleId = id;
    }

    public void setLayoutIconId(int id) {
        this.layoutIconId = id;
    }

    public void setLayoutIconDrawableId(int id) {
        this.layoutIconDrawableId = id;
    }

    public void setLayoutTimeId(int id) {
        this.layoutTimeId = id;
    }
}
