/*
 * Shows a modal coupon dialog filled from an ad result. showTips cancels any dialog it showed
 * earlier, inflates the coupon layout, binds its views, fills the description and loads the image
 * with Glide, then shows the dialog. The button in the layout dismisses it.
 */
package com.elmerio.jiaoyou.advert;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.widget.dialog.TxDialog;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;

public class CouponDialog implements View.OnClickListener{

    private BaseActivity activity;

    private TxDialog txDialog;
    private TextView tv_btn;
    private ImageView iv_desc;
    private TextView tv_desc;

    private NewAdResultDao resultDao;
    private RequestManager glideRequest;

    public CouponDialog(BaseActivity activity, NewAdResultDao resultDao) {
        this.activity = activity;
        this.resultDao = resultDao;
        glideRequest = Glide.with(activity);
    }

    /**
     * Cancelling the old dialog first keeps repeated calls from stacking more than one coupon
     * dialog on screen.
     */
    public void showTips() {
        if (txDialog != null) {
            txDialog.cancel();
            txDialog = null;
        }
        LinearLayout content = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_coupon, null);
        initView(content);
        initData();
        txDialog = new TxDialog(activity);
        txDialog.setMyContentView(content);
        txDialog.show();
    }

    private void initView(LinearLayout content) {
        tv_btn = (TextView) content.findViewById(R.id.tv_btn);
        iv_desc = (ImageView) content.findViewById(R.id.iv_desc);
        tv_desc = (TextView) content.findViewById(R.id.tv_desc);
    }

    /**
     * Must run after initView, which sets the view fields read here; the image load goes through
     * the activity's Glide request manager.
     */
    private void initData(){
        tv_desc.setText(resultDao.getData().getDesc());
        glideRequest.load(resultDao.getData().getImageUrl()).into(iv_desc);
        tv_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn:
                txDialog.dismiss();
                break;
        }
    }
}
