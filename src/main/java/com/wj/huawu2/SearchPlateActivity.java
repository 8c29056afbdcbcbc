/*
 * Lists the plates of the area passed as "areaid" and acts on a tap in one of two modes chosen by
 * "gotosearch". In one mode it returns the chosen plate's id and name to the caller; in the other
 * it sends a "search" request for that area and plate. The search reply arrives at m_handler under
 * what 100. On success it stores the house list in shared page data, opens HouseListActivity, sets
 * m_toSendAction and finishes, so onDestroy broadcasts ACTION_CLOSE_HOUSESEARCH.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchPlateActivity extends Activity {

	private boolean m_isGotoSearch = false;						// 点击后直接转到搜索界面
	private int m_areaId = 0;									// 地区ID
	/**
	 * Filled in InitListView from the area's version data. Its ids and names lists are parallel,
	 * indexed by list row.
	 */
	private MainDataMan.VersionSubData m_selectPlateData = null;	// 选中的板块数据

	/**
	 * Set only after a successful search that opens the house list.
	 */
	private boolean m_toSendAction = false;						// 在退出界面的时候发送广播

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchplate);
		
		MainDataMan.TrackPage("SearchPlate", true);
		
		// 取参数
		final Intent intent = this.getIntent();
		m_isGotoSearch = intent.getBooleanExtra("gotosearch", false);
		m_areaId = intent.getIntExtra("areaid", 0);
		
		// 公共部分
		final RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		final RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		final TextView topTitleView = (TextView)findViewById(R.id.commonTopTitle);
		final TextView topLBtnTextView = (TextView)findViewById(R.id.commonTopLBtnText);
		topRBtnGroupView.setVisibility(View.GONE); 
		topTitleView.setText(R.string.housesearch_plate);
		topLBtnTextView.setText(R.string.all_back);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes without setting a result, so the caller receives RESULT_CANCELED.
				SearchPlateActivity.this.finish();
			}
		});

		// 构建列表
		InitListView();
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("SearchPlate", false);
		
		// 发出界面关闭通知
		if(m_toSendAction) {
			Intent intent = new Intent();
			intent.setAction(MainDataMan.ACTION_CLOSE_HOUSESEARCH);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	final Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int retResult = 0;
				if(msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData mainData = (MainDataMan.ParsedData)msg.obj;
					retResult = mainData.result;
					if(msg.what == 100) {
						// Needs both result 1 and a non-null list. Anything else is handled by
						// RetDefaultNotice and the page stays open.
						if(retResult == 1 && mainData.obj != null) {
							MainDataMan.g_mainDataMan.m_pageLocalData.searchHouseListData = (ArrayList)mainData.obj;
							
							Intent intent = new Intent();
							intent.setClass(SearchPlateActivity.this, HouseListActivity.class);
							SearchPlateActivity.this.startActivity(intent);
							
							// Set before finish() so onDestroy sends the close broadcast.
							m_toSendAction = true;
							SearchPlateActivity.this.finish();
						} else {
							NetworkMan.RetDefaultNotice(SearchPlateActivity.this, msg.arg1, retResult, mainData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(SearchPlateActivity.this, msg.arg1, retResult, null);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	// 接口_搜索房源
	private void InterfaceSearch(String district, String section)
	{
		// The values line up with the keys by position.
		String[] keys = {"adminid", "district", "section"};
		String[] values = {MainDataMan.g_mainDataMan.m_loginInfo.adminid, district, section};
		
		NetworkMan networkMan = new NetworkMan(m_handler, 100, 0);
		networkMan.StartConnect("search", keys, values, null, 0);
	}
	
	// 列表配置
	ArrayList<LVPlateListAdapter.ListItem> m_listItems = null;
	LVPlateListAdapter m_listAdapter = null;
	
	// 构建列表
	private void InitListView() {
		// 列表视图初始化
        ListView plateListView = (ListView)findViewById(R.id.searchPlateList);
        m_listAdapter = new LVPlateListAdapter(this);  
        plateListView.setAdapter(m_listAdapter);
        m_listItems = new ArrayList<LVPlateListAdapter.ListItem>();
        
        // 列表项被点击
        plateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// The row position is used directly as an index into ids. Rows past its size, or a
        		// missing plate set, are ignored.
        		if(m_selectPlateData != null && m_selectPlateData.ids != null) {
        			if(arg2 < m_selectPlateData.ids.size()) {
            			if(m_isGotoSearch) {
            				PopupMenuMan.showPopupProgMenu(SearchPlateActivity.this, R.id.searchPlateRoot,
            						getString(R.string.connect_loading));
            				// The area id is sent as a decimal string, so 12 becomes "12".
            				InterfaceSearch(""+m_areaId, m_selectPlateData.ids.get(arg2));
            			} else {
            				Intent intent = new Intent();
            	        	intent.putExtra("plateid", m_selectPlateData.ids.get(arg2));
            	        	// Read from names at the same position as the id, which is valid
            	        	// because the row count never exceeds either list.
            	        	intent.putExtra("platename", m_selectPlateData.names.get(arg2));
            	        	
            	        	SearchPlateActivity.this.setResult(Activity.RESULT_OK, intent);
            				SearchPlateActivity.this.finish();
            			}
        			}
        		}
        	}
        });

        // 获取板块数据
		int index = MainDataMan.g_mainDataMan.GetVersionDataIndexById(MainDataMan.VERSIONDATA_TYPE_AREA, m_areaId);
		// A negative index means the area was not found. The list then stays empty, and taps do
		// nothing because m_selectPlateData stays null.
		if(index >= 0) {
			m_selectPlateData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_AREA, index);
			
			// 板块列表内容
			if(m_selectPlateData != null && m_selectPlateData.names != null && m_selectPlateData.ids != null) {
				int counts = m_selectPlateData.names.size();
				// The row count is the smaller of the two list sizes, so 5 names and 4 ids give 4
				// rows.
				if(counts > m_selectPlateData.ids.size()) { counts = m_selectPlateData.ids.size(); }
				for(int i=0; i<counts; i++) {
					LVPlateListAdapter.ListItem item = m_listAdapter.new ListItem();
					item.name = m_selectPlateData.names.get(i);
					m_listItems.add(item);
				}
				m_listAdapter.SetListItems(m_listItems);
			}
		}
	}

}
