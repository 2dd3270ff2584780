/* Stand-in for the Tencent XG push XGIOperateCallback interface: not the real SDK; push is not rebuilt here. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
