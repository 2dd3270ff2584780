/* Stand-in for the WeChat SDK BaseResp class: not the real SDK; WeChat billing is not rebuilt here. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
