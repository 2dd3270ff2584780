package com.elmerio.jiaoyou.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 简单弹窗：一句话的提示框、带按钮的提示框、加载中。
 */
public class DialogUtil {

    /** 显示一句话的提示，只有“确定” */
    public static void newAlertDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** 标题或按钮文字为空时不显示；返回的弹窗由调用方 show() */
    public static Dialog newAlertDialog(Activity activity, String title, String msg, String posText,
            DialogInterface.OnClickListener posListener, String negText, DialogInterface.OnClickListener negListener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(posText, posListener).setNegativeButton(negText, negListener).create();
    }

    /** 加载中（转圈 + 文字），点外面不关；返回的弹窗由调用方 show() */
    public static Dialog newLoadingDialog(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** 同 newLoadingDialog */
    public static Dialog newClipLoading(Activity activity, String msg) {
        return newLoadingDialog(activity, msg);
    }
}
