/*
 * Binds a conversation's messages to list rows, choosing the row kind from the chatType field in
 * each message's JSON content: plain or system text, photo, voice, or a type-4 message that is
 * either a heart notice or a greeting. getItemViewType and getView parse the content the same way,
 * so each recycled row reaches a builder whose layout and view holder match it. Each builder
 * inflates a left layout for received messages and a right layout for sent ones, then fills in the
 * time header, avatar, send state and body. Taps on avatars, photos and voice bubbles return to
 * onClick through view tags, and all voice rows share one MediaPlayer and the current
 * AnimationDrawable. System-message text is turned into clickable spans by getRichText and
 * jumpClick, which open other screens or start a background update.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.ContentParse;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.BuyMonthActivity;
import com.elmerio.jiaoyou.activity.BuyVipActivity;
import com.elmerio.jiaoyou.activity.ImageActivity;
import com.elmerio.jiaoyou.activity.NewBuyActivity;
import com.elmerio.jiaoyou.activity.PerfectFaceActivity;
import com.elmerio.jiaoyou.activity.PersonalEditActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.PostEditActivity;
import com.elmerio.jiaoyou.activity.PostIdcardActivity;
import com.elmerio.jiaoyou.activity.SendPhoneMoneyActivity;
import com.elmerio.jiaoyou.activity.widget.CircularImage;
import com.elmerio.jiaoyou.activity.widget.dialog.VipIconDialog;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatHeartDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.JumpEnum;
import com.elmerio.jiaoyou.handler.SellUpdateHandler;
import com.elmerio.jiaoyou.runnable.SellUpdateRunnable;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.ImageUtil.PhotoType;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serves as its own click listener for avatars, photo areas and voice bubbles, and tells them
 * apart by view id in onClick. The listener passed to the constructor is attached only to the fail
 * buttons of sent rows.
 */
public class ChatAdapter extends BaseAdapter implements OnClickListener {

    /**
     * The list is held by reference rather than copied, so the caller's later changes show once
     * the list redraws. A null list gives a count of zero.
     */
    private List<ChatDo> chats;// 消息对象数组

    /**
     * Decoded local thumbnails keyed by file path, filled by getBitmapFromLocalCache. As a
     * WeakHashMap it may drop entries during garbage collection, and the file is then decoded
     * again on the next bind.
     */
    private WeakHashMap<String, Bitmap> picCache = new WeakHashMap<String, Bitmap>();

    /**
     * Zero means not yet computed. getBitmapFromLocalCache sets it on first use, through
     * initMaxPicLength, to half the screen width.
     */
    private int MAX_PIC_LENGTH = 0; // 对话框图片的最大边界,待初始化

    private LayoutInflater mInflater;
    /**
     * Used as the context for inflating rows, building intents and the dialogs, and starting every
     * screen that a tap opens.
     */
    private BaseActivity activity;
    /**
     * The other party in the chat. Its face, nick and uid supply the received avatars, the heart
     * notice text and the check in onClick that decides which profile screen an avatar tap opens.
     */
    private UserDo friend;

    /**
     * Attached only to the fail button of sent rows whose send has timed out. That button's tag
     * holds the row's ChatDo.
     */
    private OnClickListener onClickListener;

    /**
     * Milliseconds (60,000) a sent message may stay unconfirmed before its row replaces the
     * progress view with the fail button.
     */
    private static final long MAX_SEND_TIME = 1 * 60 * 1000;

    /**
     * Gap in milliseconds (60,000) below which a row hides its time header because the previous
     * message was recent.
     */
    private static final long MIN_RECENT_TIME = 1 * 60 * 1000;

    public ChatAdapter(BaseActivity baseActivity, List<ChatDo> coll, UserDo friend,
                       OnClickListener onClickListener) {
        this.chats = coll;
        this.friend = friend;
        this.activity = baseActivity;
        this.onClickListener = onClickListener;
        // The VipIconDialog is built once here and reused each time a VERIFY link from jumpClick
        // is tapped.
        dialog = new VipIconDialog(baseActivity, false);
        mInflater = LayoutInflater.from(activity);
    }

    public Context getContext() {
        return activity;
    }

    public int getCount() {
        return chats != null ? chats.size() : 0;
    }

    /**
     * Replaces the list and the friend without notifying the list view, so callers need
     * notifyDataSetChanged before the rows show the new data.
     */
    public void setData(List<ChatDo> chats, UserDo friend) {
        this.chats = chats;
        this.friend = friend;
    }

