/*
 * Binds a list of ChatFo conversation rows to a list view, drawing rows from system senders (fuid
 * below F.MAX_SYS_UID) with one layout and rows from users with another. Both builders parse the
 * row's content as JSON and turn its chatType into a one-line preview. Taps are handled here too:
 * a user's face opens that user's profile, and a row tap opens a chat or a dedicated screen chosen
 * by sender. Opening a chat that has unread messages zeroes the row's count, marks the message
 * read through MessageManager and posts an EventMessage on the default EventBus.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.AppListActivity;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.activity.LookmeActivity;
import com.elmerio.jiaoyou.activity.LookmeVipActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.widget.CircularImage;
import com.elmerio.jiaoyou.dao.domain.ChatFo;
import com.elmerio.jiaoyou.dao.domain.ChatHeartDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.SayHelloDo;
import com.elmerio.jiaoyou.dao.domain.SysUid;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.manager.MessageManager;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.EventMessage;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    private Context activity;
    /**
     * Shared with the caller and replaced by setData; getCount treats null as an empty list, while
     * getItem and the builders expect the position to exist.
     */
    List<ChatFo> data;

    public MessageAdapter(Context activity,
                          List<ChatFo> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setData(List<ChatFo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a system row and 1 a user row; getView applies the same test, so a recycled
        // view handed back for a row always holds the matching holder type and the casts in the
        // builders hold.
        return data.get(position).getFuid() < F.MAX_SYS_UID ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return data.get(position).getFuid() < F.MAX_SYS_UID ? getSysView(position, convertView, parent) : getUserView(position, convertView, parent);
    }


    // 用户
    private View getUserView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in a UserHolder on the row's tag,
        // so recycled rows skip findViewById.
        UserHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.user_msg_item, null);
            viewHolder = new UserHolder();
            viewHolder.clickLayout = convertView.findViewById(R.id.clickLayout);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.content);
            viewHolder.face = (CircularImage) convertView
                    .findViewById(R.id.face);
            viewHolder.newMsg = (TextView) convertView
                    .findViewById(R.id.newMsg);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserHolder) convertView.getTag();
        }
        ChatFo fo = data.get(position);
        // With no url the loader drops a load still running for this recycled view and shows the
        // default face.
        ImageUtil.setImageFast(fo.getFface(), viewHolder.face, ImageUtil.PhotoType.SMALL);
        // Content that is not a JSON object is shown whole with its HTML stripped; a JSON object
        // without chatType falls to the default case as 0.
        JSONObject contentObj = JsonUtil.json2JsonObject(fo.getContent());
        if (contentObj == null) {
            viewHolder.content.setText(StringUtil.deHtml(fo.getContent()));
        } else {
            int chatType = 0;
            Integer type_ = contentObj.getInteger("chatType");
            if (type_ != null) {
                chatType = type_;
            }
            // Types 1 and 5 show their own text with HTML stripped, 2 and 3 show fixed
            // placeholders for image and voice, and 4 shows its text or a placeholder when it has
            // none; any other type asks the user to upgrade.
            switch (chatType) {
                case 1:
                    ChatTextDo text = JsonUtil.Json2T(fo.getContent(), ChatTextDo.class);
                    viewHolder.content.setText(StringUtil.deHtml(text.getContent()));
                    viewHolder.content.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.content.setText("[图片]");
                    viewHolder.content.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.content.setText("[语音]");
                    viewHolder.content.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // 砰然心动
                    ChatHeartDo heart = JsonUtil.Json2T(fo.getContent(), ChatHeartDo.class);
                    if (heart.getContent() == null) {
                        viewHolder.content.setText("[砰然心动]");
                    } else {
                        viewHolder.content.setText(heart.getContent());
                    }
                    viewHolder.content.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // 招呼
                    SayHelloDo hello = JsonUtil.Json2T(fo.getContent(), SayHelloDo.class);
                    viewHolder.content.setText(StringUtil.deHtml(hello.getContent()));
                    viewHolder.content.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.content.setText("[请升级版本以获取消息内容]");
                    break;
            }
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the row does not shift between
        // read and unread states; a count of 3 shows "3".
        if (fo.getNews() > 0) {
            viewHolder.newMsg.setVisibility(View.VISIBLE);
            viewHolder.newMsg.setText("" + fo.getNews());
        } else {
            viewHolder.newMsg.setVisibility(View.INVISIBLE);
        }
        viewHolder.time.setText(DateUtil.getTimeIntervalSince(fo.getCtime()));
        viewHolder.nick.setText(StringUtil.deHtml(fo.getFnick()));

        // Face and row both carry the ChatFo so the shared onClick can tell which row and which
        // target was tapped.
        viewHolder.face.setOnClickListener(this);
        viewHolder.face.setTag(fo);
        viewHolder.clickLayout.setOnClickListener(this);
        viewHolder.clickLayout.setTag(fo);
        return convertView;
    }


    // 系统消息
    private View getSysView(int position, View convertView, ViewGroup parent) {
        // Same holder pattern as getUserView, with a SysHolder that adds a title.
        SysHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.sys_msg_item, null);
            viewHolder = new SysHolder();
            viewHolder.clickLayout = convertView.findViewById(R.id.clickLayout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.content);
            viewHolder.newMsg = (TextView) convertView
                    .findViewById(R.id.newMsg);
            viewHolder.face = (CircularImage) convertView
                    .findViewById(R.id.face);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SysHolder) convertView.getTag();
        }
        ChatFo fo = data.get(position);

        // The title comes from the sender's SysUid entry; Recommend_App rows may replace it below.
        viewHolder.title.setText(SysUid.getMessageName(Integer.valueOf(fo.getFuid())).value);
        if (fo.getNews() > 0) {
            viewHolder.newMsg.setVisibility(View.VISIBLE);
            viewHolder.newMsg.setText("" + fo.getNews());
        } else {
            viewHolder.newMsg.setVisibility(View.INVISIBLE);
        }
        // The face is reset on every bind so a recycled row never keeps another sender's icon;
        // LOOK_ME gets its own drawable and every other system sender the other one.
        if (fo.getFuid() == SysUid.LOOK_ME.key) {
            viewHolder.face.setImageResource(R.drawable.shuikanguowo_morentubiao);
        } else {
            viewHolder.face.setImageResource(R.drawable.xitongtongzhi);
        }
        JSONObject contentObj = JsonUtil.json2JsonObject(fo.getContent());
        if (contentObj == null) {
            viewHolder.content.setText(StringUtil.deHtml(fo.getContent()));
        } else {
            int chatType = 0;
            Integer type_ = contentObj.getInteger("chatType");
            if (type_ != null) {
                chatType = type_;
            }
            // System rows know only types 1 to 3, and type 1 is shown in one of three ways
            // depending on the sender.
            switch (chatType) {
                case 1:
                    ChatTextDo text = JsonUtil.Json2T(fo.getContent(), ChatTextDo.class);
                    if (fo.getFuid() == SysUid.LOOK_ME.key) {
                        // LOOK_ME text is rendered as HTML, keeping its formatting, where other
                        // senders have their markup stripped.
                        viewHolder.content.setText(Html.fromHtml(text.getContent()));
                    } else if (fo.getFuid() == SysUid.Recommend_App.key) {
                        // For Recommend_App the content field is itself a JSON string holding an
                        // app's icon, desc and name, which replace the default face, the preview
                        // and the title.
                        JSONObject obj = JsonUtil.json2JsonObject(contentObj.getString("content"));
                        ImageUtil.setImageFast(obj.getString("icon"), viewHolder.face, ImageUtil.PhotoType.BIG);
                        viewHolder.content.setText(obj.getString("desc"));
                        viewHolder.title.setText(obj.getString("name"));
                    } else {
                        viewHolder.content.setText(StringUtil.deHtml(text.getContent()));
                    }
                    break;
                case 2:
                    viewHolder.content.setText("[图片]");
                    break;
                case 3:
                    viewHolder.content.setText("[语音]");
                    break;
                default:
                    viewHolder.content.setText("[请升级版本以获取消息内容]");
                    break;
            }
        }
        viewHolder.time.setText(DateUtil.getTimeIntervalSince(fo.getCtime()));
        // Only the row is clickable here; system rows register no face listener, so the R.id.face
        // case in onClick is reached from user rows only.
        viewHolder.clickLayout.setOnClickListener(this);
        viewHolder.clickLayout.setTag(fo);
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The ChatFo on the tag was set at bind time; a view without one is ignored in both cases.
        switch (v.getId()) {
            case R.id.face:
                ChatFo fo = (ChatFo) v.getTag();
                if (fo != null) {
                    // Only uid, nick and face are known from the row, so the profile screen gets a
                    // partly filled UserDo under the "UP" extra.
                    UserDo user = new UserDo();
                    user.setUid(fo.getFuid());
                    user.setNick(fo.getFnick());
                    user.setFace(fo.getFface());
                    Intent intent = new Intent(activity, PersonalInfoActivity.class);
                    intent.putExtra("UP", user);
                    activity.startActivity(intent);
                }
                break;
            case R.id.clickLayout:
                ChatFo cfo = (ChatFo) v.getTag();
                if (cfo != null) {
                    // Four targets: a plain system sender opens a chat titled with its SysUid name
                    // and the "hide_sys" flag set, LOOK_ME opens one of two Lookme screens,
                    // Recommend_App opens the app list, and any remaining fuid is a user row and
                    // opens a normal chat.
                    if (cfo.getFuid() < F.MAX_SYS_UID && cfo.getFuid() != SysUid.LOOK_ME.key && cfo.getFuid() != SysUid.Recommend_App.key) {
                        JSONObject contentObj = JsonUtil.json2JsonObject(cfo.getContent());
                        if (contentObj == null) {
                            StringUtil.deHtml(cfo.getContent());
                        } else {
                            int chatType = 0;
                            Integer type_ = contentObj.getInteger("chatType");
                            if (type_ != null) {
                                chatType = type_;
                            }
                            switch (chatType) {
                                case 1:
                                    ChatTextDo text = JsonUtil.Json2T(cfo.getContent(), ChatTextDo.class);
                                    StringUtil.deHtml(text.getContent());
                                    break;
                            }
                        }
                        // The chat's nick comes from SysUid rather than from the row's fnick.
                        Intent sm = new Intent(activity,
                                ChatActivity.class);
                        UserDo msg = new UserDo();
                        msg.setUid(cfo.getFuid());
                        msg.setNick(SysUid.getMessageName(cfo.getFuid()).value);
                        sm.putExtra("kf", msg);
                        sm.putExtra("hide_sys", true);
                        activity.startActivity(sm);

                        // Zeroing the count on the ChatFo held in data hides the badge the next
                        // time this row is bound; the read is then recorded by message id and
                        // sender, and code 5102324 is posted for subscribers on the default bus.
                        if (cfo.getNews() > 0) {
                            cfo.setNews(0);
                            MessageManager.getInstance().readMessageById(cfo.getMid(),
                                    cfo.getFuid());
                            EventBus.getDefault().post(
                                    new EventMessage(
                                            5102324, null,
                                            -1, -1));
                        }
                    } else if (cfo.getFuid() == SysUid.LOOK_ME.key) {
                        Intent intent;
                        // The VIP flag of the signed-in user picks the screen; this branch leaves
                        // the unread count unchanged.
                        if (VipUtil.isVipUser(F.user.getVip())) {
                            intent = new Intent(activity, LookmeVipActivity.class);
                        } else {
                            intent = new Intent(activity, LookmeActivity.class);
                        }
                        activity.startActivity(intent);
                    } else if (cfo.getFuid() == SysUid.Recommend_App.key) {
                        Intent intent = new Intent(activity, AppListActivity.class);
                        // Here the unread count is cleared before the app list starts, in the
                        // reverse order of the chat branches, using the same three steps.
                        if (cfo.getNews() > 0) {
                            cfo.setNews(0);
                            MessageManager.getInstance().readMessageById(cfo.getMid(), cfo.getFuid());
                            EventBus.getDefault().post(new EventMessage(5102324, null, -1, -1));
                        }
                        activity.startActivity(intent);
                    } else {
                        // A user chat gets the row's own nick and face, unlike the system chat
                        // above.
                        Intent sm = new Intent(activity, ChatActivity.class);
                        UserDo user = new UserDo();
                        user.setUid(cfo.getFuid());
                        user.setNick(cfo.getFnick());
                        user.setFace(cfo.getFface());
                        sm.putExtra("kf", user);
                        activity.startActivity(sm);
                        if (cfo.getNews() > 0) {
                            cfo.setNews(0);
                            MessageManager.getInstance().readMessageById(cfo.getMid(), cfo.getFuid());
                            EventBus.getDefault().post(new EventMessage(5102324, null, -1, -1));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Caches a user row's views and is stored as that row's tag.
     */
    static class UserHolder {
        CircularImage face;
        TextView nick;
        TextView content;
        TextView time;
        TextView newMsg;
        View clickLayout;
    }

    static class SysHolder {
        TextView title;
        TextView content;
        CircularImage face;
        TextView time;
        TextView newMsg;
        View clickLayout;
    }

}
