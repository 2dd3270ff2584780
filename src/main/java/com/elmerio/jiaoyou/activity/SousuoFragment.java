/*
 * Shows a pull-to-refresh list of users matching the saved search options, with ads from the local
 * feed passed into the same adapter. Searches run on a worker through ThreadUtil, and their
 * answers come back as Message events on the main thread in onEventMainThread, which hands a first
 * page to refresh(List) and more rows to nextPage. A first page with fewer than 25 users while
 * isCity is set clears the city and asks again, and that wider answer is appended in nextPage. The
 * fields search, data, pg and isCity are shared by these steps, and onRefresh or event 510120
 * resets them from the stored options.
 */
package com.elmerio.jiaoyou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.SearchAdapter;
import com.elmerio.jiaoyou.activity.view.SwipeRefreshLayout;
import com.elmerio.jiaoyou.activity.widget.MyGallery;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.SearchV2Handler;
import com.elmerio.jiaoyou.runnable.SearchV2Runnable;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil.SpKey;
import com.elmerio.jiaoyou.util.ThreadUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 
 */
public class SousuoFragment extends Fragment implements
                SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {

    /**
     * Current search options; onRefresh and event 510120 replace it from preferences, while the
     * city fallback sets its city to 0 in place.
     */
    private SearchDo search;
    private ListView list;
    private SwipeRefreshLayout mSwipeLayout;    
    private SearchAdapter adapter;    
    /**
     * Last page index asked for; onLoad pre-increments it, so after a refresh the first load-more
     * asks for page 1.
     */
    private int pg = 0;
    private PropertiesUtil prop;
    private Dialog loadingDialog = null;
    /**
     * Users shown so far; nextPage appends to it and hands it to the adapter.
     */
    private List<UserDo> data;
    private View searchNone;
    /**
     * Banner images; the gallery and the indicator dots both index into it by position modulo its
     * size, so it must hold at least one image before they are used.
     */
    private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
    private MyGallery gallery = null;	//广播栏
    /**
     * Id of the dot last highlighted; dot ids equal image indexes, starting at 0.
     */
    private int preSelImgIndex = 0;
    private LinearLayout ll_focus_indicator_container = null;
    /**
     * Cleared by the city fallback and set again by onRefresh and event 510120.
     */
    boolean isCity = true;//是否市搜索
    /**
     * Page size sent with every search request; the fallback threshold of 25 is below it.
     */
    private int size = 30;

    public static SousuoFragment newInstance() {
            return new SousuoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.new_tab1, container, false);
            // Registers for EventBus so onEventMainThread receives search results; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);
            searchNone = rootView.findViewById(R.id.searchNone);
            list = (ListView) rootView.findViewById(R.id.list);
            list.setDividerHeight(0);
            list.setCacheColorHint(0);
            
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setOnLoadListener(this);
            mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);
            prop = PropertiesUtil.getInstance();

            data = new ArrayList<UserDo>();
            userAdverts = new ArrayList<AdvertsDo>();
            // Loads the saved search options from JSON in preferences; with none stored, builds
            // defaults from the logged-in user and stores them so later reloads find them.
            search = JsonUtil.Json2T(prop.getString(SpKey.searchOption, null),SearchDo.class);
            if (search == null) {
                    search = new SearchDo();
                    // Searches for the other sex: a user sex of 1 gives 2, any other value gives
                    // 1.
                    search.setSex((byte) (F.user.getSex() == 1 ? 2 : 1));
                    search.setLocate(F.user.getProvince());
                    search.setCity(F.user.getCity());
                    prop.setString(SpKey.searchOption,JsonUtil.Object2Json(search));
            }
            // The adapter gets the same data and ad lists; later refreshes swap them through
            // setData and setAD.
            adapter = new SearchAdapter(getActivity(),data,userAdverts);
            list.setAdapter(adapter);

            // The dialog stays up until a result branch calls dismissLoadingDialog, event 510139
            // arrives or back is pressed.
            showClipLoadingDialog("加载中...");
            refresh();
            prop.getBoolean(SpKey.isNoLoginFirst, false);
            // Marks isNoLoginFirst true once this tab has built its view.
            PropertiesUtil.getInstance().setBoolean(SpKey.isNoLoginFirst,true);

            return rootView;
    }



    /**
     * 显示遮罩
     * 
     */
    public void showClipLoadingDialog(String content) {
            // Drops any dialog still shown so only one loading dialog exists at a time.
            if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
            }
            loadingDialog = DialogUtil.newClipLoading(getActivity(), content);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                    KeyEvent event) {
                            boolean isconsum = false;
                            // Back dismisses the dialog and is consumed; every other key returns
                            // false and is left to the dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    isconsum = true;
                                    if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                    }
                            }
                            return isconsum;
                    }

            });
            loadingDialog.show();
    }

    /**
     * 隐藏遮罩
     * 
     */
    public void dismissLoadingDialog() {
            if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
            }
    }

    /**
     * Called by EventBus on the main thread for each posted Message; it branches on event.what
     * alone and ignores codes not listed. arg1 carries the swipe state for 510141, and obj the
     * user list for 510145 and 510144.
     */
    public void onEventMainThread(Message event) {
            List<UserDo> udo;
            switch (event.what) {
            case 510141:
                    // In resetList, arg1 of 1 stops the refresh spinner and 2 stops both spinners.
                    resetList(event.arg1);
                    break;
            case 510145:
                    // obj is cast unchecked; a null list is handled by refresh(List).
                    udo = (List<UserDo>) event.obj;
                    refresh(udo);
                    break;
            case 510144:
                    udo = (List<UserDo>) event.obj;
                    nextPage(udo);
                    break;
            case 510139:
                    dismissLoadingDialog();
                    break;
            case 510120:
                    // Reloads the stored options and searches again with the city condition; if
                    // none can be parsed, the current search stays and no request is sent.
                    isCity = true;
                    SearchDo newSearch = JsonUtil.Json2T(prop.getString(SpKey.searchOption, null),SearchDo.class);
                    if (newSearch != null) {
                            search = newSearch;
                            refresh();
                    }
                    break;
            }
    }
    
    View headview;
    /**
     * Builds the banner header: fills imgList, adds one dot per image, sets an endless gallery,
     * and adds the header to the list.
     */
    private void initHeadView(){
            headview = LayoutInflater.from(getActivity()).inflate(R.layout.search_headview, null);
            InitImgList();
            ll_focus_indicator_container = (LinearLayout)headview.findViewById(R.id.ll_focus_indicator_container);
            InitFocusIndicatorContainer();
            
            gallery = (MyGallery) headview.findViewById(R.id.banner_gallery);
            gallery.setAdapter(new ImageAdapter(getActivity()));
            gallery.setFocusable(true);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Log.i("position", position +"");
						// Even positions open the phone-money screen and odd ones a web page; with
						// two images, position 5 is odd and opens the web page, matching image 1.
						if(position%2==0){
							intent = new Intent(getActivity(), SendPhoneMoneyActivity.class);
							startActivity(intent);
						}else{
							intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("title", "游戏推荐");
							// The web page URL carries the logged-in user's uid.
							intent.putExtra("url", "http://app.example/res/web/aus_wap?uid="+F.user.getUid() +"&state=2");
							startActivity(intent);
						}
						
					}
            	
            });
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						// Maps the endless position back to an image index, e.g. position 7 with 2
						// images gives index 1.
						int curIndex = arg2 % imgList.size();
						
						// Looks dots up by the ids given in InitFocusIndicatorContainer, resets
						// the old one, highlights the new one, then remembers it.
						ImageView preSelImg = (ImageView)  ll_focus_indicator_container.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_focus));
						
						ImageView curSelImg = (ImageView)  ll_focus_indicator_container.findViewById(curIndex);
						curSelImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_focus_select));
						preSelImgIndex = curIndex;						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
            	
            });
            
            list.addHeaderView(headview);
    }
    
    /**
     * Ads from the local feed, handed to the adapter after each refresh; may be null.
     */
    List<AdvertsDo> userAdverts;
    private void refresh() {
        // Asks for page 0 with the city condition as currently set; passes false to the handler,
        // while onLoad and the fallback pass true.
        ThreadUtil.execute(new SearchV2Runnable(new SearchV2Handler(Looper.myLooper(), getActivity(), false),search, 0, size));
	// Reloads the local feed ads on every refresh, reports their display only when there are any,
	// and hands the list, even null or empty, to the adapter.
	userAdverts = AdvertUtil.getInstance().getLocalFeedAD();
       
        
        if (userAdverts != null && userAdverts.size() != 0) {
            AdvertUtil.getInstance().sendAdExport(getActivity(), userAdverts);
        } 
        adapter.setAD(userAdverts);
        
    }

    /**
     * Type 1 stops refreshing only; any value other than 1 or 2 does nothing.
     */
    public void resetList(int type) {
            switch (type) {
            case 1:
                    mSwipeLayout.setRefreshing(false);
                    break;
            case 2:
                    mSwipeLayout.setLoading(false);
                    // A failed city fallback answers as a load-more, though a refresh asked for it.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
    }

    public void refresh(List<UserDo> newData) {
            // A null answer shows the empty view but leaves data and the adapter as they were.
            if (newData == null) {
                    newData = new ArrayList<UserDo>();
                    searchNone.setVisibility(View.VISIBLE);
            } else if (newData.size() < 25 && isCity) {
                    // 本市结果太少时去掉城市条件重新搜索
                    data = new ArrayList<UserDo>(newData);
                    // Example: the city search returns 12 users, so data keeps those 12, the city
                    // is cleared, page 0 of the wider search is asked for, and its 30 users are
                    // appended in nextPage, giving 42.
                    search.setCity(0);
                    isCity = false;
                    // The fallback answer is page 0 of the wider search, so onLoad goes on from page 1.
                    pg = 0;
                    ThreadUtil.execute(new SearchV2Runnable(new SearchV2Handler(Looper.myLooper(), getActivity(), true), search, 0,size));
            } else {
                    searchNone.setVisibility(View.GONE);
                    // A full enough first page, or any first page once the city is cleared,
                    // replaces the list and resets paging.
                    pg = 0;
                    // Keeps a separate copy so nextPage can append without touching the list given
                    // to the adapter here.
                    data = new ArrayList<UserDo>(newData);
                    adapter.setData(newData);
                    adapter.notifyDataSetChanged();
                    mSwipeLayout.setRefreshing(false);
                    dismissLoadingDialog();
                    // Scrolls back to the top after the new data is shown.
                    toTop();
            }
    }
    
    private void toTop() {
            // Posts through a Handler on this thread with a 100 ms delay, so setSelection runs
            // after the current event handling has finished rather than inside it.
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            list.setSelection(0);
                    }
            }, 100);
    }

    /**
     * Handles the answer to a load-more or to the city fallback.
     */
    public void nextPage(List<UserDo> nextData) {
            if (nextData == null) {
                    nextData = new ArrayList<UserDo>();
            }
            // A short page while still in city mode falls back like refresh(List): the rows so far
            // stay and page 0 of the wider search is asked for.
            if (nextData.size() < 25 && isCity) {
                data.addAll(nextData);
                search.setCity(0);
                isCity = false;
                pg = 0;
                ThreadUtil.execute(new SearchV2Runnable(new SearchV2Handler(Looper.myLooper(), getActivity(), true), search, 0,size));
            } else {
                    // Once isCity is false, every page is appended, even an empty or short one.
                    // Loading stops only through this branch or event 510141; a refresh answered
                    // through the city fallback ends here too.
                    data.addAll(nextData);
                    // Shows the empty view only when nothing at all has been collected.
                    searchNone.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    mSwipeLayout.setLoading(false);
                    mSwipeLayout.setRefreshing(false);
                    dismissLoadingDialog();
            }
    }

    @Override
    public void onLoad() {
		// Asks for the next page of the current search; pg is raised before the request, so two
		// quick loads ask for two different pages.
		ThreadUtil.execute(new SearchV2Runnable(new SearchV2Handler(
				Looper.myLooper(), getActivity(), true), search, ++pg, size));
    }

    @Override
    public void onRefresh() {
            // Goes back to a city search with the latest stored options; if they cannot be parsed,
            // the current search, whose city the fallback may have cleared, is sent as it is.
            isCity = true;
            SearchDo newSearch = JsonUtil.Json2T(prop.getString(SpKey.searchOption, null),SearchDo.class);
            if (newSearch != null) {
                    search = newSearch;
            }
            refresh();
    }
    
    private void InitFocusIndicatorContainer(){
            
            // One dot per banner image, with id equal to its index so onItemSelected can find it
            // by findViewById.
            for(int i =0; i < imgList.size();i++){
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setId(i);
                    imageView.setScaleType(ScaleType.FIT_XY);
                    // Each dot is 24 by 24 pixels with 5 pixels of padding on each side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24,24);
                    imageView.setLayoutParams(params);
                    imageView.setPadding(5, 5, 5, 5);
                    imageView.setImageResource(R.drawable.ic_focus);
                    ll_focus_indicator_container.addView(imageView);
            }
    }

    Intent intent;
    /**
     * 初始化图片集，默认广告位
     */
    private void InitImgList() {
            // The first banner image is always added, so imgList is not empty once this has run.
            imgList.add(getResources().getDrawable(R.drawable.aus_sendphonemoney_heard));
            // A second banner image is added only for five fixed channel ids; F.CHANNEL_ID is set
            // in StartActivity.
            if(F.CHANNEL_ID.equals("anzhi") || F.CHANNEL_ID.equals("baidu") || F.CHANNEL_ID.equals("lianxiang") || F.CHANNEL_ID.equals("meizu") || F.CHANNEL_ID.equals("keke") ){
            	imgList.add(getResources().getDrawable(R.drawable.aus_application));
            }
    }

    private static class ViewHolder {
            ImageView imageView;
    }
    
    /**
     * Feeds the banner gallery an effectively endless strip that repeats imgList in order.
     */
    public class ImageAdapter extends BaseAdapter {

            private Context _context = null;

            public ImageAdapter(Context context) {
                    _context = context;
            }

            @Override
            public int getCount() {
                    // Integer.MAX_VALUE items let the gallery scroll on without reaching an end;
                    // getView wraps positions.
                    return Integer.MAX_VALUE;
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
                    ViewHolder viewHolder = null;
                    // Builds a fresh ImageView only when no recycled view is given, caching it in
                    // a ViewHolder tag for reuse.
                    if (convertView == null) {
                            viewHolder = new ViewHolder();
                            convertView = new ImageView(_context);
                            ((ImageView) convertView).setAdjustViewBounds(true);
                            ((ImageView) convertView).setScaleType(ScaleType.FIT_XY);
                            ((ImageView) convertView)
                                            .setLayoutParams(new Gallery.LayoutParams(
                                                            LayoutParams.WRAP_CONTENT,
                                                            LayoutParams.WRAP_CONTENT));
                            viewHolder.imageView = (ImageView) convertView;
                            convertView.setTag(viewHolder);
                    } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                    }

                    // Example: with 2 images, position 4 shows image 0 and position 5 shows image
                    // 1.
                    viewHolder.imageView.setImageDrawable(imgList.get(position
                                    % imgList.size()));
                    return convertView;
            }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
            
            super.setUserVisibleHint(isVisibleToUser);
            // Each time the tab becomes visible with no network an alert is shown; no search is
            // retried here.
            if (isVisibleToUser) {
                    NetworkUtil.NetState netState = NetworkUtil.CheckNetworkState(getActivity());
                    if (netState == NetworkUtil.NetState.NONE) {
                            DialogUtil.newAlertDialog(getActivity(), "网络连接异常,请确认您已经连入互联网");
                    }
            }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // The gallery exists only once initHeadView has run.
        if (gallery != null) {
                gallery.destroy();
        }
        // Balances the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
