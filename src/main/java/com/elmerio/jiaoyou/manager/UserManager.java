/*
 * Applies a server user bundle to local storage. Positive sync stamps decide which parts are
 * written: the user row first, then wants, then photos. F.user is refreshed from the database
 * after the user row changes.
 */
package com.elmerio.jiaoyou.manager;

import android.content.Context;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;

public class UserManager {

    private static UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private UserManager() {

    }

    public void syncUserAndCache(UserWrap userWrap, Context context){
        if(userWrap==null||context==null||userWrap.getUserSync()==null)
            return;
        if(userWrap.getUserSync().getUserSync()>0){
            UserDo userDo = userWrap.getUser();

            userDo.setUserSync(userWrap.getUserSync().getUserSync());

            // Non-positive want and photo stamps are stored as null.
            userDo.setWantSync(userWrap.getUserSync().getUserWantSync()>0?userWrap.getUserSync().getUserWantSync():null);

            userDo.setPhotoSync(userWrap.getUserSync().getPhotoSync()>0?userWrap.getUserSync().getPhotoSync():null);

            UserDao userDao = new UserDao(context);

            userDao.updateUser(userDo);

            // Reload so that F.user reflects what the database kept.
            F.user = userDao.getUser();
        }
        if(userWrap.getUserSync().getUserWantSync()>0){
            UserWantDo ub = userWrap.getUserWant();
            if(ub!=null)
                new UserWantDao(context).updateUserWant(ub);
        }
        if(userWrap.getUserSync().getPhotoSync()>0){
            // Uses F.user's uid, so F.user must already be set when this runs without the user
            // branch above.
            new UserPhotoDao(context).delOldAndinsNew(F.user.getUid(),userWrap.getPhotos());
        }
    }
}
