/*
 * Registers a new account from the given UserDo and reports to a Handler. On success the server's
 * AccountDo is parsed, and its uid, skey and password are copied into the user, who is marked as
 * me. Then three things happen in order: the user is stored, an empty UserWantDo row is added for
 * that uid, and the socket address is saved. F.user is set last of all.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.handler.NewFastRegisterHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class FastRegisterRunnable implements Runnable {

	public static final String ACCOUNT_INFO = "accountInfo";

	private Handler handler;
	private UserDo register;

	public FastRegisterRunnable(Handler handler, UserDo register) {
		this.handler = handler;
		this.register = register;
	}

	@Override
	public void run() {
		Log.d("FastRegisterRunnable","currentThread:"+Thread.currentThread().getName());
		Message message = new Message();
		Bundle bundle = new Bundle();

		AusResultDo aprd = UserService.getInstance().fastRegister(
				register.getBirth(), register.getSex(), register.getNick(),
				register.getProvince(), register.getCity(),
				register.getDistrict(), register.getBright(), register.getFace());
		Log.i("FastRegisterRunnable", "rst error:"+aprd.isError());
		if (!aprd.isError()) {
			// The result is parsed only on success, and it must hold account JSON, or the
			// following setters get a null account.
			AccountDo account = JsonUtil.Json2T(aprd.getResut().toString(),
					AccountDo.class);
			register.setUid(account.getUid());
			register.setSkey(account.getSkey());
			register.setPassword(account.getPassword());
			register.setIsMe(true);

			// The user is written with the server-issued uid and skey already set, so the local
			// row matches the account.
			new UserDao(F.APPLICATION).addUser(register);

			UserWantDo want = new UserWantDo();
			want.setUid(register.getUid());
			// The want row holds only the uid, giving the new user an empty preferences record.
			new UserWantDao(F.APPLICATION).addUserWant(want);

			// The socket IP and port are held globally for a later socket connection.
			F.SOCKET_IP = account.getIp();
			F.SOCKET_PORT = account.getPort();

			// F.user is replaced only after both local inserts, so other code sees the new user
			// only once it is stored.
			F.user = register;

			// The bundle holds the raw AusResultDo, not the parsed AccountDo.
			bundle.putSerializable(ACCOUNT_INFO, aprd);
			message.what = NewFastRegisterHandler.SUCCESS;
		} else
			// 注册失败
			message.what = NewFastRegisterHandler.FAIL;
		// A failure sends an empty bundle with what set to FAIL.
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
