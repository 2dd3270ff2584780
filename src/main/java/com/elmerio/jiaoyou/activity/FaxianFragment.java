/*
 * Builds the discover tab from the dd_find layout: five rows share this fragment as their click
 * listener, and onClick maps each row's view id to the activity it starts. Four rows always open
 * the same screen. The fifth picks a VIP or a regular screen from the vip value of F.user at the
 * moment of the click. The fragment keeps no other state.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.VipUtil;

public class FaxianFragment extends Fragment implements View.OnClickListener{
    LinearLayout find_0,find_1, find_2, find_3,find_4;

    /**
     * Creates the fragment with no arguments; all view setup happens in onCreateView.
     */
    public static FaxianFragment newInstance() {
        final FaxianFragment f = new FaxianFragment();
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dd_find, container, false);
        find_0 = (LinearLayout) rootView.findViewById(R.id.find_rl0);
        find_1 = (LinearLayout) rootView.findViewById(R.id.find_rl1);
        find_2 = (LinearLayout) rootView.findViewById(R.id.find_rl2);
        find_3 = (LinearLayout) rootView.findViewById(R.id.find_rl3);
        find_4 = (LinearLayout) rootView.findViewById(R.id.find_rl4);
        // Every row is wired to the same listener, so a new row needs both a listener here and a
        // case in onClick.
        find_0.setOnClickListener(this);
        find_1.setOnClickListener(this);
        find_2.setOnClickListener(this);
        find_3.setOnClickListener(this);
        find_4.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Cases go by view id, not by row order: rl1 opens QiuBoActivity and rl2 opens
        // Tab5LoveActivity. A click on a view whose id has no case does nothing.
        switch (v.getId()) {
        case R.id.find_rl0:
            Intent nr =new Intent(FaxianFragment.this.getActivity(),NewRecommedActivity.class);
            startActivity(nr);
            break;
        case R.id.find_rl2:
            Intent i =new Intent(FaxianFragment.this.getActivity(),Tab5LoveActivity.class);
            startActivity(i);
            break;
        case R.id.find_rl1:
            Intent q =new Intent(FaxianFragment.this.getActivity(),QiuBoActivity.class);
            startActivity(q);
            break;
        case R.id.find_rl3:
            Intent e =new Intent(FaxianFragment.this.getActivity(),ExchangePhoneActivity.class);
            startActivity(e);
            break;
            case R.id.find_rl4:
                Intent main=null;
                // F.user is read on each click, so a change in its vip value takes effect at the
                // next tap without rebuilding the fragment.
                if (VipUtil.isVipUser(F.user.getVip())){
                     main = new Intent(FaxianFragment.this.getActivity(), LookmeVipActivity.class);
                }else {
                     main = new Intent(FaxianFragment.this.getActivity(), LookmeActivity.class);
                }
                startActivity(main);
                break;
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
