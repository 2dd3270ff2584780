/*
 * Shows the faces of phone-exchange contacts for an ExchangePhoneActivity and drives the exchange
 * from a tap on a face. A face whose link is in the SINGLE state opens an agree dialog. On
 * agreement, a non-SVIP user is offered BuySvipActivity; an SVIP user with no stored phone gets a
 * dialog to enter one for the contact's fuid; an SVIP user with a phone starts AskPhoneRunnable
 * for that fuid. Faces in any other state open the contact's profile instead. The tapped link is
 * kept in puser, and the dialog listeners read it when agree is pressed.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BuySvipActivity;
import com.elmerio.jiaoyou.activity.ExchangePhoneActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.activity.widget.CircularImage;
import com.elmerio.jiaoyou.activity.widget.dialog.ExchangePhoneDialog;
import com.elmerio.jiaoyou.dao.domain.ChangePhoneLink;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.ChangePhoneStateEnum;
import com.elmerio.jiaoyou.handler.AskPhoneHandler;
import com.elmerio.jiaoyou.runnable.AskPhoneRunnable;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.List;

public class FaceAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Must be set through setData before the adapter is attached, because getCount calls size() on
	 * it with no null check.
	 */
	List<ChangePhoneLink> userList;
	/**
	 * Link of the most recently tapped face; the nested agree listener reads it, so a later tap
	 * changes which contact the dialog acts on.
	 */
	ChangePhoneLink puser;
	private ExchangePhoneActivity activity;
	public FaceAdapter(ExchangePhoneActivity activity) {
		super();
		this.activity = activity;
	}
	public void setData(List<ChangePhoneLink> userList){
		this.userList = userList;
	}
	@Override
	public int getCount() {
		return userList.size() ;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object tag = null;
		if(convertView!=null)
			tag = convertView.getTag();
		ChangePhoneLink userInfo = userList.get(position);
		UserViewHolder holder;
		// A recycled view carries its holder as tag; otherwise the row is inflated and tagged
		// once.
		if (tag != null) {
			holder = (UserViewHolder) tag;
		} else {
			holder = new UserViewHolder();
			holder.view = LayoutInflater.from(
					activity).inflate(
					R.layout.aus_phone_user, null);
			holder.view.setTag(holder);
		}
		holder.userInfo = userInfo;
		// The face view is looked up on every bind because the holder keeps only the root view.
		CircularImage face = (CircularImage) holder.view.findViewById(R.id.face);
		ImageUtil.setImageFast(userInfo.getFace(), face, ImageUtil.PhotoType.SMALL);
		// Tagging the face with its link lets onClick recover the contact without a position.
		face.setTag(holder.userInfo);
		face.setOnClickListener(this);
		return holder.view;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.face:
			 puser= (ChangePhoneLink) arg0.getTag();
			if(puser.getState()==ChangePhoneStateEnum.SINGLE.getValue()){
				new AlertDialog(activity)
				.builder()
				.setMsg(
						"是否同意互换手机号码")
				.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

							}
						})
				.setPositiveButton("同意",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
									// The VIP level is read from the logged-in user in F.user at
									// the moment agree is pressed.
									if(!VipUtil.isSvipUser(F.user.getVip())){
										new ExchangePhoneDialog(activity)
										.builder()
										.setMsg("开通SVIP才能互换手机号码哦~")
										.setNegativeButton("开通SVIP",new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent goBuy = new Intent(activity,BuySvipActivity.class);
												activity.startActivity(goBuy);
											}
										}).show();
									}else{
										if(StringUtil.isBlank(F.user.getPhone())){
											// The contact's fuid is handed to the dialog through
											// setTuid.
											new ExchangePhoneDialog(activity).builder()
											.setMsg("请输入您的电话号码，该信息不对外公开")
											.setTuid(puser.getFuid())
											.show();
										}else{
											ThreadUtil.execute(new AskPhoneRunnable(new AskPhoneHandler(activity), puser.getFuid()));
										}
									}
							}
						}).show();
			}else{
				// Only the uid is filled in, so the profile screen receives this minimal UserDo
				// under the UP extra.
				UserDo userDo= new UserDo();
				userDo.setUid(((ChangePhoneLink)arg0.getTag()).getFuid());
				Intent intent = new Intent(activity, PersonalInfoActivity.class);
				intent.putExtra("UP", userDo);
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}

	public static class UserViewHolder {
		public View view;
		public ChangePhoneLink userInfo;
	}

}
