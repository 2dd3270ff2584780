/*
 * Finishes a photo delete on the creating thread. Success removes the photo, which comes in the
 * bundle under the key photo, from the screen. Failure shows a toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalPhotoActivity;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;

/**
 * Description:删除照片<br/>
 */
public class DeletePhotoHandler extends Handler {

    private BaseActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public DeletePhotoHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs before the switch, so any what code, even an unknown one, closes the dialog.
        activity.dismissLoadingDialog();
        switch (msg.what) {
            case SUCCESS:
                Bundle data = msg.getData();
                // SUCCESS needs the activity to be a PersonalPhotoActivity; the cast on the next
                // line throws ClassCastException for any other BaseActivity.
                UserPhotoDo photoDo = (UserPhotoDo)data.getSerializable("photo");
                ((PersonalPhotoActivity)activity).deleteSuccess(photoDo);
                break;

            case FAIL:
                Toast.makeText(activity, "删除失败,请重试", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
