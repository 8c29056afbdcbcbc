/*
 * Shows a paged list of tracked customers. Its pages are cached in
 * MainDataMan.g_mainDataMan.m_pageLocalData, so reopening the screen shows the loaded rows without
 * a fetch. Loading goes through mHandler: a delayed message 1 may show a progress popup, sets the
 * page number to 1 when nothing is cached, and calls InterfaceOrderResult. The reply, message 100,
 * is appended to the cache, moves the page number on and rebuilds the rows. Returning OK from
 * search drops the cache and loads again from page one, and the list's "more" row fetches the next
 * page.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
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

public class TrackCustomerActivity extends Activity {
	/**
	 * Rebuilt whenever the login info's trackNum changes after a load.
	 */
	private CommonBottomMan mComBotMan = null;
	/**
	 * The trackNum value as of the last bottom-bar layout, compared after each successful load.
	 */
	private int mTrackNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trackcustomer);
		
		// Paired with the false call in onDestroy.
		MainDataMan.TrackPage("TrackCustomer", true);
		
		RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		
		// Only the right search button is shown.
		topLBtnGroupView.setVisibility(View.GONE);
		
		TextView textView = (TextView)findViewById(R.id.commonTopTitle);
		textView.setText(R.string.title_customertrack);
		
		textView = (TextView)findViewById(R.id.commonTopLBtnText);
		textView.setText(R.string.all_refresh);
		
		textView = (TextView)findViewById(R.id.commonTopRBtnText);
		textView.setText(R.string.all_search);
		
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TrackCustomerActivity.this, CustomerSearchActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_TRACKCUSTOMER);
		mComBotMan.InitLayout(this, true);
		mTrackNum = MainDataMan.g_mainDataMan.m_loginInfo.trackNum;
		
		//initialize list view
		InitListView();
		// With no cache, the list is fetched with a loading popup; otherwise the cached rows are
		// shown with no network call.
		if (MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData == null) {
			mIsShowNotice = true;
			NetworkMan.WaitToStartTask(mHandler, 1, 500);
		} else {
			ResetListView();
		}
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("TrackCustomer", false);
		super.onDestroy();
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Dropping the cache makes message 1 reset the page to 1, and the reply then replaces
			// the list instead of adding to it.
			MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData = null;
			mIsShowNotice = true;
			NetworkMan.WaitToStartTask(mHandler, 1, 500);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held back key from opening the menu again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PopupMenuMan.showPopupSelectMenu(this, R.id.trackCustomerRoot, getString(R.string.all_exit_app), "清除图片缓存", null, new PopupMenuMan.ClickItemCallback() {
				public void OnItemClick(int what, Object obj) {
					if (what == 0) {
						// The selection's object is parsed to an int, and only a value of 1 clears
						// the image cache.
						int clearImageCache = MainDataMan.ParseInt((String)obj, 0);
						MainDataMan.CloseAPPData(TrackCustomerActivity.this, clearImageCache == 1);
						finish();
						
						try {
							// After finish, the process is ended outright, and any exception is
							// ignored.
							System.exit(0);
						} catch (Exception e) {
						}
					}
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Null filter fields are sent as empty strings, so every value slot is filled, and "p" carries
	 * the current page number.
	 */
	private void InterfaceOrderResult() 
	{
		String[] names = new String[]{
			"adminid", "mobilenumer", "type", "customer_name",
			"state", "zj_name", "house_name", "time1",
			"time2", "area_id", "broad_id", "p"
		};
		int[] images = new int[]{
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0
		};
		String[] values = new String[names.length];
		
		MainDataMan.PageLocalData theLocalData = MainDataMan.g_mainDataMan.m_pageLocalData;
		
		values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		values[1] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		values[2] = ""+MainDataMan.g_mainDataMan.m_loginInfo.loginType;
		
		if (theLocalData.trackListName == null) values[3] = ""; else values[3] = theLocalData.trackListName;
		if (theLocalData.trackListState == null) values[4] = ""; else values[4] = theLocalData.trackListState;
		if (theLocalData.trackListZJName == null) values[5] = ""; else values[5] = theLocalData.trackListZJName;
		
		if (theLocalData.trackListHouseName == null) values[6] = ""; else values[6] = theLocalData.trackListHouseName;
		if (theLocalData.trackListTime1 == null) values[7] = ""; else values[7] = theLocalData.trackListTime1;
		if (theLocalData.trackListTime2 == null) values[8] = ""; else values[8] = theLocalData.trackListTime2;
		
		if (theLocalData.trackListAreaId == null) values[9] = ""; else values[9] = theLocalData.trackListAreaId;
		if (theLocalData.trackListBroadId == null) values[10] = ""; else values[10] = theLocalData.trackListBroadId;
		
		values[11] = ""+theLocalData.trackListPageNo;		
		new NetworkMan(mHandler, 100, 0).StartConnect("orderresult", names, values, images, 0);
	}
	
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100)
			{
				PopupMenuMan.closePopupProgMenu();
				
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if (msg.what == 100)
					{
						if (result == 1 && retData.obj != null) {
							ArrayList<MainDataMan.ParsedTrackItem> retInfo = (ArrayList<MainDataMan.ParsedTrackItem>)retData.obj;
							
							int counts = retInfo.size();
							// The first reply becomes the cached list, and later pages are added
							// to its end in order.
							if (MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData == null) {
								MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData = retInfo;
							} else {
								for (int i = 0; i < retInfo.size(); i++) {
									MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData.add(retInfo.get(i));
								}
							}
							
							// A short page ends paging. For example, a full page of
							// NETDATA_ONEPAGE_COUNT rows keeps hasMore true, while fewer rows set
							// it false.
							if (counts < MainDataMan.NETDATA_ONEPAGE_COUNT) {
								MainDataMan.g_mainDataMan.m_pageLocalData.trackListHasMore = false;
							} else {
								MainDataMan.g_mainDataMan.m_pageLocalData.trackListHasMore = true;
							}
							// An empty page does not move the page number on, so the next "more"
							// asks for the same page again.
							if (counts > 0) MainDataMan.g_mainDataMan.m_pageLocalData.trackListPageNo++;
							
							ResetListView();
							// The bottom bar is redrawn only when the login info's trackNum
							// differs from the last value laid out.
							if (mTrackNum != MainDataMan.g_mainDataMan.m_loginInfo.trackNum) {
								mTrackNum = MainDataMan.g_mainDataMan.m_loginInfo.trackNum;
								mComBotMan.InitLayout(TrackCustomerActivity.this, true);
							}
						} else {
							NetworkMan.RetDefaultNotice(TrackCustomerActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(TrackCustomerActivity.this, msg.arg1, result, null);
				}
			} else if (msg.what == 1) {
				// Only loads flagged by onCreate or a search return show the popup. "More" loads
				// leave the flag false, so they load without it.
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(TrackCustomerActivity.this, R.id.trackCustomerRoot, getString(R.string.connect_loading));
				}
				if (MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData == null) {
					MainDataMan.g_mainDataMan.m_pageLocalData.trackListPageNo = 1;
				}
				InterfaceOrderResult();
			}
			super.handleMessage(msg);
		}
	};
	
	private boolean mIsShowNotice = false;
	/**
	 * Rows are rebuilt from the cache in the same order, so a click position maps straight to a
	 * cached item.
	 */
	ArrayList<LVTrackListAdapter.ListItem> mListItems = null;
	LVTrackListAdapter mListAdapter = null;
	
	private void InitListView() {
		ListView listView = (ListView)findViewById(R.id.trackCustomerList);
		mListAdapter = new LVTrackListAdapter(this, new LVTrackListAdapter.ClickAtCallback() {
			public void OnClick(int what, int arg1) {
				if (what == LVTrackListAdapter.CLICK_WHAT_MORE) {
					// The "more" row asks for the next page after the same delay, with no popup.
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		});
		listView.setAdapter(mListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions outside mListItems are ignored.
				if (arg2 >= 0 && arg2 < mListItems.size()) {
					LVTrackListAdapter.ListItem listItem = mListItems.get(arg2);
					if (listItem != null) {
						Intent intent = new Intent();
						// The detail screen gets the order id and levels of the clicked row.
						intent.putExtra("orderid", listItem.id);
						intent.putExtra("orderlevels", listItem.levels);
						intent.setClass(TrackCustomerActivity.this, CustomerDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		mListItems = new ArrayList<LVTrackListAdapter.ListItem>();
	}
	
	/**
	 * Rebuilds every row from the whole cache, not only new pages, and a null cache gives an empty
	 * list.
	 */
	private void ResetListView() {
		LVTrackListAdapter.ListItem listItem;
		ArrayList<MainDataMan.ParsedTrackItem> listData = MainDataMan.g_mainDataMan.m_pageLocalData.mTrackListData;
		int counts = 0;
		MainDataMan.ParsedTrackItem dataItem;
		
		mListItems.clear();
		if (listData != null) counts = listData.size();
		for (int i = 0; i < counts; i++) {
			dataItem = listData.get(i);
			listItem = mListAdapter.new ListItem();
			
			listItem.nameText = dataItem.person;
			listItem.dkrText = dataItem.RealName;
			listItem.houseText = dataItem.house_name;
			listItem.statusText = dataItem.state;
			
			listItem.id = dataItem.id;
			listItem.levels = dataItem.levels;
			
			mListItems.add(listItem);
		}
		
		// hasMore is passed along so the adapter can decide whether to offer the "more" row.
		mListAdapter.SetListItems(mListItems, MainDataMan.g_mainDataMan.m_pageLocalData.trackListHasMore);
	}
}
