/* Stand-in for the WeChat SDK BaseReq class: not the real SDK; WeChat billing is not rebuilt here. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