    public Object getItem(int position) {
        return chats.get(position);
    }

    /**
     * Uses the position as the id, so a row's id changes when messages are inserted before it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps each message to one of 8 row types, a pair per chatType with even for received and odd
     * for sent. For example, chatType 3 received gives 4 and sent gives 5. Content that does not
     * parse as JSON, or has no chatType, counts as chatType 1 and gives 0 or 1, as does a greeting
     * (chatType 4 with content). Every value
     * returned must stay below getViewTypeCount().
     */
    public int getItemViewType(int position) {
        int result = 0;
        ChatDo chatDo = chats.get(position);
        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());
        int chatType = 1;
        // 如果JSON对象无法解析的话，就作为普通文本消息处理
        if (json != null) {
            Integer type = json.getInteger("chatType");
            chatType = type == null ? 1 : type;
        }
        switch (chatType) {
            case 2:
                result = chatDo.getReceive() ? 2 : 3;
                break;
            case 3:
                result = chatDo.getReceive() ? 4 : 5;
                break;
            case 4:
                // A greeting (chatType 4 with content) is built by getSayHello in the text row's
                // layout and holder, so it shares the text row's type; a heart keeps its own.
                if (json.getString("content") != null) {
                    result = chatDo.getReceive() ? 0 : 1;
                } else {
                    result = chatDo.getReceive() ? 6 : 7;
                }
                break;
            default:
                result = chatDo.getReceive() ? 0 : 1;
                break;
        }
        return result;
    }

    public int getViewTypeCount() {
        return 8;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("chatAdapter", "position:" + position + " view:" + convertView);

        ChatDo chatDo = chats.get(position);
        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());

        // Parses chatType exactly as getItemViewType does. The two must stay in step, because the
        // convertView handed in comes from a row of the type getItemViewType reported, and each
        // builder casts its tag to its own holder class.
        int type = 1;
        if (json != null) {
            Integer t = json.getInteger("chatType");
            type = t == null ? 1 : t;
        }

        View retView = null;
        switch (type) {
            case 2:
                retView = getPicView(chatDo, position, convertView);
                break;
            case 3:
                retView = getVoiceView(chatDo, position, convertView);
                break;
            case 4:
                ChatHeartDo chatHeartDo = JsonUtil.Json2T(chatDo.getContent(),
                        ChatHeartDo.class);

                // A type-4 message with no content is a heart notice and one with content is a
                // greeting. This matches the split in getItemViewType.
                if (chatHeartDo.getContent() == null) {
                    retView = getHeartView(chatDo, position, convertView);
                } else {
                    retView = getSayHello(chatDo, position, convertView);
                }


                break;
            default:
                // All other types are text. Senders whose fuid is above F.MAX_SYS_UID get the
                // plain text row, and the rest get the system row with rich links. Both use
                // ChatViewHolder and the same two layouts under view types 0 and 1.
                if (chatDo.getFuid() > F.MAX_SYS_UID) {
                    retView = getChatView(chatDo, position, convertView);
                } else {
                    retView = getGUANFANG(chatDo, position, convertView);
                }

        }

        return retView;
    }

    /**
     * Builds a greeting row. It follows getChatView but reads the text through ChatHeartDo and
     * loads both avatars without checking whether the face value is null.
     */
    private View getSayHello(ChatDo chatDo, int position, View convertView) {
        ChatViewHolder viewHolder;
        boolean isReceive = chatDo.getReceive();
        // A fresh row is inflated from the left layout for a received message and the right layout
        // for a sent one. A recycled row keeps its layout, which holds because getItemViewType
        // gives received and sent rows different types, so one is never recycled into the other.
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new ChatViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
                // Only the sent layout has a fail button and a progress view. For received rows
                // these holder fields stay null and are used only in the sent branch below.
                viewHolder.failButton = (ImageButton) convertView
                        .findViewById(R.id.fail_btn);
                viewHolder.process = convertView.findViewById(R.id.progress);

            }

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.icon);
            viewHolder.isComMsg = isReceive;
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());
        // A tag of 1 in the content shows the tag label. A missing tag, or content that is not
        // JSON, counts as 0 and hides it. For example, tag 1 shows the label and tag 2 hides it.
        int tag = json == null ? 0 : (json.getInteger("tag") == null ? 0
                : json.getInteger("tag"));
        viewHolder.tvTag.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);

        // The time header shows on the first row and whenever the gap to the previous message is
        // at least MIN_RECENT_TIME. For example, ctimes of 100,000 and 145,000 differ by 45,000
        // ms, so the second row hides its header, while a gap of exactly 60,000 shows it.
        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }
        if (chatDo.getReceive()) {
            ImageUtil.setImageFast(friend.getFace(), viewHolder.icon,
                    PhotoType.SMALL);
        } else {
            ImageUtil.setImageFast(F.user.getFace(), viewHolder.icon,
                    PhotoType.SMALL);
            // An unconfirmed sent message shows the spinner until MAX_SEND_TIME has passed, then
            // the fail button. For example, a message sent 90,000 ms ago and still unconfirmed
            // gives 90,000 > 60,000, so the fail button appears with the ChatDo as its tag. A
            // confirmed message hides both views. The check runs only when the row is bound again.
            if (!chatDo.getState()) {
                if ((System.currentTimeMillis() - chatDo.getCtime()) > MAX_SEND_TIME) {
                    viewHolder.process.setVisibility(View.INVISIBLE);
                    viewHolder.failButton.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setTag(chatDo);
                    viewHolder.failButton.setOnClickListener(onClickListener);
                }
                else {
                    viewHolder.process.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                viewHolder.process.setVisibility(View.INVISIBLE);
                viewHolder.failButton.setVisibility(View.INVISIBLE);
            }
        }

        // The icon's tag is the friend's uid on received rows and the user's own uid on sent rows.
        // onClick compares it with the friend's uid to choose which screen to open.
        viewHolder.icon.setTag(chatDo.getReceive() ? chatDo.getFuid() : chatDo
                .getUid());
        viewHolder.icon.setOnClickListener(this);

        ChatHeartDo textDo = JsonUtil.Json2T(chatDo.getContent(),
                ChatHeartDo.class);
        // When the content cannot be mapped onto the bean, the raw content string is shown
        // instead.
        if (textDo == null) {
            viewHolder.tvContent.setText(""
                    + chatDo.getContent());
        } else {
            viewHolder.tvContent.setText(textDo.getContent());
        }
        viewHolder.tvContent.setTag(chatDo);
        return convertView;
    }

    /**
     * Builds a plain text row for a non-system sender. Avatars are loaded only when the face value
     * is non-null, and the text is read through ChatTextDo.
     */
    private View getChatView(ChatDo chatDo, int position, View convertView) {
        ChatViewHolder viewHolder;

        boolean isReceive = chatDo.getReceive();
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new ChatViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
                viewHolder.failButton = (ImageButton) convertView
                        .findViewById(R.id.fail_btn);
                viewHolder.process = convertView.findViewById(R.id.progress);

            }

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.icon);
            viewHolder.isComMsg = isReceive;
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());
        int tag = json == null ? 0 : (json.getInteger("tag") == null ? 0
                : json.getInteger("tag"));
        viewHolder.tvTag.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);

        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }

        if (chatDo.getReceive()) {

            if (friend.getFace() != null) {
                ImageUtil.setImageFast(friend.getFace(), viewHolder.icon,
                        PhotoType.SMALL);
            }
        } else {
            if (F.user.getFace() != null) {
                ImageUtil.setImageFast(F.user.getFace(), viewHolder.icon,
                        PhotoType.SMALL);
            }
            if (!chatDo.getState()) {
                if ((System.currentTimeMillis() - chatDo.getCtime()) > MAX_SEND_TIME) {
                    viewHolder.process.setVisibility(View.INVISIBLE);
                    viewHolder.failButton.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setTag(chatDo);
                    viewHolder.failButton.setOnClickListener(onClickListener);
                }
                else {
                    viewHolder.process.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                viewHolder.process.setVisibility(View.INVISIBLE);
                viewHolder.failButton.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.icon.setTag(chatDo.getReceive() ? chatDo.getFuid() : chatDo
                .getUid());
        viewHolder.icon.setOnClickListener(this);

        ChatTextDo textDo = JsonUtil.Json2T(chatDo.getContent(),
                ChatTextDo.class);
        // Content that does not parse as JSON is shown as the raw string.
        if (textDo == null) {
            viewHolder.tvContent.setText(""
                    + chatDo.getContent());
        } else {
            viewHolder.tvContent.setText(textDo.getContent());
        }
        viewHolder.tvContent.setTag(chatDo);
        return convertView;
    }

    /**
     * Builds a voice row: a duration label, plus a bubble whose VoiceTag lets onClick find both
     * the message to play and the icon to animate.
     */
    private View getVoiceView(ChatDo chatDo, int position, View convertView) {
        VoiceViewHolder viewHolder;
        boolean isReceive = chatDo.getReceive();
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new VoiceViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_voice_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_voice_right, null);
                // The sent voice layout names its fail button voice_fail_btn rather than fail_btn.
                viewHolder.failButton = (ImageButton) convertView
                        .findViewById(R.id.voice_fail_btn);
                viewHolder.process = convertView.findViewById(R.id.progress);
            }
            viewHolder.voicePhoto = (ImageView) convertView
                    .findViewById(R.id.voice_photo);

            viewHolder.content = convertView
                    .findViewById(R.id.chat_voice_content_layout);

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.icon);
            viewHolder.isComMsg = isReceive;
            viewHolder.duration = (TextView) convertView
                    .findViewById(R.id.duration);

            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (VoiceViewHolder) convertView.getTag();
        }

        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());
        int tag = json == null ? 0 : (json.getInteger("tag") == null ? 0
                : json.getInteger("tag"));
        viewHolder.tvTag.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);

        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }

        if (chatDo.getReceive()) {
            ImageUtil.setImageFast(friend.getFace(), viewHolder.icon,
                    PhotoType.SMALL);
        } else {
            ImageUtil.setImageFast(F.user.getFace(), viewHolder.icon,
                    PhotoType.SMALL);
            if (!chatDo.getState()) {
                if ((System.currentTimeMillis() - chatDo.getCtime()) > MAX_SEND_TIME) {
                    viewHolder.process.setVisibility(View.INVISIBLE);
                    viewHolder.failButton.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setTag(chatDo);
                    viewHolder.failButton.setOnClickListener(onClickListener);
                }
                else {
                    viewHolder.process.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                viewHolder.process.setVisibility(View.INVISIBLE);
                viewHolder.failButton.setVisibility(View.INVISIBLE);
            }
        }

        ChatVoiceDo voice = JsonUtil.Json2T(chatDo.getContent(),
                ChatVoiceDo.class);
        // A duration of 1 or more shows as the number followed by a double-quote mark, so 5 shows
        // as 5". Zero, negative values and unparsed content leave the label empty.
        if (voice != null && voice.getDuration() >= 1) {
            viewHolder.duration.setText(voice.getDuration() + "\"");
        } else {
            viewHolder.duration.setText("");
        }

        viewHolder.icon.setTag(chatDo.getReceive() ? chatDo.getFuid() : chatDo
                .getUid());
        viewHolder.icon.setOnClickListener(this);

        // A new VoiceTag is made on every bind, so a recycled bubble points at its current message
        // and icon rather than the ones it showed before.
        VoiceTag vt = new VoiceTag();
        vt.image = viewHolder.voicePhoto;
        vt.voiceChat = chatDo;
        viewHolder.content.setTag(vt);
        viewHolder.content.setOnClickListener(this);

        return convertView;
    }

    /**
     * Builds a photo row. It prefers a thumbnail decoded from the local file and falls back to
     * loading the remote url.
     */
    private View getPicView(ChatDo chatDo, int position, View convertView) {

        PicViewHolder viewHolder;
        boolean isReceive = chatDo.getReceive();
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new PicViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_pic_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_pic_right, null);
                viewHolder.failButton = (ImageButton) convertView
                        .findViewById(R.id.pic_fail_btn);
                viewHolder.process = convertView.findViewById(R.id.progress);
            }
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.photo);

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.icon);
            viewHolder.isComMsg = isReceive;

            // The photo area is the click target. Its tag carries the ChatDo that onClick uses to
            // open the full image.
            viewHolder.contentArea = convertView
                    .findViewById(R.id.chat_pic_content_layout);
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PicViewHolder) convertView.getTag();
        }

        JSONObject json = JsonUtil.json2JsonObject(chatDo.getContent());
        int tag = json == null ? 0 : (json.getInteger("tag") == null ? 0
                : json.getInteger("tag"));
        viewHolder.tvTag.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);

        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }

        if (chatDo.getReceive()) {

            ImageUtil.setImageFast(friend.getFace(), viewHolder.icon,
                    PhotoType.SMALL);

        } else {
            ImageUtil.setImageFast(F.user.getFace(), viewHolder.icon,
                    PhotoType.SMALL);
            if (!chatDo.getState()) {
                if ((System.currentTimeMillis() - chatDo.getCtime()) > MAX_SEND_TIME) {
                    viewHolder.process.setVisibility(View.INVISIBLE);
                    viewHolder.failButton.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setTag(chatDo);
                    viewHolder.failButton.setOnClickListener(onClickListener);
                }
                else {
                    viewHolder.process.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                viewHolder.process.setVisibility(View.INVISIBLE);
                viewHolder.failButton.setVisibility(View.INVISIBLE);
            }
        }
        ChatPhotoDo beanChatPicDo = JsonUtil.Json2T(chatDo.getContent(),
                ChatPhotoDo.class);
        Bitmap bm = null;

        // The local path is tried first through the thumbnail cache. If it is blank or does not
        // decode, ImageUtil loads the remote url at BIG size.
        if (StringUtil.isNotBlank(beanChatPicDo.getLocalUrl())) {
            bm = getBitmapFromLocalCache(beanChatPicDo.getLocalUrl());
        }
        if (bm == null) {
            ImageUtil.setImageFast(beanChatPicDo.getUrl(), viewHolder.photo,
                    PhotoType.BIG);
        } else {
            viewHolder.photo.setImageBitmap(bm);
        }

        viewHolder.icon.setTag(chatDo.getReceive() ? chatDo.getFuid() : chatDo
                .getUid());
        viewHolder.icon.setOnClickListener(this);

        // 给contentArea的Tag设置父item所持有的消息对象
        viewHolder.contentArea.setTag(chatDo);
        // A tap on the photo area reaches onClick, which reads the ChatDo from this tag to open
        // ImageActivity.
        viewHolder.contentArea.setOnClickListener(this);

        return convertView;
    }

    private void initMaxPicLength() {
        // Caps thumbnails at half the screen width; for example, a width of 1080 gives 540.
        // Integer division drops the half pixel for an odd width.
        MAX_PIC_LENGTH = ScreenUtil.getScreenWidth(activity) * 1 / 2;
    }

    /**
     * Returns the cached thumbnail for the path, or decodes one with ImageUtil bounded by
     * MAX_PIC_LENGTH, passing 160 * 1024 as the last argument. A null result is not cached, so an
     * unreadable file is tried again on the next bind.
     */
    private Bitmap getBitmapFromLocalCache(String uri) {
        Bitmap bm = picCache.get(uri);
        if (bm == null) {
            // MAX_PIC_LENGTH stays 0 until the first decode, so it is computed lazily here.
            if (MAX_PIC_LENGTH == 0) {
                initMaxPicLength();
            }
            bm = ImageUtil.getThumbnailBitMapByMaxLength(uri, MAX_PIC_LENGTH,
                    160 * 1024);
            if (bm != null)
                picCache.put(uri, bm);
        }
        return bm;
    }

    /**
     * Builds a heart notice row, which holds only the time header and a sentence built from the
     * friend's nick. It has no avatar, no tag label and no send state.
     */
    private View getHeartView(ChatDo chatDo, int position, View convertView) {
        HeartViewHolder viewHolder;

        boolean isReceive = chatDo.getReceive();
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new HeartViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_heart_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_heart_right, null);
            }

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.heartTip = (TextView) convertView
                    .findViewById(R.id.heartTip);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (HeartViewHolder) convertView.getTag();
        }

        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }

        ChatHeartDo chd = JsonUtil.Json2T(chatDo.getContent(),
                ChatHeartDo.class);

        // A received heart invites the user to reply to the friend, and a sent one says the user
        // was moved by the friend. Both read friend.getNick(), so friend must be set before the
        // row is bound.
        if (chatDo.getReceive()) {
            viewHolder.heartTip.setText("\"" + friend.getNick() + "\"对你心动了，赶紧回复吧！");
        } else {
            viewHolder.heartTip.setText("你对" + friend.getNick() + "心动了！");
        }

        return convertView;
    }



    /**
     * Builds a text row for system senders, those with fuid at most F.MAX_SYS_UID, with a fixed
     * icon and content turned into clickable links. Unlike the other text rows, it does not set
     * the tag label or the avatar click target.
     */
    private View getGUANFANG(ChatDo chatDo, int position, View convertView) {
        ChatViewHolder viewHolder;

        boolean isReceive = chatDo.getReceive();
        if (convertView == null) {
            Log.d("chatAdapter", "isReceive" + isReceive);

            viewHolder = new ChatViewHolder();
            if (isReceive) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
                viewHolder.failButton = (ImageButton) convertView
                        .findViewById(R.id.fail_btn);
                viewHolder.process = convertView.findViewById(R.id.progress);

            }

            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.icon);
            viewHolder.isComMsg = isReceive;
            viewHolder.tvTag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        if (position > 0
                && (chatDo.getCtime() - chats.get(position - 1).getCtime()) < MIN_RECENT_TIME) {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(StringUtil.getFormatDate(chatDo
                    .getCtime()));
        }

        if (chatDo.getReceive()) {
            // Both directions use the bundled sys_face drawable instead of loading a face image.
            viewHolder.icon.setImageResource(R.drawable.sys_face);
        } else {
            viewHolder.icon.setImageResource(R.drawable.sys_face);
            if (!chatDo.getState()) {
                if ((System.currentTimeMillis() - chatDo.getCtime()) > MAX_SEND_TIME) {
                    viewHolder.process.setVisibility(View.INVISIBLE);
                    viewHolder.failButton.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setTag(chatDo);
                    viewHolder.failButton.setOnClickListener(onClickListener);
                }
                else {
                    viewHolder.process.setVisibility(View.VISIBLE);
                    viewHolder.failButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                viewHolder.process.setVisibility(View.INVISIBLE);
                viewHolder.failButton.setVisibility(View.INVISIBLE);
            }
        }
        ChatTextDo textDo = JsonUtil.Json2T(chatDo.getContent(),
                ChatTextDo.class);
        // Content that is not JSON is shown as the raw string, as in the plain text row.
        if (textDo == null) {
            textDo = new ChatTextDo();
            textDo.setContent(chatDo.getContent());
        }
        // Content is shown only if, after deHtml, it is non-empty and not just whitespace;
        // otherwise the bubble is blanked. Each literal backslash followed by n becomes a real
        // line break before the links are built.
        if (!TextUtils.isEmpty(StringUtil.deHtml(textDo.getContent()))
                && !TextUtils.isEmpty(StringUtil
                .deHtml(textDo.getContent()).trim())) {

            viewHolder.tvContent.setText(getRichText(StringUtil.deHtml(
                    textDo.getContent()).replace("\\n", "\n")));
            // The ClickableSpans from getRichText respond to taps only when the TextView has
            // LinkMovementMethod.
            viewHolder.tvContent
                    .setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.tvContent.setText("");
        }
        viewHolder.tvContent.setTag(chatDo);
        return convertView;

    }

    /**
     * Dispatches by view id. Each case reads the data it needs from the tag that was set on the
     * view while binding.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon:
                Integer uid = (Integer) v.getTag();
                // A tag equal to the friend's uid opens that user's profile, passing the uid as
                // the UI extra. Any other uid, which on sent rows is the user's own, opens the
                // profile editor.
                if (friend.getUid().equals(uid)) {
                    Intent detail = new Intent(activity,
                            PersonalInfoActivity.class);
                    detail.putExtra("UI", uid.intValue());
                    activity.startActivity(detail);

                } else {
                    Intent editIntent = new Intent(activity,
                            PersonalEditActivity.class);
                    activity.startActivity(editIntent);

                }
                break;

            case R.id.chat_pic_content_layout:
                ChatDo chat = (ChatDo) v.getTag();
                ChatPhotoDo beanChatPicDo = JsonUtil.Json2T(chat.getContent(),
                        ChatPhotoDo.class);
                // The image screen receives both the remote url and the local path, since the row
                // may have been shown from either one.
                Intent photoDetailIntent = new Intent(activity,
                        ImageActivity.class);
                photoDetailIntent.putExtra("source", beanChatPicDo.getUrl());
                photoDetailIntent.putExtra("local",
                        beanChatPicDo.getLocalUrl());

                activity.startActivity(photoDetailIntent);
                break;

            case R.id.chat_voice_content_layout:
                Log.d("chat_voice_content_layout", "onclick:" + v.getTag());
                VoiceTag vt = (VoiceTag) v.getTag();
                ChatVoiceDo voice = JsonUtil.Json2T(vt.voiceChat.getContent(),
                        ChatVoiceDo.class);
                // Playback needs a local file path. Without one, the tap is only logged.
                if (voice.getLocalUrl() != null) {
                    // One MediaPlayer is created on the first tap and shared by all voice rows.
                    // reset() drops any clip loaded before, so tapping a new bubble replaces the
                    // current one.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    mediaPlayer.reset();
                    try {
                        // The previous bubble's animation is stopped first, because the field
                        // tracks only one drawable at a time.
                        if (animationDrawable != null
                                && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        mediaPlayer.setDataSource(voice.getLocalUrl());
                        // prepare() loads the file synchronously on the UI thread. Failures in
                        // setDataSource or prepare land in the catch blocks below, which only
                        // print the stack trace.
                        mediaPlayer.prepare();

                        // The background is set to the incoming or outgoing animation and then
                        // read back as an AnimationDrawable, which relies on those drawables being
                        // animation lists.
                        if (vt.voiceChat.getReceive()) {
                            vt.image
                                    .setBackgroundResource(R.drawable.voice_from_icon_anim);
                        } else {
                            vt.image
                                    .setBackgroundResource(R.drawable.voice_to_icon_anim);
                        }

                        animationDrawable = (AnimationDrawable) vt.image
                                .getBackground();
                        animationDrawable.start();

                        // The completion listener stops and clears the shared animation so that
                        // the next tap starts from a clean state.
                        mediaPlayer
                                .setOnCompletionListener(new OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        // 出错后也会回调此处，此时动画已被置空
                                        if (animationDrawable != null) {
                                            animationDrawable.stop();
                                        }
                                        animationDrawable = null;
                                    }
                                });
                        mediaPlayer
                                .setOnPreparedListener(new OnPreparedListener() {
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                    }
                                });
                        // Returning false from onError makes MediaPlayer go on to call the
                        // completion listener. That is why the completion listener checks for null
                        // after this one has already cleared the field.
                        mediaPlayer.setOnErrorListener(new OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                animationDrawable.stop();
                                animationDrawable = null;
                                return false;
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("Voice", "voice.getLocalUrl()==null");
                }
        }
    }

    /**
     * The player shared by all voice bubbles, created lazily in onClick and halted by stop().
     */
    MediaPlayer mediaPlayer = null;

    /**
     * The animation of the bubble that is currently playing, or null when none is. The completion
     * and error listeners clear it.
     */
    AnimationDrawable animationDrawable = null;

    /**
     * Stops playback if a player has been created, and does nothing before the first voice tap. It
     * leaves any running bubble animation as it is.
     */
    public void stop() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    /**
     * Holder for voice rows. failButton and process are looked up only for sent rows.
     */
    static class VoiceViewHolder {
        public View content;

        public ImageView voicePhoto;

        public TextView tvSendTime;
        public TextView tvTag;
        public CircularImage icon;
        public TextView duration;

        public ImageButton failButton;

        public View process;

        public boolean isComMsg = true;
    }

    /**
     * The tag stored on a voice bubble, so that onClick can reach both the message to play and the
     * icon whose background it animates.
     */
    public static class VoiceTag {
        public ImageView image;
        public ChatDo voiceChat;
    }

    /**
     * Holder shared by greeting, plain text and system text rows, all of which are inflated from
     * the same pair of text layouts.
     */
    static class ChatViewHolder {

        public TextView tvSendTime;
        public TextView tvContent;
        public TextView tvTag;
        public CircularImage icon;
        public ImageButton failButton;

        public View process;

        public boolean isComMsg = true;
    }

    static class HeartViewHolder {
        public TextView tvSendTime;
        public TextView heartTip;
    }

    /**
     * Holder for photo rows. contentArea is the click target and photo is the image view that gets
     * filled.
     */
    static class PicViewHolder {

        public TextView tvSendTime;

        public CircularImage icon;
        public ImageView photo;
        public TextView tvTag;
        public ImageButton failButton;
        public View contentArea;

        public View process;

        public boolean isComMsg = true;
    }

    /**
     * Replaces each jump markup in the content with its display text, carrying a jumpClick span.
     * For each key from getJump, the whole markup from getWholeJump is searched for in the current
     * text and its first match is replaced. The search runs again on each round, so indices stay
     * correct after earlier replacements change the length. For example, markup 12 characters long
     * found at index 5 replaces characters 5 to 16 with the display text.
     */
    private SpannableStringBuilder getRichText(String content) {

        SpannableStringBuilder text = new SpannableStringBuilder(content);
        // Content without jump markup is returned unchanged, as a builder with no spans.
        if (ContentParse.hasMatchJump(content)) {

            Map<Integer, String> jumpMap = ContentParse.getJump(content);
            Map<Integer, String> jumpWholeMap = ContentParse
                    .getWholeJump(content);
            for (final Integer key : jumpMap.keySet()) {

                SpannableStringBuilder jumpText = new SpannableStringBuilder(jumpMap
                        .get(key));
                // The span covers the whole display text, and each map key is passed to jumpClick
                // as the jump id.
                jumpText.setSpan(jumpClick(key), 0, jumpText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                int startIndex = text.toString().indexOf(jumpWholeMap.get(key));

                text = text.replace(startIndex, jumpWholeMap.get(key).length()
                        + startIndex, jumpText);
            }
        }

        return text;
    }

    /**
     * Built in the constructor and shown when a VERIFY link is tapped.
     */
    VipIconDialog dialog;

    /**
     * Makes a link span whose tap acts on the jump id. Most ids start an activity, VERIFY shows
     * the VIP dialog, and N_MONTH and N_SVIP show a loading dialog while a SellUpdateRunnable runs
     * through ThreadUtil. Each id is tested in its own if statement, so an id that matches none of
     * them does nothing.
     */
    public ClickableSpan jumpClick(final int id) {

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent go_Intent = new Intent();
                if (id == JumpEnum.FACE.id) {
                    go_Intent.setClass(activity,
                            PerfectFaceActivity.class);
                    activity.startActivity(go_Intent);
                }

                if (id == JumpEnum.EDIT.id) {
                    go_Intent.setClass(activity,
                            PersonalEditActivity.class);
                    activity.startActivity(go_Intent);
                }
                if (id == JumpEnum.MONTH.id) {
                    go_Intent.setClass(activity,
                            BuyMonthActivity.class);
                    activity.startActivity(go_Intent);
                }
                if (id == JumpEnum.VIP.id) {
                    go_Intent.setClass(activity,
                            BuyVipActivity.class);
                    activity.startActivity(go_Intent);
                }
                if (id == JumpEnum.IDCARD_VERIFY.id) {
                    go_Intent.setClass(activity,
                            PostIdcardActivity.class);
                    activity.startActivity(go_Intent);
                }

                if (id == JumpEnum.LOVE_TREE.id) {
                    go_Intent.setClass(activity,
                            PostEditActivity.class);
                    activity.startActivity(go_Intent);
                }

                if (id == JumpEnum.ACTIVITY.id) {
                    go_Intent.setClass(activity,
                            SendPhoneMoneyActivity.class);
                    activity.startActivity(go_Intent);
                }

                if (id == JumpEnum.VERIFY.id) {
                    dialog.showDialog();
                }
                if (id == JumpEnum.N_MONTH.id) {
                    // The click callback runs on the UI thread, so Looper.myLooper() binds
                    // SellUpdateHandler to that thread's looper together with the activity.
                    activity.showClipLoadingDialog("加载中");
                    ThreadUtil.execute(new SellUpdateRunnable(
                            JumpEnum.N_MONTH.id, new SellUpdateHandler(
                            JumpEnum.N_MONTH.id, Looper.myLooper(),
                            activity)));
                }

                if (id == JumpEnum.N_SVIP.id) {
                    activity.showClipLoadingDialog("加载中");
                    ThreadUtil.execute(new SellUpdateRunnable(
                            JumpEnum.N_SVIP.id, new SellUpdateHandler(
                            JumpEnum.N_SVIP.id, Looper.myLooper(),
                            activity)));
                }
                if (id == JumpEnum.BUY_SERVER.id) {
                    go_Intent.setClass(activity, NewBuyActivity.class);
                    activity.startActivity(go_Intent);
                }

            }

            // Every link is drawn in green (#00ff00) with an underline, whatever the text's own
            // color is.
            public void updateDrawState(TextPaint ds) {// 重写此方法来改变显示的方式
                ds.setColor(Color.parseColor("#00ff00"));// 设置文本颜色
                ds.setUnderlineText(true);// 设置下划线
            }
        };
        return clickSpan;
    }
}
