/*
 * Shows a list of LoveTreeDo records as a sectioned list, one section per record, with a header
 * row for the record's user and exactly one item row for the record itself. Both row builders
 * fetch the same record through list.get(section), so the list given to setData must be in place
 * before the list view queries the adapter. Each item's button carries its record as a tag, and
 * the adapter, as the buttons' shared click listener, opens a chat with that record's user.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;

import java.util.List;

public class LoveTreeAdapter extends SectionedBaseAdapter implements View.OnClickListener {

    /**
     * Replaced whole by setData; getSectionCount reads its size, so it must be set before the
     * adapter is first queried.
     */
    private List<LoveTreeDo> list;
    private LocationDao locationDao;
    private Context activity;

    public LoveTreeAdapter(Context activity) {
        this.activity = activity;
    }

    public void setData(List<LoveTreeDo> list) {
        this.list = list;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return list.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Each record yields exactly one item row, so only the section argument picks the record
        // in the item builder.
        return 1;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.lovetree_list_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        LoveTreeDo data = list.get(section);
        TextView content = (TextView) layout.findViewById(R.id.textItem);
        ImageView image = (ImageView) layout.findViewById(R.id.face_big);
        ViewGroup.LayoutParams para;
        // The photo is forced square at the full screen width on every bind, recycled or not; on a
        // 1080-pixel-wide screen it becomes 1080 by 1080.
        para = image.getLayoutParams();
        para.width = ScreenUtil.getScreenWidth(activity);
        para.height = para.width;
        image.setLayoutParams(para);
        ImageUtil.setImageFast(data.getPhoto(), image, ImageUtil.PhotoType.BIG);
        content.setText(data.getContent());
        Button btn = (Button) layout.findViewById(R.id.submit);
        // Sex 1 gives the label addressed to him; any other non-null value gives the one addressed
        // to her.
        if (data.getUser().getSex() != null)
            if (data.getUser().getSex() == 1) {
                btn.setText("和他相亲");
            } else {
                btn.setText("和她相亲");
            }
        // The record rides on the button so the one onClick shared by all rows knows which row was
        // tapped.
        btn.setTag(data);
        btn.setOnClickListener(this);
        content.setText(data.getContent());
        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.lovetree_header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        LoveTreeDo data = list.get(section);
        ImageView image = (ImageView) layout.findViewById(R.id.face);
        TextView name = (TextView) layout.findViewById(R.id.name);
        TextView age = (TextView) layout.findViewById(R.id.age);
        TextView tip = (TextView) layout.findViewById(R.id.tip);
        // With no url the loader drops a load still running for this recycled view and shows the
        // default face.
        ImageUtil.setImageFast(data.getUser().getFace(), image, ImageUtil.PhotoType.SMALL);
        name.setText(data.getUser().getNick());
        // Age is hidden with GONE rather than left blank, so a recycled header that showed an
        // earlier user's age does not keep it; the computed age is cast to int before the unit is
        // appended.
        if (NumericUtil.isNotNullOr0(data.getUser().getBirth())) {
            age.setText((int) DateUtil.birth2Age(data.getUser().getBirth()) + "岁");
            age.setVisibility(View.VISIBLE);
        } else {
            age.setVisibility(View.GONE);
        }
        tip.setText(AusUtil.getAddressHeightWeightIncome(data.getUser(), activity));
        return layout;
    }


    @Override
    public void onClick(View view) {
        // Only the submit button uses this listener; the user from its tagged record goes to
        // ChatActivity under the "kf" extra.
        switch (view.getId()) {
            case R.id.submit:
                LoveTreeDo treeDo = (LoveTreeDo) view.getTag();
                Intent msg = new Intent(activity, ChatActivity.class);
                msg.putExtra("kf", treeDo.getUser());
                activity.startActivity(msg);
                break;
            default:
                break;
        }

    }
}
