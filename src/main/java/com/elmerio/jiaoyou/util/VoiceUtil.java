package com.elmerio.jiaoyou.util;

import android.os.Environment;

import com.elmerio.jiaoyou.F;

import java.io.File;

public class VoiceUtil {

    public static boolean haveSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A new, not yet written recording file under F.USER_VOICE_LOCAL; null if the folder can't be made. */
    public static File createVoiceFile() {
        File dir = new File(F.USER_VOICE_LOCAL);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, System.currentTimeMillis() + ".amr");
    }
}
