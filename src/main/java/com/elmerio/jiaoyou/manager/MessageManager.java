/*
 * Marks chats as read. Each call starts a background task that reports the sender uid as read to
 * the server, and updates the local chat store at once without waiting for that task. It then
 * hides the main page's new-message mark when no unread messages remain locally.
 */
package com.elmerio.jiaoyou.manager;

import android.os.AsyncTask;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ChatService;

/**
 * 
 * 聊天新消息管理
 * 
 *
 */
public class MessageManager {

    private static MessageManager INSTANCE = new MessageManager();

    private ChatDao chatDao = new ChatDao(F.APPLICATION);  

    public static MessageManager getInstance() {
        return INSTANCE;
    }
    
    private MessageManager() {
    }

    /**
     * 看过的消息
     * @param fuid
     */
    public void readMessage(Integer fuid) {
        //服务端更改为已读
        new ReadMsgTask().execute(fuid);
        //如果已经没有未读信息，主页面隐藏消息图标
        chatDao.readLocalChat(fuid);
        int count = chatDao.getUnreadMessages();
        if(count == 0){
        	BaseActivity.getActivity(MainActivity.class).hiddenMessageNew();
        }
    }
    
    /**
     * 看过的消息
     * @param fuid
     */
    public void readMessageById(Long _id, Integer fuid) {
        //服务端更改为已读
        new ReadMsgTask().execute(fuid);
        //如果已经没有未读信息，主页面隐藏消息图标
        chatDao.readLocalChatById(_id);
        // Only the one local row with _id is marked read, yet the server call still uses the whole
        // sender uid.
        int count = chatDao.getUnreadMessages();
        if(count == 0){
            BaseActivity.getActivity(MainActivity.class).hiddenMessageNew();
        }
    }

    /**
     * 更新未读消息为已读状态
     */
    class ReadMsgTask extends AsyncTask<Integer, Integer, AusResultDo> {

        @Override
        protected AusResultDo doInBackground(Integer... params) {
            // Only the first parameter is used, and the result is always null, so nothing reacts
            // to completion.
            ChatService.getInstance().readByUid(params[0]);
            return null;
        }

    }
}
