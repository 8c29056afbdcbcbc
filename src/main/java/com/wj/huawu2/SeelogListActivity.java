/*
 * Shows a list of records loaded over the network, filtered locally by house name or customer
 * name, and opens an editor screen for a new or tapped record. Loading runs through mHandler:
 * message 1 shows a progress menu and sends the request, and message 100 carries the parsed reply.
 * The loaded list, the chosen filter field and the search text live in MainDataMan's shared page
 * data, so a recreated screen reuses them instead of reloading. ResetListView rebuilds the adapter
 * items from that shared list each time the data or the search changes.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SeelogListActivity extends Activity {
	
	private CommonBottomMan	mComBotMan	= null;
	private ImageView		mNoticeImageView = null;
	private RelativeLayout	mTabGroupView	= null;
	private RelativeLayout	mInputGroupView	= null;
	private RelativeLayout	mSelectTab1View		= null;
	private RelativeLayout	mSelectTab2View		= null;
	private EditText		mInputEdit			= null;
	/**
	 * True filters by house name, false by customer name; set only through SetSelectTab.
	 */
	private boolean			mIsFilterHouse		= true;
	
	/**
	 * Message 1 starts a load; message 100 is the NetworkMan reply to that load, with arg1 as the
	 * transport status and obj as the parsed data.
	 */
	final Handler mHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			if ( msg.what==100 ) {
				PopupMenuMan.closePopupProgMenu();		
				int result = 0;
				// A transport success can still carry a failed server result; only result 1 with a
				// non-null list replaces the data, and every other case goes to RetDefaultNotice,
				// with the server message only when a reply was parsed.
				if ( msg.arg1==HttpDownloader.RET_OK ) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if ( msg.what==100 ) {	// dklog_list
						if ( result==1 && retData.obj!=null ) {
							// Storing the list in the shared page data lets onCreate show it later
							// without a request; the saved search text is cleared and the whole
							// list is shown, while the saved filter field and the selected tab are
							// kept.
							MainDataMan.g_mainDataMan.m_pageLocalData.mDKLogListData = ( ArrayList<MainDataMan.ParsedDKLogItem> ) retData.obj;
							MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText = null;
							mInputEdit.setText("");
							ResetListView(true,null);
						} else
							NetworkMan.RetDefaultNotice(SeelogListActivity.this,msg.arg1,result,retData.msg);
					}
				} else
					NetworkMan.RetDefaultNotice(SeelogListActivity.this,msg.arg1,result,null);
			} else if ( msg.what==1 ) {
				// Showing the progress menu here pairs with closePopupProgMenu when message 100
				// arrives.
				PopupMenuMan.showPopupProgMenu(SeelogListActivity.this,R.id.seelogListRoot,
					SeelogListActivity.this.getString(R.string.connect_loading));
				InterfaceDKLogList();
			}
			super.handleMessage(msg);	 
		} 
	};
	
    ArrayList<LVSeelogListAdapter.ListItem>  mListItems	= null;
    LVSeelogListAdapter		mListAdapter	= null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seeloglist);
        MainDataMan.TrackPage("SeelogList",true);
        
        // top bar.
        RelativeLayout topLBtnGroupView	= (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
        RelativeLayout topRBtnGroupView	= (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
        ((TextView)findViewById(R.id.commonTopTitle)).setText(R.string.more_seelog);
        ((TextView)findViewById(R.id.commonTopRBtnText)).setText(R.string.seelog_add);
        ((TextView)findViewById(R.id.commonTopLBtnText)).setText(R.string.all_refresh);
        
        // The refresh button only asks NetworkMan to schedule message 1 on mHandler; the request
        // itself is sent from handleMessage.
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				NetworkMan.WaitToStartTask(mHandler,1,500); }
        });
        topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// add new.
				Intent intent = new Intent();
				intent.setClass(SeelogListActivity.this, AddSeelogActivity.class);
                // Request code 0 is shared with the detail tap in InitListView, so saving from
                // either screen triggers the reload in onActivityResult.
                startActivityForResult(intent,0);
			}
        });
        
        // bottom bar.
        mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_SEELOG);
		mComBotMan.InitLayout(this,MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
        
        // mid ctrls.
        mNoticeImageView	= (ImageView)findViewById(R.id.listSeelogNotice);
        mTabGroupView		= (RelativeLayout)findViewById(R.id.seelogListTabGroup);
        mInputGroupView		= (RelativeLayout)findViewById(R.id.seelogListInputGroup);
        mSelectTab1View		= (RelativeLayout)findViewById(R.id.seelogListTab01);
        mSelectTab2View		= (RelativeLayout)findViewById(R.id.seelogListTab02);
        mSelectTab1View.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { SetSelectTab(true); }
        });
        mSelectTab2View.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { SetSelectTab(false); }
        });
        
        mInputEdit	= (EditText)findViewById(R.id.seelogListSearchEdit);
        RelativeLayout searchBtnView = (RelativeLayout)findViewById(R.id.seelogListBtnSearch);
        searchBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get search key.
				PopupMenuMan.HideSoftKeyboard(SeelogListActivity.this,mInputEdit);
				// Only a search tap saves the tab choice and text to shared data; switching tabs
				// alone changes neither the saved state nor the list.
				MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogIsFilterHouse	= mIsFilterHouse;
				MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText	= mInputEdit.getText().toString();
				ResetListView(MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogIsFilterHouse,
						MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText);
			}
        });
        
        // InitListView must run before any ResetListView call because it creates mListAdapter and
        // mListItems.
        InitListView();
        mIsFilterHouse = MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogIsFilterHouse;
		// SetSelectTab clears the edit box, so the saved search text is restored only after it.
		SetSelectTab(mIsFilterHouse);
		if ( MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText!=null ) {
			mInputEdit.setText(MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText);
		}
        // With no cached list a load is scheduled; otherwise the cached list is filtered again
        // with the saved field and text.
        if ( MainDataMan.g_mainDataMan.m_pageLocalData.mDKLogListData==null)
			NetworkMan.WaitToStartTask(mHandler,1,500);
        else 
        	ResetListView(MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogIsFilterHouse,
        			MainDataMan.g_mainDataMan.m_pageLocalData.mSeelogFilterText);
    }
    
    @Override
    protected void onDestroy() {
    	MainDataMan.TrackPage("SeelogList",false);
    	// A start or reply still queued is dropped, so it does not run on the closed screen.
    	mHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only request code 0 with RESULT_OK reloads; a cancelled editor leaves the current list
    	// as is.
    	if ( requestCode==0	&& resultCode==RESULT_OK ) {	// seelog saved, reload list.
    		NetworkMan.WaitToStartTask(mHandler,1,500);
    	}
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A repeat count of 0 means only the first press opens the menu, not a held key.
		if ( keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 ) {
			PopupMenuMan.showPopupSelectMenu(
							this,R.id.seelogListRoot,getString(R.string.all_exit_app),
							"清除图片缓存",null,
						new PopupMenuMan.ClickItemCallback() {
							@Override
							public void OnItemClick(int what, Object obj) {
								// Menu item 0 exits; its obj string is parsed as an int, and only
								// the value 1 passes true to CloseAPPData before the screen
								// finishes and the process exits.
								if ( what==0 ) {
									int value = MainDataMan.ParseInt((String)obj,0);
									MainDataMan.CloseAPPData(SeelogListActivity.this,(value==1));
									finish();
									try {
										System.exit(0);
									} catch ( Exception e ) {
									}
								}
							}
						});
				ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
    
    private void InterfaceDKLogList() {
		// Keys and values pair by index, and isImages gives each pair a 0 flag; the reply comes
		// back to mHandler as message 100.
		String[] keys	= new String[] { "adminid","mobilenumer" };
		int[] isImages	= new int[]{0,0};
		String[] values = new String[] { 
			MainDataMan.g_mainDataMan.m_loginInfo.adminid,
			MainDataMan.g_mainDataMan.m_loginInfo.loginName };
		new NetworkMan(mHandler,100,0).StartConnect("dklog_list",keys,values,isImages,0);
	}
    
    private void InitListView() {
		ListView listView = (ListView)findViewById(R.id.seelogListList);
		mListAdapter = new LVSeelogListAdapter(this,new Utility.ClickAtCallback(){
			@Override
			public void OnClick(int what,int pos) {
				LVSeelogListAdapter.ListItem item = mListItems.get(pos);
				// Calls and texts are offered only for a non-empty phone number.
				if ( item.phoneText!=null && item.phoneText.length()>0 ) {
					if ( what==LVSeelogListAdapter.CLICK_WHAT_SMS ) {
						Uri smsToUri =  Uri.parse("smsto:"+item.phoneText); 
						Intent intent =  new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
						startActivity( intent );  
					} else if ( what==LVSeelogListAdapter.CLICK_WHAT_PHONE ) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + item.phoneText));
						startActivity(phoneIntent);
					}
				}
			}
		});
		listView.setAdapter( mListAdapter );
		mListItems = new ArrayList<LVSeelogListAdapter.ListItem>();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// show detail.
				LVSeelogListAdapter.ListItem item = mListItems.get(arg2);
				Intent intent = new Intent();
				intent.putExtra("logid",item.id);
				intent.putExtra("houseName",item.houseName);
				intent.putExtra("priceId",item.priceId);
				intent.putExtra("districtId",item.districtId);
				intent.putExtra("sectionId",item.sectionId);
				intent.putExtra("room",item.room);
				intent.putExtra("hall",item.hall);
				intent.putExtra("toliet",item.toliet);
				intent.putExtra("customerName",item.name);
				intent.putExtra("customerPhone",item.phoneText);
				intent.putExtra("dktime",item.dktime);
				intent.putExtra("priceName",item.priceName);
				intent.putExtra("districtName",item.districtName);
				intent.putExtra("sectionName",item.sectionName);
				// The detail opens the same editor as the add button, with the record's fields and
				// "logid" as extras.
				intent.setClass(SeelogListActivity.this, AddSeelogActivity.class);
                startActivityForResult(intent,0);
			}
		});
	}
    
    private void ResetListView(boolean isFilterHouse,String filterText) {
    	// A null or empty search text disables filtering, so every record is shown whatever
    	// isFilterHouse says.
    	boolean isFilter = (filterText!=null && filterText.length()>0);
		mListItems.clear();
		ArrayList<MainDataMan.ParsedDKLogItem> listData = MainDataMan.g_mainDataMan.m_pageLocalData.mDKLogListData;
		// A null list counts as zero records, which shows the notice image below.
		int counts = ( listData==null ? 0 : listData.size() );
		for ( int i = 0; i < counts; i ++ ) {
			MainDataMan.ParsedDKLogItem dataItem = listData.get(i);
			boolean isAdd = true;
			if ( isFilter ) {
				isAdd = false;
				if ( isFilterHouse ) {
					// Matching is a case-sensitive substring test on one field: with text "A" on
					// the house tab, house name "Park A" matches while a record with a null house
					// name is left out.
					if ( dataItem.house_name!=null && dataItem.house_name.contains(filterText) )
						isAdd = true;
				} else {
					if ( dataItem.customer_name!=null && dataItem.customer_name.contains(filterText) )
						isAdd = true;
				}
			}	
			if ( isAdd ) {
				// ListItem is an inner class of the adapter, so each item is built from the
				// adapter instance.
				LVSeelogListAdapter.ListItem item = mListAdapter.new ListItem();
				item.id	    = dataItem.id;
				item.name 	= dataItem.customer_name;
				item.phoneText = dataItem.customer_phone;
				item.room	= dataItem.room;
				item.hall	= dataItem.hall;
				item.toliet	= dataItem.toliet;
				item.houseName	= dataItem.house_name;
				item.districtId	= dataItem.house_district;
				item.sectionId	= dataItem.house_section;
				item.priceId	= dataItem.house_price;
				item.dktime		= dataItem.dktime;
				item.districtName	= dataItem.house_district_name;
				item.sectionName	= dataItem.house_Section_name;
				item.priceName		= dataItem.house_price_name;
				// With room 3, hall 2 and toliet 1 the label is "3", the room string, "2", the
				// hall string, "1", the washroom string, concatenated with no spaces.
				item.fxName	= ""+item.room+getString(R.string.housesearch_room)
						+item.hall+getString(R.string.housesearch_hall)
						+item.toliet+getString(R.string.housesearch_washroom);
				mListItems.add(item);
			}
		}
		mListAdapter.SetListItems(mListItems);
		// Visibility follows the total record count, not the filtered count, so when a search
		// matches nothing the tabs and search box stay visible with an empty list.
		if ( counts>0 ) {
			mNoticeImageView.setVisibility(View.GONE);
			mTabGroupView.setVisibility(View.VISIBLE);
			mInputGroupView.setVisibility(View.VISIBLE);
		} else {
			mNoticeImageView.setVisibility(View.VISIBLE);
			mTabGroupView.setVisibility(View.GONE);
			mInputGroupView.setVisibility(View.GONE);
		}
	}
    
    /**
     * Updates the selected tab's look and clears the search box; the shown list keeps its old
     * filter until the search button is tapped.
     */
    private void SetSelectTab(boolean isHouse) {
    	mIsFilterHouse = isHouse;
    	if ( mIsFilterHouse ) {
    		mSelectTab1View.setSelected(true);
    		mSelectTab2View.setSelected(false);
    	} else {
    		mSelectTab1View.setSelected(false);
    		mSelectTab2View.setSelected(true);
    	}
		mInputEdit.setText("");
	}
}
