/*
 * Lists discounted phone top-up purchases. Each row shows the phone number with its middle
 * characters masked, plus part of the purchase's end time. getView reads the list by position and
 * recycles rows through a ViewHolder tag; setData swaps in a new list.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.dao.domain.PreferentialBuyDo;
import com.elmerio.jiaoyou.util.DateUtil;

import java.util.List;

public class PhoneMoneyAdapter extends BaseAdapter {
	List<PreferentialBuyDo> data;
	private BaseActivity activity;
	private LayoutInflater inflater;

	public PhoneMoneyAdapter(BaseActivity activity, List<PreferentialBuyDo> buys) {
		this.activity = activity;
		data = buys;
		inflater=LayoutInflater.from(activity);
	}

	public void setData(List<PreferentialBuyDo> buys) {
		data = buys;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.sendphonemoney_item, null);
			//话费充值内容
			holder.phonenumber=(TextView) convertView.findViewById(R.id.phone_number);
			//充值日期
			holder.buy_time=(TextView) convertView.findViewById(R.id.buy_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		PreferentialBuyDo buydo=data.get(position);
		String phone=buydo.getPhone();
		// Only numbers of at least 10 characters are masked and shown. Shorter or empty numbers
		// leave the row blank, as a new row is, rather than a recycled row's text.
		if(phone != null && !phone.isEmpty() && phone.length() >= 10){
			StringBuffer sb = new StringBuffer(phone);
			// num is length minus 3, so the first substring keeps exactly the first three
			// characters.
			int num = phone.substring(3).length();
			// Example: "13812345678" becomes "138" + "*****" + "678", shown as "[138*****678]";
			// characters 3 to 7 are replaced.
			phone = sb.substring(0,sb.length()-num)+"*****"+sb.substring(8);
			holder.phonenumber.setText("["+phone+"]");
			// Drops the first five characters of the string that DateUtil.longToStrng returns for
			// the end time.
			holder.buy_time.setText((DateUtil.longToStrng(buydo.getEtime())).substring(5));
		}else{
			holder.phonenumber.setText("");
			holder.buy_time.setText("");
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView phonenumber;
		TextView buy_time;
	}
}
