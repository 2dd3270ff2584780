/*
 * Shows a dialog for editing the current user's QQ, WeChat and phone, prefilled from F.user, and
 * submits only the values that changed and pass format checks. showDialog inflates the layout,
 * starts a fresh UserDo carrying the user's uid, binds the views through initView and wires the
 * submit button. submit validates each field and fills that UserDo, then runs AmUserInfoRunnable
 * on ThreadUtil with a PersonalEditHandler, opens PersonalEditActivity and cancels the dialog. A
 * verified phone is shown as read-only text instead of an editable field.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalEditActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.PersonalEditHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

/**
 * 显示完善资料的弹窗
 */
public class PerfectDataDialog  {

	private EditText et_wechat;
	private EditText et_qq;
	private EditText et_phone;
	private TxDialog dialog;
	private BaseActivity activity;
	/**
	 * Screen width in pixels, read once at construction; the dialog width is 92% of it, e.g. 1080
	 * gives (int) 993.6 = 993.
	 */
	private int size;
	private Button submit;
	private TextView phone_txt;
	/**
	 * Payload for AmUserInfoRunnable, created on each showDialog with only the uid; submit adds
	 * only the fields that changed and passed their checks.
	 */
	private UserDo update;
	public PerfectDataDialog(BaseActivity activity) {
		super();
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
	}
	
	

	public void showDialog() {
		// A dialog still open from an earlier call is cancelled, so at most one is shown at a
		// time.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_prefectdata, null);

		update = new UserDo(); 
		update.setUid(F.user.getUid());
		
		initView(layout);

		submit.setOnClickListener(btnOnclick);

		dialog = new TxDialog(activity, R.style.dialog);
		dialog.setDialogSize((int) (size * 0.92), ScreenUtil.getScreenWidth(activity));
		dialog.setMyContentView(layout);
		dialog.show();
	}

	private View.OnClickListener btnOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null) {
				//赋值更改
				submit();
			}

		}
	};

	private void initView(RelativeLayout layout) {
		submit = (Button) layout.findViewById(R.id.submit);
		
		et_qq = (EditText) layout.findViewById(R.id.qq);
		et_wechat = (EditText) layout.findViewById(R.id.wechat);
		et_phone = (EditText) layout.findViewById(R.id.phone);
		
		phone_txt=(TextView) layout.findViewById(R.id.phone_txt);
		
		if (StringUtil.isNotBlank(F.user.getQq())) {
			et_qq.setText(F.user.getQq());
		}
		if (StringUtil.isNotBlank(F.user.getWechat())) {
			et_wechat.setText(F.user.getWechat());
		}
		if (StringUtil.isNotBlank(F.user.getPhone())) {
			et_phone.setText(F.user.getPhone());
			phone_txt.setText(F.user.getPhone());
		}
		// getVPhone is a Boolean that may be null, so null counts as not verified. When it is true
		// the phone can only be read, and et_phone still holds the saved number, so submit sees no
		// change.
		if(F.user.getVPhone()!=null&&F.user.getVPhone()){
			et_phone.setVisibility(View.GONE);
			phone_txt.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void submit(){
		
		// The phone is handled only when the trimmed input differs from the saved one. A blank
		// input is stored as-is, which clears it; anything else must pass isMobileNO or the submit
		// stops with a toast and nothing is sent.
		if(!et_phone.getText().toString().trim().equals(F.user.getPhone())){
			if(StringUtil.isBlank(et_phone.getText().toString().trim())){
				update.setPhone(et_phone.getText().toString().trim());
			}else{
				if (!StringUtil.isMobileNO(et_phone.getText().toString().trim())) {
					Toast.makeText(activity.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}else{
					update.setPhone(et_phone.getText().toString().trim());
				}
			}
		}
		
		
		// QQ is set only when it changed and is non-empty, and it must be at least 6 characters;
		// WeChat below needs at least 4. An empty box leaves the saved value untouched.
		if(!et_qq.getText().toString().trim().equals(F.user.getQq())&!et_qq.getText().toString().trim().equals("")){
			if(et_qq.getText().toString().length()<6){
				Toast.makeText(activity, "请输入正确的QQ账号", Toast.LENGTH_SHORT).show();
				return;
			}
			update.setQq(et_qq.getText().toString().trim());
		}
		if(!et_wechat.getText().toString().trim().equals(F.user.getWechat())&!et_wechat.getText().toString().trim().equals("")){
			if(et_wechat.getText().toString().length()<4){
				Toast.makeText(activity, "请输入正确的微信账号", Toast.LENGTH_SHORT).show();
				return;
			}
			update.setWechat(et_wechat.getText().toString().trim());
		}
		
		// The handler is built on the calling thread's Looper, which is the UI thread for a click,
		// so results of the background update arrive there; PersonalEditActivity is opened right
		// away without waiting for them.
		activity.showClipLoadingDialog("请稍等~");
		// 开启线程修改个人资料
		ThreadUtil.execute(new AmUserInfoRunnable(update, null, null, new PersonalEditHandler(Looper.myLooper(), activity)));
		
		Intent intent = new Intent(activity, PersonalEditActivity.class);
		activity.startActivity(intent);
		
		dialog.cancel();
	}
}
