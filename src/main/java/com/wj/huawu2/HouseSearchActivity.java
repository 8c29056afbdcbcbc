/*
 * Shows a keyword search screen together with a list of areas. Tapping search with a non-empty
 * keyword shows a progress popup and starts a "search" request through NetworkMan, built with
 * mHandler and the code 100 that handleMessage tests. On success the result list is put into the
 * shared MainDataMan page data, HouseListActivity is opened and this screen finishes. Tapping an
 * area row opens SearchPlateActivity for that area. The screen also closes when the close
 * broadcast arrives, and page tracking starts in onCreate and ends in onDestroy.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HouseSearchActivity extends Activity {
	private EditText mInputEdit = null;
	
	/**
	 * Any broadcast with action "close_housesearch" finishes this screen. It is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            finish();
        }  
    };
    
    /**
     * Handles request replies. For what 100 the progress popup is closed first. arg1 holds an
     * HttpDownloader return code and obj a MainDataMan.ParsedData. Only result 1 with a non-null
     * obj counts as success. Every other case goes to NetworkMan.RetDefaultNotice, which gets
     * result 0 and no message when the transfer itself failed.
     */
    final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100) { // 一些整体的默认操作
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				if(msg.arg1 == HttpDownloader.RET_OK) { // 数据获取成功
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if(msg.what == 100) {
						if(result == 1 && retData.obj != null) {
							// The list reaches HouseListActivity through the shared page data, not
							// the intent. finish() then drops this screen, so Back from the list
							// skips it.
							MainDataMan.g_mainDataMan.m_pageLocalData.searchHouseListData = 
									(ArrayList) retData.obj;
							Intent intent = new Intent();
							intent.setClass(HouseSearchActivity.this, HouseListActivity.class);
							startActivity(intent);
							finish();
						}
						else {
							NetworkMan.RetDefaultNotice(HouseSearchActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}
				else { // 数据获取失败
					NetworkMan.RetDefaultNotice(HouseSearchActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};

    /**
     * mListItems keeps the area rows in the same order as the adapter, so a clicked position
     * indexes it directly.
     */
    ArrayList<LVPlateListAdapter.ListItem> mListItems = null;
    LVPlateListAdapter mListAdapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.housesearch);
	      MainDataMan.TrackPage("HouseSearch", true);
	      
	      RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
	      RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
	      topRBtnGroupView.setVisibility(View.GONE);
	      TextView titleView = (TextView)findViewById(R.id.commonTopTitle);
	      titleView.setText(R.string.house_search);
	      TextView topLBtnText = (TextView)findViewById(R.id.commonTopLBtnText);
	      topLBtnText.setText(R.string.all_back);
	      topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();						
				}
	      });
	     
	      mInputEdit = (EditText)findViewById(R.id.houseSearchEdit);
	      RelativeLayout searchView = (RelativeLayout)findViewById(R.id.houseSearchBtnSearch);
		    searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String inputText = mInputEdit.getText().toString();
					// Only an empty string is rejected; input made of spaces is still sent.
					if(inputText.length() < 1) {
						PopupMenuMan.ShowToastText(HouseSearchActivity.this, "请输入关键词");
						return;
					}
					PopupMenuMan.showPopupProgMenu(HouseSearchActivity.this,
							R.id.houseSearchRoot, getString(R.string.connect_loading));
					InterfaceSearch(inputText);		
				}
		    });

		    InitListView();

		// Lets other screens close this one by sending MainDataMan.ACTION_CLOSE_HOUSESEARCH. It
		// must stay paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();  
		filter.addAction(MainDataMan.ACTION_CLOSE_HOUSESEARCH);  
		registerReceiver(broadcastReceiver, filter);   
	}
	
	@Override 
    protected void onDestroy(){
		MainDataMan.TrackPage("HouseSearch", false);
		unregisterReceiver(broadcastReceiver);
	    super.onDestroy();
	}
	
	//******************************** 辅助函数 ***********************************************
	private void InterfaceSearch(String keyword) {
		// Sends the logged-in adminid together with the keyword; keys and values are matched by
		// index.
		String[] keys = {"adminid", "keyword"};
		String[] values = {MainDataMan.g_mainDataMan.m_loginInfo.adminid, keyword};
		
		NetworkMan networkMan = new NetworkMan(mHandler, 100, 0);
		networkMan.StartConnect("search", keys, values, null, 0);
		return;
	}
	
	/**
	 * Fills the area list from the version data of the area type. If that data or either of its
	 * arrays is null, the list stays empty but clickable.
	 */
	private void InitListView() {
		ListView sListView = (ListView) findViewById(R.id.houseSearchList);
		mListAdapter = new LVPlateListAdapter(this);
		sListView.setAdapter(mListAdapter);
		mListItems = new ArrayList<LVPlateListAdapter.ListItem>();
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				LVPlateListAdapter.ListItem curItem = mListItems.get(position);
				Intent intent = new Intent();
				
				// The flag and the area id go to SearchPlateActivity as extras; this screen stays
				// open underneath.
				intent.putExtra("gotosearch", true);
				intent.putExtra("areaid", curItem.id);
				intent.setClass(HouseSearchActivity.this, SearchPlateActivity.class);
				HouseSearchActivity.this.startActivity(intent);
			}
		});
		MainDataMan.VersionDataItem quyuData = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
	    if(quyuData == null || quyuData.names == null ||quyuData.ids == null)
	    	return;
	    
	    // names and ids are paired by index, so the shorter length wins: 5 names and 4 ids give 4
	    // rows.
	    int counts = quyuData.names.length;
	    if(counts > quyuData.ids.length) {
	    	counts = quyuData.ids.length;
	    }
	    for(int i = 0; i < counts; ++i) {
	    	LVPlateListAdapter.ListItem curItem = mListAdapter.new ListItem();
	    	curItem.name = quyuData.names[i];
	    	curItem.id = quyuData.ids[i];
		    mListItems.add(curItem);
	    }
		mListAdapter.SetListItems(mListItems);
		return;
	}
}
