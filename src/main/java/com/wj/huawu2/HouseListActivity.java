/*
 * Displays the house search results held in
 * MainDataMan.g_mainDataMan.m_pageLocalData.searchHouseListData as a list. Tapping a row opens
 * HouseDetailActivity for that house. The "fromrequest" extra chooses whether the right button
 * returns to the unit search or the house search, and that button replaces this screen. The
 * activity closes itself on the ACTION_GOTO_RECOMMEND broadcast. The receiver and page tracking
 * are started in onCreate and ended in onDestroy.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HouseListActivity extends Activity {

	private boolean mIsFromRequest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.houselist);
		// Paired with the false call in onDestroy to mark entering and leaving this page.
		MainDataMan.TrackPage("HouseList", true);
		
		mIsFromRequest = getIntent().getBooleanExtra("fromrequest", false);
		
		RelativeLayout topLBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopRBtnGroup);
		TextView titleText = (TextView) findViewById(R.id.commonTopTitle);
		titleText.setText(R.string.house_searchresult);
		TextView topLBtnText = (TextView) findViewById(R.id.commonTopLBtnText);
		topLBtnText.setText(R.string.all_back);
		
		TextView topRBtnText = (TextView) findViewById(R.id.commonTopRBtnText);
		if (mIsFromRequest)
			topRBtnText.setText(R.string.unit_search);
		else
			topRBtnText.setText(R.string.house_search);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (mIsFromRequest)
					intent.setClass(HouseListActivity.this, UnitSearchActivity.class);
				else
					intent.setClass(HouseListActivity.this, HouseSearchActivity.class);
				startActivity(intent);
				// Finishing here lets the search screen replace this list instead of stacking on
				// top of it.
				finish();
			}
		});
		
		// Must run before ResetListView, which uses the list and adapter created here.
		InitListView();
		
		ResetListView();

		IntentFilter filter = new IntentFilter();
		filter.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
		// Registered for the activity's whole life; onDestroy must unregister it to avoid leaking
		// the receiver.
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {

		MainDataMan.TrackPage("HouseList", false);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any broadcast with the registered action closes this screen; the intent's contents
			// are ignored.
			finish();
		}
	};

	/**
	 * The click handler maps a row position straight into this list, so it relies on the adapter
	 * showing these items in this same order.
	 */
	ArrayList<LVHouseList2Adapter.ListItem> mListItems = null;
	LVHouseList2Adapter mListAdapter = null;
	private void InitListView() {
		ListView listView = (ListView) findViewById(R.id.houseListList);
		mListAdapter = new LVHouseList2Adapter(this);
		listView.setAdapter(mListAdapter);
		
		mListItems = new ArrayList<LVHouseList2Adapter.ListItem>();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LVHouseList2Adapter.ListItem item = mListItems.get(arg2);
				Intent intent = new Intent();
				intent.putExtra("houseid", item.id);
				intent.putExtra("housename", item.name);
				intent.setClass(HouseListActivity.this, HouseDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	private void ResetListView() {
		mListItems.clear();

		ArrayList<MainDataMan.ParsedHouseListItem> listData = MainDataMan.g_mainDataMan.m_pageLocalData.searchHouseListData;
		int counts = 0;
		// A missing result list is treated as empty, giving an empty list view.
		if (listData != null) counts = listData.size();
		for (int i = 0; i < counts; i++) {
			MainDataMan.ParsedHouseListItem dataItem = listData.get(i);
			LVHouseList2Adapter.ListItem item = mListAdapter.new ListItem();
			item.id = "" + dataItem.house_id;
			item.name = dataItem.house_name;
			if (dataItem.house_district != null)
				item.classText = dataItem.house_district;
			
			// classText becomes the district alone, the section alone, or "district | section"
			// when both exist, and stays null when neither does.
			if (dataItem.house_Section != null) {
				if (item.classText == null)
					item.classText = dataItem.house_Section;
				else
					item.classText += " | " + dataItem.house_Section;
			}
			// For example, areas 80 and 120 give the house_size label, then "80-120", then the
			// all_m2 unit; the price line is built the same way.
			item.sizeText = getString(R.string.house_size) + dataItem.house_less_area + "-" + dataItem.house_most_area + getString(R.string.all_m2);
			item.priceText = getString(R.string.house_price) + dataItem.house_less_price + "-" + dataItem.house_most_price + getString(R.string.all_wan);
			item.distributionInfo = dataItem.fenxiao + getString(R.string.house_distributioninfo);
			item.imageUrl = dataItem.house_pic;
			mListItems.add(item);
		}
		
		mListAdapter.SetListItems(mListItems, false);
	}
}
