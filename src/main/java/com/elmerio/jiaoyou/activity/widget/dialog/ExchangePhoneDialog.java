/*
 * Shows another user's profile card (nickname, avatar, age, location, income, height) in a custom
 * dialog with a configurable button bar. Callers construct it, call builder() to inflate the
 * layout, then chain the optional setters and finally call show(). builder() must run first,
 * because every setter touches views it looks up. The setters only record which parts were
 * requested, in the four show flags. setLayout(), run by show() just before display, reads those
 * flags to decide visibility. With no buttons set, inside the three activity types checked there,
 * the single button submits the phone number typed into the dialog as an update of the current
 * user, on a background thread, with tuid handed to the result handler.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.ExchangePhoneActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.widget.CircularImage;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.handler.PhoneDialogHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

@SuppressLint("ResourceAsColor")
public class ExchangePhoneDialog {

	/**
	 * Host activity; its concrete type decides, in setLayout, whether the default button becomes
	 * the phone-exchange action.
	 */
	private BaseActivity context;
	private Dialog dialog;
	private RelativeLayout snapshotLayout;
	private LinearLayout baoyue;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private EditText phone;
	private ImageView img_line;
	private CircularImage face;
	private TextView nick;
	private TextView age;
	private TextView location;
	private TextView income;
	private TextView hight;
	/**
	 * Used only to size the dialog background to 85% of the screen width.
	 */
	private Display display;
	LocationDao locationDao;
	Drawable boy_logo;
	Resources res;

	Integer tuid;  //信息中去加好友的UID
	
	/**
	 * Only captures the display and resources; no views exist until builder() is called.
	 */
	public ExchangePhoneDialog(BaseActivity context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		res = context.getResources();
	}

	/**
	 * Hides title, message, both buttons and the divider, so that setLayout later reveals only
	 * what the setters asked for.
	 */
	public ExchangePhoneDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_exchangedialog, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		snapshotLayout = (RelativeLayout) view.findViewById(R.id.snapshotLayout);
		baoyue = (LinearLayout) view.findViewById(R.id.baoyue);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		// Lets a message longer than the view scroll inside txt_msg instead of being cut off.
		txt_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		face = (CircularImage) view.findViewById(R.id.face);
		nick = (TextView) view.findViewById(R.id.nick);
		age = (TextView) view.findViewById(R.id.age);
		boy_logo = res.getDrawable(R.drawable.aus_info_boy);
		// setCompoundDrawables draws a drawable using its own bounds, so without these bounds the
		// icon would get no size and not show.
		boy_logo.setBounds(0, 0, boy_logo.getMinimumWidth(), boy_logo.getMinimumHeight()); 
		location = (TextView) view.findViewById(R.id.location);
		phone = (EditText) view.findViewById(R.id.phone);
		// Only when the current user's sex code is 2 does the age label get the boy icon;
		// otherwise it keeps the layout's default.
		if(F.user.getSex() == 2)
			age.setCompoundDrawables(boy_logo, null, null, null);
		income = (TextView) view.findViewById(R.id.income);
		hight = (TextView) view.findViewById(R.id.hight);
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}
	
	/**
	 * A null user leaves the card as inflated; otherwise each optional attribute is either filled
	 * in or its view hidden.
	 */
	public ExchangePhoneDialog setUser(UserDo user) {
		if (user != null) {
			locationDao = new LocationDao(context);

			nick.setText(user.getNick());
			ImageUtil.setImageFast(user.getFace(), face,
					ImageUtil.PhotoType.SMALL);
			// A birth of null or 0 hides the age; otherwise the age computed from the timestamp is
			// shown as a number.
			if (NumericUtil.isNotNullOr0(user.getBirth())) {
				age.setText(Byte.toString(DateUtil.birth2Age(user.getBirth().longValue())));
			}else{
				age.setVisibility(View.GONE);
			}
			if (NumericUtil.isNotNullOr0(user.getProvince())
					&& NumericUtil.isNotNullOr0(user.getCity())) {
				// Shown only when both province and city are non-zero; their names are joined with
				// no separator.
				location.setText(locationDao
						.getLocation(user.getProvince()).getName()
						+ locationDao.getLocation(user.getCity()).getName());
			}else{
				location.setVisibility(View.GONE);
			}
			if (user.getIncome() != null){
				income.setText(IncomeEnum.getIncome(user.getIncome()).value);
			}else{
				income.setVisibility(View.GONE);
			}
			if (user.getHeight() != null){
				// Height gets a "cm" suffix, e.g. 175 becomes "175cm".
				hight.setText(user.getHeight().toString() + "cm");
			}else{
				hight.setVisibility(View.GONE);
			}
			
		}
		
		return this;
	}

	/**
	 * Set this before the dialog is shown: the phone-exchange click passes tuid to
	 * PhoneDialogHandler.
	 */
	public ExchangePhoneDialog setTuid(Integer tuid) {
		this.tuid = tuid;
		return this;
	}
	
	/**
	 * An empty title is replaced with a default placeholder; either way the flag makes setLayout
	 * show the title.
	 */
	public ExchangePhoneDialog setTitle(String title) {
		showTitle = true;
		if ("".equals(title)) {
			txt_title.setText("标题");
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public ExchangePhoneDialog setMsg(String msg) {
		showMsg = true;
		if ("".equals(msg)) {
			txt_msg.setText("内容");
		} else {
			txt_msg.setText(msg);
		}
		return this;
	}

	public ExchangePhoneDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * The listener runs first; the dialog then closes only for month-VIP users, so for others it
	 * stays open after the click. listener must be non-null because it is invoked directly.
	 */
	public ExchangePhoneDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("确定");
		} else {
			btn_pos.setText(text);
		}
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (VipUtil.isMonthUser(F.user.getVip())) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * Unlike the positive button, this one always dismisses after its listener, and setting it
	 * also recolors the message text.
	 */
	public ExchangePhoneDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		txt_msg.setTextColor(context.getResources().getColor(R.color.txt_mgs_orange));
		return this;
	}

	/**
	 * Written only by the setters and read only in setLayout; nothing resets them, so a later
	 * show() keeps earlier choices.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	private void setLayout() {
		// With neither title nor message requested, a default title is shown so the dialog is
		// never headless.
		if (!showTitle && !showMsg) {
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		
		// No button requested: a single default button fills the bar.
		if (!showPosBtn && !showNegBtn) {
			if(context instanceof PersonalInfoActivity || context instanceof MainActivity || context instanceof ExchangePhoneActivity) {
				btn_pos.setText("互换手机号");
				btn_pos.setTextColor(context.getResources().getColor(R.color.actionsheet_red));
				phone.setVisibility(View.VISIBLE);
			} else {
				btn_pos.setText("确定");
			}
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context instanceof PersonalInfoActivity 
					|| context instanceof MainActivity || context instanceof ExchangePhoneActivity) {
						// An invalid number shows a toast and returns before dismissing, so the
						// user can correct the input.
						if(!StringUtil.isMobileNO(phone.getText().toString().trim())) {
							Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
							return;
						}
						// A fresh UserDo carrying only the current uid and the new phone is sent
						// as the update.
						UserDo update = new UserDo();
						update.setUid(F.user.getUid());
						update.setPhone(phone.getText().toString().trim());
						ThreadUtil.execute(new AmUserInfoRunnable(update, null, null,
								new PhoneDialogHandler(context, tuid)));
					}
					// Outside the three phone-exchange activities, the default button just closes
					// the dialog.
					dialog.dismiss();
				}
			});
		}

		// The four combinations of showPosBtn and showNegBtn are mutually exclusive, so exactly
		// one styling branch runs.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
			
		}

		// Positive only: the snapshot area is revealed, and the button background follows the
		// current user's sex code.
		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			snapshotLayout.setVisibility(View.VISIBLE);
			if(F.user.getSex() == 2)
				btn_pos.setBackgroundResource(R.drawable.exchange_boy_single_selector);
			else
				btn_pos.setBackgroundResource(R.drawable.exchange_girl_single_selector);
		}

		// Negative only: the month-purchase area is shown with its matching button background.
		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			baoyue.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.buymonth_dialog_selector);
			
		}
	}

	/**
	 * setLayout must run before dialog.show() so visibility is final when the window appears.
	 */
	public void show() {
		setLayout();
		dialog.show();
	}
}
