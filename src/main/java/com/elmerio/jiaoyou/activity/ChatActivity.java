/*
 * Runs one conversation screen with a single friend. It loads the stored chats between the current
 * user and that friend from ChatDao, shows them through ChatAdapter, and lets the user send text,
 * a cropped photo or a push-to-talk voice clip. Every send path first checks hasLink. While
 * hasLink is false, the send goes through SendMsgRunnable with a message type (1 text, 2 photo, 3
 * voice) and a SendMsgHandler that holds this activity. Otherwise goSendText, goSendPhoto or
 * goSendVoice builds a ChatDo, hands it to ChatService and appends it to the shared chats list.
 * Incoming messages and send acknowledgements arrive in receiveMessage and are posted to the
 * UI-thread handler.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.ChatAdapter;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.ChatVoiceRecordingDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.UpgradeServiceDialog;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.dao.domain.SellUpdateDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.SendMsgHandler;
import com.elmerio.jiaoyou.manager.MessageManager;
import com.elmerio.jiaoyou.runnable.SendMsgRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.socket.domain.TransMessageReceive;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;
import com.elmerio.jiaoyou.util.VoiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, for key presses in the input box, and for touches on the
 * list and the voice button, so each callback switches on the view id to choose its branch.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener, View.OnTouchListener {

    /**
     * Intent extra key under which the caller must put a serializable UserDo; initData reads it
     * and dereferences it at once, with no null check.
     */
    public static final String KEY_FRIEND = "kf";
    private ListView listView;
    private TextView friendName;
    private EditText editMessage;
    private Button sendBtn;
    private View back;
    private View goRich;
    private View backText;
    private View goPhoto;
    private Handler handler;
    private UserDo friend;
    /**
     * Backing list shared with chatAdapter. It is replaced in initData before the adapter is built
     * over it. After that it is only changed in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<ChatDo> chats = new ArrayList<ChatDo>();
    private ChatAdapter chatAdapter;
    private View textLayout;
    private View richLayout;
    private UserDao userDao;
    private View voiceButton;
    private ChatDao chatDao;
    /**
     * Records whether this screen asked for the soft keyboard, so the edit-box click shows it only
     * once and a list touch hides it only when it was shown.
     */
    private boolean softInput = false;
    private TextView more;
    /**
     * False on every new screen, and only goSendText sets it. Once set, text, photo and voice
     * sends skip the SendMsgRunnable path and go straight to ChatService.
     */
    private boolean hasLink = false;
    /**
     * Set from the same temp file as photoUri when the photo dialog opens; the crop intent writes
     * to photoUri and request 12 reads this file, so the two must stay on one file.
     */
    private File captureFile;
    private Uri cameraUri;
    private Uri photoUri;
    private View replayLayout;
    private Button replayButton;

    private PropertiesUtil prop;

    private Object RecordLock = new Object();

    private ChatVoiceRecordingDialog chatVoiceRecordingDialog;
    private MediaRecorder mediaRecorder;
    /**
     * Set together with voiceStartTime on ACTION_DOWN; it blocks a second recorder while one is
     * running and is required by the ACTION_UP branch before stopping.
     */
    private boolean voiceStarted = false;
    private long voiceStartTime = 0;
    /**
     * Process-wide flag, true from initView until onDestroy, so code outside this screen can tell
     * a chat screen exists; it is shared by every instance of this class.
     */
    public static boolean FLAG_SWITCH=false;
    private MediaPlayer mediaPlayer;

    private File voiceFile;
    String picturePath;
    TextView tip;

    /**
     * Read from the intent extra of the same name. When true, onCreate hides the report button,
     * the tip, the footer and rl_layout2, and onResume keeps the purchase banner hidden.
     */
    boolean hide_sys;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat);
        setStatuebar(this, true);
        // initView must run before initData, because initData writes into friendName, replayLayout
        // and listView, which are looked up here.
        initView();
        initData();
        prop = PropertiesUtil.getInstance();
        // CheckFangPian defaults to true and is cleared right after the tip is shown, so the tip
        // appears only on the first chat screen opened until that preference is reset.
        if (prop.getBoolean(PropertiesUtil.SpKey.CheckFangPian, true)) {
        	tip.setVisibility(View.VISIBLE);
        	prop.setBoolean(PropertiesUtil.SpKey.CheckFangPian, false);
        }
        // Read after initView and initData have already made views visible, so the hiding below
        // overrides their earlier setup.
        hide_sys = getIntent().getBooleanExtra("hide_sys", false);
        if(hide_sys) {
        	findViewById(R.id.rl_layout2).setVisibility(View.GONE);
        	tip.setVisibility(View.GONE);
        	more.setVisibility(View.GONE);
        	replayLayout.setVisibility(View.GONE);
         }
    }

    protected void initView() {
    	FLAG_SWITCH=true;
        more = (TextView) findViewById(R.id.more);
        more.setText("举报");
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);
        tip = (TextView) findViewById(R.id.tip);
        tip.setOnClickListener(this);
        back = findViewById(R.id.back);
        friendName = (TextView) findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listview);
        editMessage = (EditText) findViewById(R.id.chat_editmessage);
        sendBtn = (Button) findViewById(R.id.chat_send);
        textLayout = findViewById(R.id.textLayout);
        richLayout = findViewById(R.id.richLayout);
        backText = findViewById(R.id.backText);
        goPhoto = findViewById(R.id.goPhoto);
        voiceButton = findViewById(R.id.voiceButton);
        goRich = findViewById(R.id.goRich);
        // Inflated with no parent; it only becomes part of the list when initData adds it as a
        // footer.
        replayLayout = LayoutInflater.from(this).inflate(R.layout.chat_footer_view_tony, null);
        richLayout.setVisibility(View.GONE);
        // Transparent selector, so a tapped row gets no highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setOnTouchListener(this);
        editMessage.setOnClickListener(this);
        editMessage.setOnKeyListener(this);
        back.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // The input starts unfocusable so the keyboard does not open on entry; the
        // chat_editmessage click branch makes it focusable.
        editMessage.setFocusable(false);
        goRich.setOnClickListener(this);
        backText.setOnClickListener(this);
        goPhoto.setOnClickListener(this);
        voiceButton.setOnTouchListener(this);
        replayButton = (Button) replayLayout.findViewById(R.id.reply);
        layout_chat_baoyue = findViewById(R.id.layout_chat_baoyue);
        layout_chat_baoyue.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	FLAG_SWITCH=false;
    }
    
    protected void initData() {
        userDao = new UserDao(this);
        chatDao = new ChatDao(this);
        handler = new Handler(Looper.myLooper());
        friend = (UserDo) getIntent().getSerializableExtra(KEY_FRIEND);
        Log.d("chatActivity", "friend:" + JsonUtil.Object2Json(friend));
        friendName.setText(StringUtil.deHtml(friend.getNick()));
        // Replaced with an empty list when ChatDao returns null, so the adapter and later add
        // calls always have a list to work on.
        chats = chatDao.getAllChats(F.user.getUid(), friend.getUid());
        if (chats == null) {
            chats = new ArrayList<ChatDo>();
        }
        Log.d("F.user.getCoin", F.user.getCoin() + "  ");
		// The footer reply button is added only when VipUtil.isMonthUser is false for the user's
		// VIP value and NumericUtil.isNotNullOr0 is false for the coin balance. Its click starts
		// the type 1 SendMsgRunnable without showing a loading dialog.
		if (!VipUtil.isMonthUser(F.user.getVip()) && !NumericUtil.isNotNullOr0(F.user.getCoin())) {
			replayLayout.setVisibility(View.VISIBLE);
			listView.addFooterView(replayLayout);
			replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// message type 1: text
					ThreadUtil.execute(new SendMsgRunnable(friend.getUid(), 1, new SendMsgHandler(Looper.myLooper(),
							ChatActivity.this)));
				}
			});
		}
        chatAdapter = new ChatAdapter(this, chats, friend, this);
        listView.setAdapter(chatAdapter);
        // Opens the conversation scrolled to its last row.
        listView.setSelection(chatAdapter.getCount() - 1);
        // readMessage is called only when ChatDao counts unread messages from this friend, not on
        // every open.
        if (chatDao.getUnreadMessagesByUid(friend.getUid()) > 0) {
            MessageManager.getInstance().readMessage(friend.getUid());
        }
    }
    /**
     * Purchase banner, looked up in initView; a click on it opens BuyMonthActivity through
     * goBuyLink.
     */
    View layout_chat_baoyue;

    @Override
    protected void onResume() {
    	super.onResume();
    	// Checked on every resume, so returning from BuyMonthActivity can hide the banner once
    	// F.user's VIP or coin values change. The banner shows only when hide_sys is off, the user
    	// is neither SVIP nor month VIP, and the coin balance is null or zero.
    	if (!hide_sys && !VipUtil.isSvipUser(F.user.getVip()) && !VipUtil.isMonthUser(F.user.getVip()) && !VipUtil.isMonthUser(F.user.getVip())
    			&& NumericUtil.isNullOr0(F.user.getCoin())) {
			layout_chat_baoyue.setVisibility(View.VISIBLE);
    	} else {
			layout_chat_baoyue.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void onClick(View v) {
        Log.d("chat", "click:" + v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_chat_baoyue: {
                goBuyLink();
                break;
            }
            case R.id.pic_fail_btn:
            case R.id.voice_fail_btn:
            case R.id.fail_btn: {
                // For all three failure buttons, the view tag must hold the failed ChatDo; the
                // resend dialog captures it as final.
                final ChatDo chat = (ChatDo) v.getTag();
                DialogUtil.newAlertDialog(this, null, "重发该消息?", "是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resend moves the message to the end of the conversation. It is removed
                        // from the store and the list, restamped with the current time, written
                        // back with updateChatState, added last and sent again through
                        // ChatService. A copy still queued in SocketManager is dropped first.
                        SocketManager.getInstance().cancel(chat.get_id());
                        chatDao.removeChat(chat.get_id());
                        chats.remove(chat);
                        chat.setCtime(System.currentTimeMillis());
                        chatDao.updateChatState(chat.get_id(), chat);
                        chats.add(chat);
                        ChatService.getInstance().send(chatDao, chat);
                        chatAdapter.notifyDataSetChanged();
                        listView.setSelection(listView.getCount() - 1);
                    }
                }, "否", null).show();
                break;
            }
            case R.id.tip:
                startActivity(new Intent(this, FangPianNextActivity.class).putExtra("fangpian", 6));
                break;
            case R.id.goRich:
                textLayout.setVisibility(View.GONE);
                richLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.chat_editmessage: {
                Log.d("chat", "contentInput click");
                // Focus is enabled only now, on the first tap, and the keyboard is asked for only
                // if this screen has not already shown it.
                editMessage.setFocusable(true);
                editMessage.setFocusableInTouchMode(true);
                editMessage.requestFocus();
                if (!softInput) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editMessage, 0);
                }
                softInput = true;
            }

                break;
            case R.id.chat_send:
                // Empty input does nothing here. Whitespace-only text passes this check, but
                // goSendText later drops it through isNotBlank.
                if (!editMessage.getText().toString().equals("")) {
                    if (!hasLink) {
                        // Without a link, the message goes to SendMsgRunnable type 1 on a worker
                        // thread. Its SendMsgHandler is built on this UI thread's looper and holds
                        // this activity. The text stays in editMessage in the meantime.
                        showLoadingDialog("首次对话消耗1金豆,正在处理...");
                        ThreadUtil.execute(new SendMsgRunnable(friend.getUid(), 1, new SendMsgHandler(Looper.myLooper(),
                                this)));
                    } else {
                        goSendText();
                    }
                }
                break;
            case R.id.backText:
                textLayout.setVisibility(View.VISIBLE);
                richLayout.setVisibility(View.GONE);
                break;
            case R.id.goPhoto:
                // A fresh temp file on each tap; photoUri and cameraUri both point at it, so the
                // crop step writes where request 12 reads.
                captureFile = NewImageUtil.getCaptureTempFile();
                photoUri = Uri.fromFile(captureFile);
                cameraUri = Uri.fromFile(captureFile);
                showConfirmDialog(null, "发送照片", "拍照", "相册", true, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switch (arg0.getId()) {
                            case R.id.ok:
                                // The camera writes to temp.jpg under F.USER_PIC_LOCAL, and
                                // request 11 reads that same path back before cropping.
                                File temp = new File(F.USER_PIC_LOCAL, "temp.jpg");
                                Intent goCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                goCam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
                                // Request 11 marks a camera shot; onActivityResult crops it next.
                                startActivityForResult(goCam, 11);
                                dismissDialog();
                                break;
                            case R.id.cancle:
                                Intent goPic = new Intent(Intent.ACTION_PICK, null);
                                goPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                // Request 10 marks a gallery pick; onActivityResult crops the
                                // picked image next.
                                startActivityForResult(goPic, 10);
                                dismissDialog();
                                break;
                        }
                    }
                });
                break;
            case R.id.more:
                // The negative button carries the confirm label here. Only that button starts
                // SendTask, and only after a network connection is found and a friend is set.
                new AlertDialog(this).builder().setTitle("举报").setMsgCenter().setMsg("内容不适，我要举报").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (NetworkUtil.CheckNetworkState(getApplicationContext()) == NetworkUtil.NetState.NONE) {
                        	Toast.makeText(ChatActivity.this, "您的网络状态不太好，请稍后重试", Toast.LENGTH_SHORT).show();
                        	return;
                        }
                        if (friend != null)
                            new SendTask().execute();
                    }
                }).setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sets hasLink before anything else, even when the text turns out to be blank. It then wraps a
     * ChatTextDo as JSON in a ChatDo with state false, which receiveMessage flips to true on
     * acknowledgement, and read true. The ChatDo is handed to ChatService.
     */
    public void goSendText() {
        hasLink = true;

        String content = editMessage.getText().toString();
        if (StringUtil.isNotBlank(content)) {
            ChatTextDo text = new ChatTextDo();
            text.setContent(content);
            ChatDo chat = new ChatDo();
            chat.setContent(JsonUtil.Object2Json(text));
            chat.setCtime(System.currentTimeMillis());
            chat.setFuid(friend.getUid());
            chat.setReceive(false);
            chat.setState(false);
            chat.setRead(true);
            chat.setUid(F.user.getUid());
            ChatService.getInstance().send(chatDao, chat);
            // The input is cleared only after its content has been copied into the message.
            editMessage.setText("");
            // The friend is inserted into UserDao, or updated if a record already exists, so that
            // a local record exists for every conversation that has sent messages.
            if (userDao.getUserSo(friend.getUid()) == null) {
                userDao.addUser(friend);
            } else {
                userDao.updateUser(friend);
            }
            chats.add(chat);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * Requires voiceFile and voiceStartTime to still describe the finished recording. Duration is
     * the whole elapsed seconds plus one, measured when this method runs; for example, 2500 ms
     * gives 2 + 1 = 3.
     */
    public void goSendVoice() {
        ChatDo chat = new ChatDo();
        ChatVoiceDo cv = new ChatVoiceDo();
        cv.setDuration((System.currentTimeMillis() - voiceStartTime) / 1000 + 1);
        cv.setLocalUrl(voiceFile.getAbsolutePath());
        chat.setContent(JsonUtil.Object2Json(cv));
        chat.setCtime(System.currentTimeMillis());
        chat.setFuid(friend.getUid());
        chat.setReceive(false);
        chat.setState(false);
        chat.setUid(F.user.getUid());
        ChatService.getInstance().sendVoice(chatDao, chat, cv);
        if (userDao.getUserSo(friend.getUid()) == null) {
            userDao.addUser(friend);
        } else {
            userDao.updateUser(friend);
        }
        chats.add(chat);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Sends the image at picturePath, which request 12 set after shrinking the file and saving it
     * back. The message is built like the text one, but with a ChatPhotoDo and no read flag.
     */
    public void goSendPhoto() {
        ChatDo chat = new ChatDo();
        ChatPhotoDo cp = new ChatPhotoDo();
        cp.setLocalUrl(picturePath);
        chat.setContent(JsonUtil.Object2Json(cp));
        chat.setCtime(System.currentTimeMillis());
        chat.setFuid(friend.getUid());
        chat.setReceive(false);
        chat.setState(false);
        chat.setUid(F.user.getUid());
        ChatService.getInstance().sendPhoto(chatDao, chat, cp);
        if (userDao.getUserSo(friend.getUid()) == null) {
            userDao.addUser(friend);
        } else {
            userDao.updateUser(friend);
        }
        chats.add(chat);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
    }
 
    public void goBuyLink() {
        Intent goBuy = new Intent(this, BuyMonthActivity.class);
    	startActivity(goBuy);
    }

    @Override
    public void receiveMessage(final Object msg) {
        Log.d("ChatActivity", "receive msg:" + JsonUtil.Object2Json(msg));
        if (msg instanceof ChatDo && ((ChatDo) msg).getFuid().equals(friend.getUid())) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ChatDo chat = (ChatDo) msg;
                    if (chat != null) {
                        chats.add(chat);
                        chatAdapter.notifyDataSetChanged();
                        listView.setSelection(listView.getCount() - 1);
                    }

                }
            });
            // The friend's messages are marked read right away, outside the posted runnable.
            MessageManager.getInstance().readMessage(friend.getUid());
        } else if (msg instanceof TransMessageReceive) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TransMessageReceive receive = (TransMessageReceive) msg;
                    if (receive != null) {
                        // An acknowledgement matches the sent message whose local _id equals its
                        // mid. The search runs from the newest entry backwards, and the first
                        // match gets state true and the received ctime, then the loop stops.
                        for (int i = chats.size() - 1; i > -1; i--) {
                            if (chats.get(i).get_id().longValue() == receive.getMid()) {
                                chats.get(i).setState(true);
                                chats.get(i).setCtime(receive.getCtime());
                                chatAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request flow: 10 (gallery) and 11 (camera) each start a 1:1 crop to 250x250 written to
        // photoUri, and the cropped result comes back as 12.
        switch (requestCode) {
            case 10:
                if (data != null) {
                    Intent intent = NewImageUtil.getCropIntent(data.getData(), photoUri, false, 1, 1, 250, 250);
                    startActivityForResult(intent, 12);
                } else {
                    Toast.makeText(this, "找不到图片，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case 11:
                // A cancelled camera leaves no new picture, so nothing is cropped.
                if (resultCode != RESULT_OK) {
                    break;
                }
                File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
                Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp), photoUri, false, 1, 1, 250, 250);
                startActivityForResult(takepic, 12);
                break;
            case 12:
                // Continues only if the crop left a file at captureFile. The image is shrunk to
                // F.MAX_WIDTH and F.MAX_HEIGHT scaled by screen density, within F.MAX_SIZE_KB,
                // then saved over the same path; a null bitmap stops with a toast.
                if (captureFile != null && captureFile.exists()) {
                    picturePath = captureFile.getAbsolutePath();
                    Bitmap bitmap = NewImageUtil.zipImage(picturePath, F.MAX_WIDTH * ScreenUtil.getScreenDensity(this), F.MAX_HEIGHT
                            * ScreenUtil.getScreenDensity(this), F.MAX_SIZE_KB);
                    if (bitmap == null) {
                        Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    NewImageUtil.saveJPEG(bitmap, picturePath);
                    if (!hasLink) {
                        showLoadingDialog("首次对话消耗1金豆,正在处理...");
                        // Type 2 is the value this photo path passes to SendMsgRunnable.
                        ThreadUtil.execute(new SendMsgRunnable(friend.getUid(), 2, new SendMsgHandler(Looper.myLooper(),
                                this)));
                    } else {
                        goSendPhoto();
                    }
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("chat", "click viewID:" + view.getId() + " id:" + id);

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d("chat", "keyCode:" + keyCode + " event:" + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                     // Enter hides the keyboard if the input method is active, then, like the send
                     // button, sends only non-empty text through the same hasLink branch.
                     InputMethodManager inputMethodManager =  (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE );
                     //隐藏软键盘 
                	 if(inputMethodManager.isActive() ){  
                	     inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);   
                	 } 
                     if (!hasLink && !editMessage.getText().toString().equals("")) {
                         showLoadingDialog("首次对话消耗1金豆,正在处理...");
						ThreadUtil.execute(new SendMsgRunnable(friend.getUid(), 1, new SendMsgHandler(Looper.myLooper(),
								this)));	
                      } else if (hasLink) {
                         goSendText();
                      }
                   }
                // Every Enter event is consumed, both down and up, so the EditText never gets to
                // insert a newline.
                return true;
            case KeyEvent.KEYCODE_DEL:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("edittext", "selectionStart:" + editMessage.getSelectionStart() + " end:" + editMessage.getSelectionEnd());
                    // Deletion is done here instead of by the EditText, so
                    // StringUtil.delBiaoqingEdit decides what the range removes. Start and end are
                    // ordered first, and with end 0 the text is left as it is.
                    int start = editMessage.getSelectionStart();
                    int end = editMessage.getSelectionEnd();
                    String textPre = editMessage.getText().toString();
                    String text = "";
                    if (start > end) {
                        int temp = start;
                        start = end;
                        end = temp;
                    }
                    if (end != 0) {
                        text = StringUtil.delBiaoqingEdit(textPre, start, end);
                        editMessage.setText(text);
                        // Caret placement: 0 when start is 0. For a plain caret it moves back by
                        // the length removed; for example, a caret at 5 in a 10-character text
                        // that becomes 9 characters gives 5 + 9 - 10 = 4. For a selection it lands
                        // on start.
                        editMessage.setSelection(start == 0 ? 0 : (start == end ? start + text.length() - textPre.length() : start));
                    }
                }
                // DEL is always consumed, so the EditText's own deletion never runs as well.
                return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        // The adapter is stopped before the base class handles onStop, each time the screen leaves
        // view.
        chatAdapter.stop();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.listview:
                // Any touch on the list hides the keyboard; the method then returns false, so the
                // list still handles the touch and scrolls.
                hiddenBiaoqingKeyboard();
                break;
            case R.id.voiceButton:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("ChatActivity", "voice down");
                    // Without an SD card, the press is consumed and nothing is recorded.
                    if (!VoiceUtil.haveSdCard()) {
                        showToast(this, getResources().getString(R.string.sd_card_not_available));
                        return true;
                    }
                    if (!voiceStarted) {
                        // The recorder is configured in the order MediaRecorder expects: source,
                        // format, encoder, output file, then prepare and start.
                        mediaRecorder = new MediaRecorder();
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                        // sdcard上的缓存文件
                        voiceFile = VoiceUtil.createVoiceFile();
                        if (voiceFile == null) {
                            showToast(this, getResources().getString(R.string.system_unusual_please_try_again));
                            // A null voice file ends the press with a toast before any output is
                            // set.
                            return false;
                        }
                        mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
                        try {
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                            showToast(this, getResources().getString(R.string.system_unusual_please_try_again));
                            // A failed prepare or start clears voiceFile, so the later ACTION_UP
                            // check skips stopping and sending.
                            voiceFile = null;
                        } catch (IOException exception2) {
                            exception2.printStackTrace();
                            showToast(this, getResources().getString(R.string.system_unusual_please_try_again));
                            voiceFile = null;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            showToast(this, getResources().getString(R.string.system_unusual_please_try_again));
                            voiceFile = null;
                        }
                        // After a failure the recorder is released and nothing counts as started,
                        // so the next press builds a new one.
                        if (voiceFile == null) {
                            mediaRecorder.release();
                            mediaRecorder = null;
                            return true;
                        }
                        voiceStarted = true;
                        voiceStartTime = System.currentTimeMillis();
                        chatVoiceRecordingDialog = new ChatVoiceRecordingDialog(this, voiceStartTime);
                        chatVoiceRecordingDialog.showTips(R.style.dialog_transparent);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("ChatActivity", "voice up");
                    // Stops and sends only when a file, the started flag and a recorder are all
                    // present.
                    if (voiceFile != null && voiceStarted && mediaRecorder != null) {
                        long last = System.currentTimeMillis() - voiceStartTime;
                        // A press shorter than one second is padded by sleeping for the rest of
                        // the second on this thread before stop; for example, a release at 300 ms
                        // sleeps 700 ms.
                        if (last < 1000) {
                            try {
                                Thread.sleep(1000 - last);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (chatVoiceRecordingDialog != null) {
                            chatVoiceRecordingDialog.cancel();
                            chatVoiceRecordingDialog = null;
                        }

                        // stop finishes the file, and release frees the recorder before the
                        // reference is dropped; both must happen before the send reads voiceFile.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        if (!hasLink) {
                            showLoadingDialog("首次对话消耗1金豆,正在处理...");
                            // Type 3 is the value this voice path passes to SendMsgRunnable.
                            ThreadUtil.execute(new SendMsgRunnable(friend.getUid(), 3, new SendMsgHandler(Looper
                                    .myLooper(), this)));
                        } else {
                            goSendVoice();
                        }
                        // Cleared after the send starts, so the next press creates a new recorder.
                        voiceStarted = false;
                    }

                }

                // Touches on the voice button are always consumed, so its ACTION_UP reaches this
                // listener.
                return true;
        }
        return false;
    }

    private void hiddenBiaoqingKeyboard() {
        // The keyboard is hidden only if this screen showed it; the flag is reset either way.
        if (softInput) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
        }
        softInput = false;
    }

	/**
	 * Shows UpgradeServiceDialog for the given SellUpdateDo and passes JumpId through unchanged.
	 */
	public void showSellUpdateDialog(final int JumpId,
			SellUpdateDo sellUpdateDo) {
		new UpgradeServiceDialog(this, sellUpdateDo, JumpId)		   
					.showDialog();
	}
    /**
     * Report request. onPreExecute shows a loading dialog, doInBackground calls
     * UserService.reported with the user's uid, the friend's uid and the skey off the UI thread,
     * and onPostExecute dismisses the dialog. A null result shows the failure toast; a result
     * whose isError is true shows no toast.
     */
    class SendTask extends AsyncTask<Void, Integer, AusResultDo> {
        
        @Override
        protected AusResultDo doInBackground(Void... params) {
            return UserService.getInstance().reported(F.user.getUid(), friend.getUid(), F.user.getSkey());
        }

        @Override
        protected void onPostExecute(AusResultDo result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            if (result == null){
                Toast.makeText(ChatActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
                return;
            }
                
            if (!result.isError())
                Toast.makeText(ChatActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("加载中...");
        }

    }
}
