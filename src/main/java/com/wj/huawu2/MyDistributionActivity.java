/*
 * Activity showing three tabbed house lists: tab 0 (a paged list from "reservation_list"), tab 1
 * (favorites from "myfavorite") and tab 2 (from "cooperationlist"), with tabs 0 and 2 offered only
 * when logged in. SetInfoTab selects a tab and either reuses its adapter items, rebuilds them from
 * the shared lists in MainDataMan.g_mainDataMan.m_pageLocalData, or posts a delayed task (what 1,
 * 2 or 3) to mHandler. mHandler then starts the NetworkMan request, whose reply comes back as what
 * 100, 101 or 102. The reply is stored in the shared list and passed to ResetListView, which turns
 * it into adapter items. Setting a shared list to null is how the refresh button and returning
 * detail screens force a reload. A broadcast on ACTION_GOTO_RECOMMEND closes the screen.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyDistributionActivity extends Activity {
	
	 /**
	  * Top right button group; SetInfoTab shows it only on tab 2, where it opens house search.
	  */
	 private RelativeLayout mTopRBtnGroupView = null;
	 
	 private CommonBottomMan mComBotMan = null;

	    //个人信息选项卡
		private RelativeLayout mTab1BtnView = null;
		private RelativeLayout mTab2BtnView = null;
		private RelativeLayout mTab3BtnView = null;
	    //当前选中的tab按钮
		private int mSelectTabValue=0;
	    
	    //广播监听器
	    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
	    	@Override
	        public void onReceive(Context context, Intent intent){
	    		// Any broadcast matching the filter registered at the end of onCreate closes this
	    		// screen.
	    		MyDistributionActivity.this.finish();
	        }
	    };
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.mydistribution);
		 // Paired with the TrackPage(..., false) call in onDestroy.
		 MainDataMan.TrackPage("MyDistribution", true);
			
		 //顶部左右两个按钮定义
		 RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		 mTopRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
				
		 //顶部标题定义
		 TextView topTitleText = (TextView)findViewById(R.id.commonTopTitle);
		 // The title follows the login state, matching the tabs offered below: logged-out users
		 // get only tab 1.
		 if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
			 topTitleText.setText(R.string.my_distribution);
		 }else{
			 topTitleText.setText(R.string.my_attention);
		 }
			
		 TextView btnText = (TextView)findViewById(R.id.commonTopLBtnText);
		 btnText.setText(R.string.all_refresh);
		 btnText = (TextView)findViewById(R.id.commonTopRBtnText);
		 btnText.setText(R.string.house_search);
			
		 topLBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Refresh drops both the adapter items and the shared list of the current tab, so
				// SetInfoTab finds both null and reloads; tab 1 goes to the network only if
				// favorite ids exist.
				if(mSelectTabValue == 0){
					mList1Items = null;
					MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData = null;
				}else if(mSelectTabValue == 1){
					mList2Items = null;
					MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData = null;
				}else if(mSelectTabValue == 2){
					mList3Items = null;
					MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData = null;
				}
				SetInfoTab(mSelectTabValue);
			}
		 });
			
		 mTopRBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button is only visible on tab 2, and the check keeps a click from acting on
				// the other tabs.
				if(mSelectTabValue == 2){
					Intent intent = new Intent();
					intent.setClass(MyDistributionActivity.this, HouseSearchActivity.class);
					MyDistributionActivity.this.startActivity(intent);
				}
			}
		 });
		 //底部浮动按钮定义
		 mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_MYDISTRIBUTION);
		 mComBotMan.InitLayout(this, MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
		    
		 //个人信息选项卡
		 mTab1BtnView = (RelativeLayout)findViewById(R.id.myDistributionTab1Btn);
		 mTab2BtnView = (RelativeLayout)findViewById(R.id.myDistributionTab2Btn);
		 mTab3BtnView = (RelativeLayout)findViewById(R.id.myDistributionTab3Btn);
		    
		 // Tab index 1 stays clickable whether or not the user is logged in.
		 mTab2BtnView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetInfoTab(1);
			}
		 });
		 
		 //如果是登陆状态才能使用三个tab，我的关注和我的合作
		 if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
			 mTab1BtnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SetInfoTab(0);
				}
			 });
				
			 mTab3BtnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SetInfoTab(2);
				}
			 });
		 }else{
			 // The hidden tabs never get listeners, so SetInfoTab(0) and SetInfoTab(2) can't be
			 // reached by clicks when logged out.
			 mTab1BtnView.setVisibility(RelativeLayout.GONE);
			 mTab3BtnView.setVisibility(RelativeLayout.GONE);
		 }
		 //初始化列表
		 InitListView();
			
		 // InitListView must have run first, because SetInfoTab and ResetListView use
		 // mListAdapter.
		 if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
			SetInfoTab(0);
		 }
		 else{
			SetInfoTab(1);
		 }
		//注册消息广播
		IntentFilter filter=new IntentFilter();
		filter.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerReceiver(broadcastReceiver, filter);
    }
	 
	 @Override
	protected void onDestroy() {
		MainDataMan.TrackPage("MyDistribution", false);
		this.unregisterReceiver(broadcastReceiver);
		
		// A start or reply still queued is dropped, so it does not run on the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	 
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode,Intent data)   {  
		 //清除列表数据，重新刷新
		 if(requestCode == 0){
			 // Request code 0 comes from the detail screen started by the item click. For each
			 // shared list that screen cleared, the adapter items are dropped, and the tab is
			 // reloaded now only if it is on screen; the other tabs reload when next selected.
			 if(MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData == null){
				 mList1Items = null;
				 if(mSelectTabValue == 0){
					 SetInfoTab(0);
				 }
			 }
			 if(MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData == null){
				 mList2Items = null;
				 if(mSelectTabValue == 1){
					 SetInfoTab(1);
				 }
			 }
			 if(MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData == null){
				 mList3Items = null;
				 if(mSelectTabValue == 2){
					 SetInfoTab(2);
				 }
			 }
		 }
	}
     
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		boolean bRtn = false;
		
		// Checking for a repeat count of 0 makes a held back key open the menu only once.
		if (kCode == KeyEvent.KEYCODE_BACK && kEvent.getRepeatCount() == 0) {
			PopupMenuMan.showPopupSelectMenu(this, R.id.myDistributionRoot, getString(R.string.all_exit_app), "清除图片缓存", null, new PopupMenuMan.ClickItemCallback() {
				@Override
				public void OnItemClick(int what, Object obj){
					if(what == 0){
						// obj is parsed as an int index with 0 as the default; index 1 passes true
						// to CloseAPPData.
						int idx = MainDataMan.ParseInt((String)obj, 0);
						MainDataMan.CloseAPPData(MyDistributionActivity.this, (idx==1));
						
						MyDistributionActivity.this.finish();
						// After finish the process is ended, and any exception from exit is
						// ignored.
						try {System.exit(0);} catch (Exception e) {}
					}
				}
			});

			// Returning true consumes the back key, so the default handling does not close the
			// screen.
			bRtn = true;
			return bRtn;
		}
		
		bRtn = super.onKeyDown(kCode, kEvent);
		return bRtn;
	}
	 
	/**
	 * Marks the chosen tab button selected and shows its list by one of three paths. Reused
	 * adapter items are shown at once. A non-null shared list is rebuilt with ResetListView. A
	 * null shared list triggers a delayed network task. Tab 0 passes true to SetListItems; the
	 * others pass false.
	 */
	private void SetInfoTab(int iTabIdx) {
		mSelectTabValue = iTabIdx;
		
		//左边的tab决定了右边的显示内容
		if(iTabIdx == 0){
			mTab1BtnView.setSelected(true);
			mTab2BtnView.setSelected(false);
			mTab3BtnView.setSelected(false);
			mTopRBtnGroupView.setVisibility(RelativeLayout.GONE);
			
			//检查是否需要刷新数据
			if(mList1Items == null){
				// With the refresh flag true, ResetListView rebuilds every entry instead of
				// appending only the new ones.
				mIsList1Refresh = true;
				if(MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData == null){
					//如果没有页面用户数据，开始通过网络
					mList1NextPageNo = 1;
					// Task 2 reaches mHandler, which requests page mList1NextPageNo, here 1.
					NetworkMan.WaitToStartTask(mHandler, 2, 500);
				}else{
					//如果有页面用户数据，直接读取用户数据
					mList1NextPageNo = MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListPageNo;
					if(mList1NextPageNo < 1){
						mList1NextPageNo = 1;
					}
					ResetListView(0);
				}
			}else{
				mListAdapter.SetListItems(mList1Items, true);
			}
		}else if(iTabIdx == 1){
			mTab1BtnView.setSelected(false);
			mTab2BtnView.setSelected(true);
			mTab3BtnView.setSelected(false);
			mTopRBtnGroupView.setVisibility(RelativeLayout.GONE);
				
			if(mList2Items == null){
				mIsList2Refresh = true;
				//检查是否需要刷新数据
				if(MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData == null){
					//如果没有页面数据，有关注的楼盘时才需要连接
					String userFavoriteList = MainDataMan.g_mainDataMan.m_profileInfo.addedHouseIdsText;
					// With no favorite ids, ResetListView(1) runs on a null shared list and shows
					// an empty list without a request.
					if((userFavoriteList != null) && (userFavoriteList.length() > 0)){
						NetworkMan.WaitToStartTask(mHandler, 1, 500);
					}else{
						ResetListView(1);
					}
				}else{
					ResetListView(1);
				}
			}else{
				mListAdapter.SetListItems(mList2Items, false);
			}
		}else if(iTabIdx == 2){
			mTab1BtnView.setSelected(false);
			mTab2BtnView.setSelected(false);
			mTab3BtnView.setSelected(true);
			mTopRBtnGroupView.setVisibility(RelativeLayout.VISIBLE);
				
			if(mList3Items == null){
				mIsList3Refresh = true;
				//检查是否需要刷新数据
				if(MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData == null){
					// Task 3 reaches mHandler, which shows progress and requests the cooperation
					// list.
					NetworkMan.WaitToStartTask(mHandler, 3, 500);
				}else{
					ResetListView(2);
				}
			}else{
				mListAdapter.SetListItems(mList3Items, false);
			}
		} 
	}
	 
	//我的关注
	private void InterfaceMyFavorite(String reqHouseList){
		// Sends the favorite ids text as "houseid"; the reply arrives in mHandler as what 100.
		String[] reqParamKeys = new String[]{"adminid", "houseid"};
		String[] reqParamValues = new String[]{MainDataMan.g_mainDataMan.m_loginInfo.adminid, reqHouseList};
		NetworkMan req = new NetworkMan(mHandler, 100, 0);
		req.StartConnect("myfavorite", reqParamKeys, reqParamValues, null, 0);	
	}
	 
	//预约列表
	private void InterfaceReservationList(String reqPage){
		// The page number is passed as a string; the reply arrives as what 101.
		String[] reqParamKeys = new String[]{"adminid", "mobilenumber", "p"};
		String[] reqParamValues = new String[]{MainDataMan.g_mainDataMan.m_loginInfo.adminid, MainDataMan.g_mainDataMan.m_loginInfo.loginName, reqPage};
		NetworkMan req = new NetworkMan(mHandler, 101, 0);
		req.StartConnect("reservation_list", reqParamKeys, reqParamValues, null, 0);
	}
	 
	//我的合作
	private void InterfaceCooperationList(){
		String[] reqParamKeys = new String[]{"adminid", "m"};
		String[] reqParamValues = new String[]{MainDataMan.g_mainDataMan.m_loginInfo.adminid, MainDataMan.g_mainDataMan.m_loginInfo.loginName};
		NetworkMan req = new NetworkMan(mHandler, 102, 0);
		req.StartConnect("cooperationlist", reqParamKeys, reqParamValues, null, 0);
	}
	 
	/**
	 * Runs on the main thread. What-codes 1 to 3 are the delayed tasks posted by SetInfoTab and
	 * the "more" click, and they start requests. Codes 100 to 102 are the replies. A reply counts
	 * as success only when arg1 is RET_OK, result is 1 and obj is non-null; anything else goes to
	 * RetDefaultNotice.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((msg.what == 100) || (msg.what == 101) || (msg.what == 102)) {
				//读取数据
				PopupMenuMan.closePopupProgMenu();
				int parseRet = 0;
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData parsedData = (MainDataMan.ParsedData)msg.obj;
					parseRet = parsedData.result;
					
					if (msg.what == 100) {
						if ((parseRet == 1) && !(parsedData.obj == null)) {
							//成功读取到数据，更新到列表
							MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData = (ArrayList<MainDataMan.ParsedHouseListItem>)parsedData.obj;
							ResetListView(1);
						} else {
							NetworkMan.RetDefaultNotice(MyDistributionActivity.this, msg.arg1, parseRet, parsedData.msg);	    					
						}
					} else if (msg.what == 102) {
						if ((parseRet == 1) && !(parsedData.obj == null)) {
							//成功读取到数据，更新到列表
							MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData = (ArrayList<MainDataMan.ParsedHouseListItem>)parsedData.obj;
							ResetListView(2);
						} else {
							NetworkMan.RetDefaultNotice(MyDistributionActivity.this, msg.arg1, parseRet, parsedData.msg);	    					
						}
					} else if (msg.what == 101) {
						// Clears the loading image on the "more" item, whether or not the reply
						// succeeded.
						mListAdapter.ShowMoreLoadingImage(false);
						
						if ((parseRet == 1) && !(parsedData.obj == null)) {
							//成功读取到数据，更新到列表
							ArrayList<MainDataMan.ParsedHouseListItem> houseListItems = (ArrayList<MainDataMan.ParsedHouseListItem>)parsedData.obj;
							//检查是否有更多数据
							MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListHasMore = false;
							//检查返回数据，如果数量大于0，更新数据
							if (houseListItems.size() > 0) {
								//返回满页（15条）则表示还有更多数据
								if (houseListItems.size() == MainDataMan.NETDATA_ONEPAGE_COUNT) {
									MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListHasMore = true;
								}
								boolean isNewList = true;
								// The first page, or a missing local list, replaces the list;
								// later pages are merged into it.
								if ((mList1NextPageNo <= 1)
									|| (MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData == null)) {
									isNewList = true;
								} else {
									isNewList = false;
									//跳过开头与本地列表重复的项，之后的项全部加入
									MainDataMan.ParsedHouseListItem curItem = null;
									// Only the leading reply items already present locally are
									// skipped. From the first item not found, checking stops and
									// the rest are appended unchecked. For example, with local
									// [A,B,C] and a reply of [B,C,D,E], only D and E are added.
									boolean checkRepeat = true;
									int idx = 0;
									for (idx = 0; idx < houseListItems.size(); idx++) {
										curItem = houseListItems.get(idx);
										boolean isAdd = true;
										if (checkRepeat) {
											if (MainDataMan.IsItemInLocalHouseList(MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData, curItem.house_id, false)) {
												isAdd = false;
											} else {
												checkRepeat = false;
											}
										}
										if (isAdd) {
											MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData.add(curItem);
										}
									}
								}
								
								if (isNewList) {
									//新的数据
									MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData = (ArrayList<MainDataMan.ParsedHouseListItem>)parsedData.obj;
								}
								// The page number advances only when the reply had items. For
								// example, after page 2 returns 15 items the next request is page
								// 3, and it is also saved to the shared page number.
								mList1NextPageNo++;
								MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListPageNo = mList1NextPageNo;
							}
							
							//重置数据
							ResetListView(0);
						} else {
							NetworkMan.RetDefaultNotice(MyDistributionActivity.this, msg.arg1, parseRet, parsedData.msg);	    					
						}
					}
				} else {
					// A transport failure keeps parseRet at 0 and has no message text.
					if (msg.what == 101) {
						mListAdapter.ShowMoreLoadingImage(false);
					}
					NetworkMan.RetDefaultNotice(MyDistributionActivity.this, msg.arg1, parseRet, null);
				}
			} else if(msg.what == 1){
				// The favorites request uses the ids text current at this moment, not at the time
				// the task was posted.
				PopupMenuMan.showPopupProgMenu(MyDistributionActivity.this, R.id.myDistributionRoot, getString(R.string.connect_loading));
				InterfaceMyFavorite(MainDataMan.g_mainDataMan.m_profileInfo.addedHouseIdsText);
			} else if(msg.what == 2){
				// Only the first page shows the progress popup; later pages use the "more" item's
				// loading image.
				if(mList1NextPageNo == 1){
					PopupMenuMan.showPopupProgMenu(MyDistributionActivity.this, R.id.myDistributionRoot, getString(R.string.connect_loading));
				}
				InterfaceReservationList(""+mList1NextPageNo);
			} else if(msg.what == 3){
				PopupMenuMan.showPopupProgMenu(MyDistributionActivity.this, R.id.myDistributionRoot, getString(R.string.connect_loading));
				InterfaceCooperationList();
			}
			
			super.handleMessage(msg);
		}
	};
	 
	/**
	 * Per-tab refresh flags: when true, ResetListView clears and rebuilds every entry; the "more"
	 * click sets tab 0's flag false so that only new entries are appended.
	 */
	private boolean mIsList1Refresh = false;
	private boolean mIsList2Refresh = false;
	private boolean mIsList3Refresh = false;
	/**
	 * Next page to request for tab 0, starting at 1 and advanced after each non-empty reply.
	 */
	private int mList1NextPageNo = 1;
	 
	/**
	 * Adapter items per tab; null means the tab must be rebuilt from shared data or reloaded on
	 * its next selection.
	 */
	ArrayList<LVHouseList2Adapter.ListItem> mList1Items = null;
	ArrayList<LVHouseList2Adapter.ListItem> mList2Items = null;
	ArrayList<LVHouseList2Adapter.ListItem> mList3Items = null;
	LVHouseList2Adapter mListAdapter = null;
	
	private void InitListView(){
		ListView listView = (ListView)findViewById(R.id.myDistributionList);
		
		mListAdapter = new LVHouseList2Adapter(this);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the clicked position in the adapter.
				LVHouseList2Adapter.ListItem selectItem = (LVHouseList2Adapter.ListItem)mListAdapter.getItem(arg2);
				
				if(selectItem.itemType == LVHouseList2Adapter.ITEM_TYPE_ITEM){
					//点击的是普通数据项目，启动详细界面
					final Intent i = new Intent();
					i.putExtra("houseid", selectItem.id);
					i.putExtra("housename", selectItem.name);
					boolean toSee = false;
					// Only tab 0 opens the detail screen with the "tosee" extra.
					if(mSelectTabValue == 0)
					{
						toSee = true;
					}
					if(toSee)
					{
						i.putExtra("tosee", true);
					}
					i.setClass(MyDistributionActivity.this, HouseDetailActivity.class);
					// Request code 0 is what onActivityResult looks for before checking the shared
					// lists.
					MyDistributionActivity.this.startActivityForResult(i, 0);
				}else if(selectItem.itemType == LVHouseList2Adapter.ITEM_TYPE_MORE){
					//点击的是加载更多项目
					if(mSelectTabValue == 0){
						// Clearing the flag makes the next ResetListView(0) keep the existing
						// entries and append only data marked isNewData.
						mIsList1Refresh = false;
						NetworkMan.WaitToStartTask(mHandler, 2, 500);
						mListAdapter.ShowMoreLoadingImage(true);
					}
				}
			}
		});
	}
	
	/**
	 * Builds adapter items for one tab from its shared list, but pushes them to the adapter only
	 * if that tab is still selected. A reply for a tab the user has already left is kept for later
	 * and does not replace the visible list.
	 */
	private void ResetListView(int tabValue){
		ArrayList<MainDataMan.ParsedHouseListItem> infoList = null;
		boolean isRefresh = false;
		if(tabValue == 0){
			isRefresh = mIsList1Refresh;
			if(mList1Items == null){
				mList1Items = new ArrayList<LVHouseList2Adapter.ListItem>();
			}else{
				if(mIsList1Refresh){
					mList1Items.clear();
				}
			}
			int listItemNum = mList1Items.size();
			// The trailing "more" item is removed before appending, so it can be added again at
			// the end below.
			if((listItemNum > 0) && (mList1Items.get(listItemNum - 1).itemType == LVHouseList2Adapter.ITEM_TYPE_MORE)){
				//删除显示加载
				mList1Items.remove(listItemNum - 1);
			}
			
			infoList = MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData;
		}else if(tabValue == 1){
			isRefresh = mIsList2Refresh;
			if(mList2Items == null){
				mList2Items = new ArrayList<LVHouseList2Adapter.ListItem>();
			}else{
				if(mIsList2Refresh){
					mList2Items.clear();
				}
			}
			
			infoList = MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData;
		}else if(tabValue == 2){
			isRefresh = mIsList3Refresh;
			if(mList3Items == null){
				mList3Items = new ArrayList<LVHouseList2Adapter.ListItem>();
			}else{
				if(mIsList3Refresh){
					mList3Items.clear();
				}
			}
			
			infoList = MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData;
		}
		
		//更新数据
		MainDataMan.ParsedHouseListItem curInfo = null;
		LVHouseList2Adapter.ListItem listItem = null;
		int infoNum = 0;
		if(infoList != null){
			infoNum = infoList.size();
		}
		for(int i = 0; i < infoNum; i++){
			curInfo = infoList.get(i);
			// isNewData is cleared once an entry is shown, so a later non-refresh pass does not
			// add it twice.
			if(isRefresh || curInfo.isNewData){
				curInfo.isNewData = false;
				
				listItem = mListAdapter.new ListItem();
				listItem.id = ""+curInfo.house_id;
				listItem.name = curInfo.house_name;
				listItem.classText = new StringBuilder().append(getString(R.string.unitinfo1)).append(curInfo.house_address).toString();
				// For example, areas 80 and 120 give the house_size label, then "80-120", then the
				// all_m2 suffix.
				listItem.sizeText = new StringBuilder().append(getString(R.string.house_size)).append(curInfo.house_less_area).append("-").append(curInfo.house_most_area).append(getString(R.string.all_m2)).toString();
				listItem.priceText = new StringBuilder().append(getString(R.string.house_price)).append(curInfo.house_less_price).append(getString(R.string.all_wanqi)).toString();
				listItem.distributionInfo = curInfo.promote_rule;
				listItem.imageUrl = curInfo.house_pic;
				// Only tab 0 shows the apply_num and deposit_num counts.
				if(tabValue == 0){
					listItem.dkText = new StringBuilder().append(getString(R.string.house_dk)).append(curInfo.apply_num).append(getString(R.string.all_zu)).toString();
					listItem.doneText = new StringBuilder().append(getString(R.string.house_done)).append(curInfo.deposit_num).append(getString(R.string.all_zu)).toString();
					mList1Items.add(listItem);
				}else if(tabValue == 1){
					mList2Items.add(listItem);
				}else if(tabValue == 2){
					mList3Items.add(listItem);
				}
			}
		}
		// The "more" item belongs only to tab 0, and only when the last reply filled a whole page.
		if((tabValue == 0) && MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListHasMore){
			//加入加载列表项目
			listItem = mListAdapter.new ListItem();
			listItem.itemType = LVHouseList2Adapter.ITEM_TYPE_MORE;
			mList1Items.add(listItem);
		}
		if(tabValue == mSelectTabValue){
			//刷新内容到界面
			if(tabValue == 0){
				mListAdapter.SetListItems(mList1Items, true);
			}else if(tabValue == 1){
				mListAdapter.SetListItems(mList2Items, false);
			}else if(tabValue == 2){
				mListAdapter.SetListItems(mList3Items, false);
			}
		}
	}
}
