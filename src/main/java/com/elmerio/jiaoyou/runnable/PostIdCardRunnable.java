/*
 * Uploads an ID card picture in two steps and reports OK or FAIL to the handler. The file goes
 * first through ComService.uploadPic, and the path it returns is then sent through
 * UserService.upIdcard for the logged-in user.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.PostIdcardHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.StringUtil;

public class PostIdCardRunnable implements Runnable {
    private String picturePath;
    private Handler handler;

    public PostIdCardRunnable(String picturePath, Handler handler) {
        this.picturePath = picturePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = new Message();
        // Starts as FAIL, so a blank path, an error at either step or any thrown Throwable all
        // report FAIL; only success at both steps sets OK.
        message.what = PostIdcardHandler.FAIL;
        try {
            if (StringUtil.isNotBlank(picturePath)) {
                AusResultDo rst = ComService.getInstance().uploadPic(picturePath);
                if (rst.isError() == false) {
                    AusResultDo ret = UserService.getInstance().upIdcard(F.user.getUid(),
                            F.user.getSkey(), rst.getResut().toString());
                    if (ret.isError() == false) {
                        message.what = PostIdcardHandler.OK;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Sending in finally means each run posts exactly one message, even when a step
            // throws.
            handler.sendMessage(message);
        }
    }
}
