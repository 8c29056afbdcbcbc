/*
 * Shows a promotion screen: a list of houses headed by one featured (index) house, filled from two
 * server requests whose results are cached in MainDataMan's page-local data. A request starts when
 * a trigger message is posted to mHandler, which then runs it. Each reply comes back to the same
 * handler under its own code and updates the cache. Once mNetTaskCount falls to zero, the handler
 * closes the progress popup and calls ResetListView to build rows from the cache. mIsRefresh
 * decides whether ResetListView rebuilds the whole list or only appends new rows, and mNextPageNo
 * holds the next page to ask for. The featured row also offers a reservation request, and its
 * reply opens a success screen.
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

public class PromotionActivity extends Activity {

	private CommonBottomMan mComBotMan = null;
	
	/**
	 * Number of index or list replies still awaited. The handler counts it down and rebuilds the
	 * list only when it reaches zero; a 'more' request leaves it at 0, so that reply rebuilds at
	 * once.
	 */
	private int mNetTaskCount = 0;
	/**
	 * Featured house fields. ResetListView fills them from the index data on a refresh, and they
	 * are passed on to the reservation, login and detail screens.
	 */
	private String mIndexHouseId = null;
	private String mIndexHouseName = null;
	private String mIndexHouseClass = null;
	private String mIndexHousePic = null;
	private String mIndexHouseData = null;
	/**
	 * Login state the bottom bar was last laid out for; onResume compares it with the current
	 * state.
	 */
	private boolean mIsLoginStyle = false;
	
	/**
	 * Closes this screen when the ACTION_GOTO_RECOMMEND broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	finish();
	    }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion);
        MainDataMan.TrackPage("Promotion", true);

    	RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
    	RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
    	
    	TextView titleText = (TextView)findViewById(R.id.commonTopTitle);
   		titleText.setText(R.string.title_newpromotion);
    	TextView rbtnText = (TextView)findViewById(R.id.commonTopRBtnText);
    	// The right button label follows the login state at creation, while the click handler
    	// below checks the state again at click time.
    	if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
    		rbtnText.setText(R.string.house_search);
    	}
    	else{
    		rbtnText.setText(R.string.all_register);
    	}
    	TextView lbtnText = (TextView)findViewById(R.id.commonTopLBtnText);
    	lbtnText.setText(R.string.all_refresh);
    	topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
					intent.setClass(PromotionActivity.this, HouseSearchActivity.class);
				}
				else{
					intent.setClass(PromotionActivity.this, RegisterActivity.class);					
				}
				PromotionActivity.this.startActivity(intent);
				
			}
		});
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A refresh asks for both the index house and page 1 of the list, so two replies
				// are awaited before the list is rebuilt from scratch.
				mNetTaskCount = 2;
				mIsRefresh = true;
				mNextPageNo = 1;
				NetworkMan.WaitToStartTask(mHandler, msgToDoIndexHouse, 500);
				NetworkMan.WaitToStartTask(mHandler, msgToDoHouseList, 600);
			}
		});
		
		mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_PROMOTION);	
		mComBotMan.InitLayout(this, MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
		// Remembered so onResume can tell whether login or logout happened while this screen was
		// hidden.
		mIsLoginStyle = MainDataMan.g_mainDataMan.m_loginInfo.isLogin;
		
		//init list
		InitListView();
		//start load data
		mNetTaskCount = 0;
		mIsRefresh = true;
		// Only data missing from the page-local cache is fetched, and each fetch adds one awaited
		// reply. With both parts cached nothing is fetched, and the list is built directly below.
		if(MainDataMan.g_mainDataMan.m_pageLocalData.promotionIndexData == null){
			mNetTaskCount++;
			NetworkMan.WaitToStartTask(mHandler, msgToDoIndexHouse, 500);
		}
		if(MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData == null){
			mNetTaskCount++;
			NetworkMan.WaitToStartTask(mHandler, msgToDoHouseList, 600);
		}
		else{
			// With the list cached, paging resumes from the stored next page, and any value below
			// 1 is raised to 1.
			mNextPageNo = MainDataMan.g_mainDataMan.m_pageLocalData.promotionListPageNo;
			if(mNextPageNo < 1){
				mNextPageNo = 1;
			}
		}
		if(mNetTaskCount == 0){
			ResetListView();
		}
    	//add the broadcast 
    	IntentFilter localIntentFilter = new IntentFilter();    
        localIntentFilter.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the screen.
        registerReceiver(broadcastReceiver, localIntentFilter); 
    }
    
    @Override   
    protected void onDestroy() {   
    	MainDataMan.TrackPage("Promotion", false);
        unregisterReceiver(broadcastReceiver);       
        // A start or reply still queued is dropped, so it does not run on the closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();     
    };        
    
    @Override
	protected void onResume() {
    	// Lays out the bottom bar again only if the login state changed since it was last laid
    	// out.
    	if(mIsLoginStyle != MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
    		mIsLoginStyle = MainDataMan.g_mainDataMan.m_loginInfo.isLogin;
    		mComBotMan.InitLayout(this, MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
    	}
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press (not an auto-repeat) opens the exit menu instead of leaving, and the
        // event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	PopupMenuMan.showPopupSelectMenu(this, R.id.promotionRoot, getString(R.string.all_exit_app), "清除图片缓存", null, new PopupMenuMan.ClickItemCallback() {
				@Override
				public void OnItemClick(int what, Object obj) {
					// Item 0 means exit. obj is parsed as an int defaulting to 0, and a value of 1
					// makes CloseAPPData also clear the image cache. The process then ends with
					// System.exit.
					if(what == 0){
						int clearImageCache = MainDataMan.ParseInt((String)obj, 0);
						MainDataMan.CloseAPPData(PromotionActivity.this, clearImageCache == 1);
		    			PromotionActivity.this.finish();
						try{
    						System.exit(0);
    					}
    					catch(Exception e){}
					}
				}
			});
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }    
    
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Index and list replies share the countdown: each one received lowers mNetTaskCount,
        	// which is kept from going below zero.
        	if(msg.what == msgDoIndexHouse || msg.what == msgDoHouseList){
        		if(mNetTaskCount > 0){
        			mNetTaskCount--;
        		}
        		if(mNetTaskCount <= 0){//all data is back
        			PopupMenuMan.closePopupProgMenu();
        		}
            	int result = 0;
            	// A ParsedData is read only when the download succeeded. Result 1 with a non-null
            	// obj counts as success, and anything else shows the default notice.
            	if(msg.arg1 == HttpDownloader.RET_OK){
            		MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
            		result = retData.result;
            		if(msg.what == msgDoIndexHouse){
            			if(result == 1 && retData.obj != null){
            				MainDataMan.g_mainDataMan.m_pageLocalData.promotionIndexData = (MainDataMan.ParsedHouseListItem)retData.obj;
                    	}
                    	else{
                    		NetworkMan.RetDefaultNotice(PromotionActivity.this, msg.arg1, result, retData.msg);
                    	}
            		}
                	else if(msg.what == msgDoHouseList){
                		// Hides the loading image on the 'more' row whatever the outcome.
                		mListAdapter.ShowMoreLoadingImage(false);
                		if(result == 1 && retData.obj != null){
    						ArrayList<MainDataMan.ParsedHouseListItem> moreItems = (ArrayList<MainDataMan.ParsedHouseListItem>)retData.obj;
    						// A page of exactly NETDATA_ONEPAGE_COUNT items is taken to mean more
    						// pages may follow; a shorter or empty page ends paging.
    						MainDataMan.g_mainDataMan.m_pageLocalData.promotionListHasMore = false;
    						if(moreItems.size() > 0){
    							if(moreItems.size() == MainDataMan.NETDATA_ONEPAGE_COUNT){
    								MainDataMan.g_mainDataMan.m_pageLocalData.promotionListHasMore = true;
    							}
    							// On later pages, leading items already in the cached list are
    							// skipped until the first new id, and every item after that is
    							// appended without checking. E.g. the cache holds ids 1–10 and
    							// page 2 returns 9, 10, 11, 12: 9 and 10 are dropped and 11, 12
    							// are added.
    							if(mNextPageNo > 1 && MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData != null){
    								boolean checkRepeat = true;
									for(int i = 0; i < moreItems.size(); i++){
										MainDataMan.ParsedHouseListItem newItem = moreItems.get(i);
										boolean isAdd = true;
										if(checkRepeat){
											if(MainDataMan.IsItemInLocalHouseList(MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData, newItem.house_id, false)){
												isAdd = false;
											}
											else{
												checkRepeat = false;
											}
										}
										if(isAdd){
											MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData.add(newItem);
										}
									}
    							}
    							else{//new data				    								
    								// For page 1, or when nothing is cached yet, the returned list
    								// replaces the cached one.
    								MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData = (ArrayList<MainDataMan.ParsedHouseListItem>)retData.obj;
    							}
	    						//page no should add
	    						mNextPageNo++;		    						
	    						// Stored in the cache so a re-created screen resumes paging from
	    						// here (see onCreate). An empty page leaves the page number
	    						// unchanged.
	    						MainDataMan.g_mainDataMan.m_pageLocalData.promotionListPageNo = mNextPageNo;
    						}
                		}
                		else{
                			NetworkMan.RetDefaultNotice(PromotionActivity.this, msg.arg1, result, retData.msg);
                    	}
                	}
            	}
            	else{
            		// On a failed download, result stays 0 and no ParsedData is read.
            		if(msg.what == msgDoHouseList){
            			mListAdapter.ShowMoreLoadingImage(false);
            		}
            		NetworkMan.RetDefaultNotice(PromotionActivity.this, msg.arg1, result, null);
            	}
            	// Rebuilds only after the last awaited reply, so a refresh shows the index and the
            	// list together even if one request failed.
            	if(mNetTaskCount <= 0){
            		ResetListView();
            	}
        	}
        	else if(msg.what == msgToDoIndexHouse){
        		// The trigger starts the actual request. The progress popup is shown only if it is
        		// not already up, so two triggers in a row share one popup.
        		if(!PopupMenuMan.isPopupProgMenuShow()){
                	PopupMenuMan.showPopupProgMenu(PromotionActivity.this, R.id.promotionRoot, getString(R.string.connect_loading));
                }
        		InterfaceIndexHouse();
        	}
        	else if(msg.what == msgToDoHouseList){
        		// For the list, the popup appears only for page 1; later pages rely on the 'more'
        		// row's loading image instead.
        		if(mNextPageNo == 1 && !PopupMenuMan.isPopupProgMenuShow()){// if first, show
                	PopupMenuMan.showPopupProgMenu(PromotionActivity.this, R.id.promotionRoot, getString(R.string.connect_loading));
                }
        		InterfaceHouseList(""+mNextPageNo);
        	}
        	else if(msg.what == msgDoAddReservation){
        		// Reservation reply: on success it opens the success screen with the user name and
        		// mobile from the reply plus the featured house fields.
        		PopupMenuMan.closePopupProgMenu();
            	int result = 0;
            	if(msg.arg1 == HttpDownloader.RET_OK){
            		MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
            		result = retData.result;
            		if(result == 1 && retData.obj != null){
            			MainDataMan.ParsedReservation retInfo = (MainDataMan.ParsedReservation)retData.obj;
            			
            			Intent intent = new Intent();
            			intent.putExtra("username", retInfo.user_realname);
						intent.putExtra("usermobile", retInfo.user_mobile);
            			intent.putExtra("housename", mIndexHouseName);
            			intent.putExtra("houseclass", mIndexHouseClass);
            			intent.putExtra("housepic", mIndexHousePic);
            			intent.putExtra("housedata", mIndexHouseData);
            			intent.putExtra("houseid", mIndexHouseId);
        				intent.setClass(PromotionActivity.this, ReserveSuccessActivity.class);
        				PromotionActivity.this.startActivity(intent);
            		}
                	else{
                		NetworkMan.RetDefaultNotice(PromotionActivity.this, msg.arg1, result, retData.msg);
                	}
            	}
            	else{
            		NetworkMan.RetDefaultNotice(PromotionActivity.this, msg.arg1, result, null);
            	}
        	}
            super.handleMessage(msg);
        }
    };
    
    /**
     * Codes 1 and 2 are delayed triggers. Codes 100–102 are passed to NetworkMan so that its
     * replies come back to mHandler under them.
     */
    private static final int msgDoIndexHouse = 100;
    private static final int msgToDoIndexHouse = 1;
    private static final int msgDoHouseList = 101;
    private static final int msgToDoHouseList = 2;
    private static final int msgDoAddReservation = 102;
    
    /**
     * When true, the next ResetListView clears and rebuilds every row; ResetListView sets it back
     * to false.
     */
    private boolean mIsRefresh = false;
    /**
     * Page number sent with the next list request. It starts at 1 and grows by one for each
     * non-empty page received.
     */
    private int mNextPageNo = 1;
    /**
     * Rows handed to mListAdapter, with the featured row first on a refresh and an optional 'more'
     * row last; item-click positions index into this list.
     */
    ArrayList<LVHouseListAdapter.ListItem> mListItems = null;
    LVHouseListAdapter mListAdapter = null;
    ListView mListView = null;
    
    /**
     * Each request creates its own NetworkMan bound to mHandler and a reply code, and sends the
     * logged-in user's adminid.
     */
    private void InterfaceIndexHouse(){
		String[] keys={"adminid"};
		String[] values={MainDataMan.g_mainDataMan.m_loginInfo.adminid};

		NetworkMan networkMan = new NetworkMan(mHandler, msgDoIndexHouse, 0);
		networkMan.StartConnect("indexhouseinfo", keys, values, null, 0);
	}
    
    /**
     * p carries the page number as a decimal string, built by the caller from mNextPageNo.
     */
    private void InterfaceHouseList(String pageNo){
		String[] keys={"adminid", "p"};
		String[] values={MainDataMan.g_mainDataMan.m_loginInfo.adminid, pageNo};

		NetworkMan networkMan = new NetworkMan(mHandler, msgDoHouseList, 0);
		networkMan.StartConnect("houselist", keys, values, null, 0);
	}
  
    /**
     * Sends the featured house id, with the login name as m.
     */
    private void InterfaceAddReservation(String houseid){
		String[] keys={"adminid", "houseid", "m"};
		String[] values={MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid, MainDataMan.g_mainDataMan.m_loginInfo.loginName};

		NetworkMan networkMan = new NetworkMan(mHandler, msgDoAddReservation, 0);
		networkMan.StartConnect("addreservation", keys, values, null, 0);
	}
    
    private void InitListView(){
        mListView = (ListView)findViewById(R.id.promotionHouseList);
    	// Handles clicks on controls inside rows. Both actions use the featured house fields, and
    	// the position argument is not read.
    	mListAdapter = new LVHouseListAdapter(this, new Utility.ClickAtCallback() {
            @Override
            public void OnClick(int id, int position) {
            	if(id == LVHouseListAdapter.CLICK_WHAT_DISTRIBUTION){
            		if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin){
            			// Reservation needs a featured house to be loaded; otherwise the click
            			// does nothing. Confirming with item 0 shows the upload popup and sends
            			// the request, whose reply arrives as msgDoAddReservation.
            			if(mIndexHouseId != null){
	            			PopupMenuMan.showPopupDialogMenu(PromotionActivity.this, R.id.promotionRoot, getString(R.string.house_reservesure), new PopupMenuMan.ClickItemCallback() {
								
								@Override
								public void OnItemClick(int what, Object obj) {
									if(what == 0){
										PopupMenuMan.showPopupProgMenu(PromotionActivity.this, R.id.promotionRoot, getString(R.string.connect_uploading));
				            			InterfaceAddReservation(mIndexHouseId);
									}
								}
							});
            			}
            		}
            		else{//goto login
                    	// When logged out, the featured house fields are handed to the login
                    	// screen.
                    	Intent intent = new Intent();
                    	intent.putExtra("houseid", mIndexHouseId);
            			intent.putExtra("housename", mIndexHouseName);
            			intent.putExtra("houseclass", mIndexHouseClass);
            			intent.putExtra("housepic", mIndexHousePic);
            			intent.putExtra("housedata", mIndexHouseData);
            			intent.setClass(PromotionActivity.this, LoginActivity.class);
            			PromotionActivity.this.startActivity(intent);
            		}
            	}
            	else if(id == LVHouseListAdapter.CLICK_WHAT_DETAIL){
            		Intent intent = new Intent();
            		intent.putExtra("houseid", mIndexHouseId);
        			intent.putExtra("housename",mIndexHouseName);
        			intent.setClass(PromotionActivity.this, HouseDetailActivity.class);
                	PromotionActivity.this.startActivity(intent);
            	}
            }
        });
    	mListView.setAdapter(mListAdapter);
    	mListItems = new ArrayList<LVHouseListAdapter.ListItem>();
        //init the listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	LVHouseListAdapter.ListItem item = mListItems.get(position);
            	// Ordinary rows open that house's detail, while the 'more' row asks for the next
            	// page as an append.
            	if(item.itemType == LVHouseListAdapter.ITEM_TYPE_ITEM){
            		Intent intent = new Intent();
            		intent.putExtra("houseid", item.id);
        			intent.putExtra("housename", item.name);
        			intent.setClass(PromotionActivity.this, HouseDetailActivity.class);
                	PromotionActivity.this.startActivity(intent);
            	}
            	else if(item.itemType == LVHouseListAdapter.ITEM_TYPE_MORE){
            		// This is not a refresh, and mNetTaskCount is not raised, so the reply
            		// rebuilds the list as soon as it arrives and appends rather than clears.
            		mIsRefresh = false;
            		NetworkMan.WaitToStartTask(mHandler, msgToDoHouseList, 500);
            		mListAdapter.ShowMoreLoadingImage(true);
            	}
            }
        });
    }
    
    /**
     * Builds rows from the cached index and list data. On a refresh it clears the rows and adds
     * the featured row plus every list item. Otherwise it appends only list items flagged
     * isNewData, clearing the flag so they are not added twice.
     */
    private void ResetListView(){
    	if(mIsRefresh){
    		mListItems.clear();
    	}
    	int oldCounts = mListItems.size(), offset = 0;
        //remove more last data line if not removed
        if(oldCounts > 0 && mListItems.get(oldCounts - 1).itemType == LVHouseListAdapter.ITEM_TYPE_MORE){
        	mListItems.remove(oldCounts - 1);
        }
        MainDataMan.ParsedHouseListItem indexData = MainDataMan.g_mainDataMan.m_pageLocalData.promotionIndexData;
        ArrayList<MainDataMan.ParsedHouseListItem> listData = MainDataMan.g_mainDataMan.m_pageLocalData.promotionListData;
        int counts = 0;
        // offset shifts list indices past the featured row. E.g. with index data and 10 list
        // items, counts is 11: i=0 is the featured row and i=1..10 read listData.get(0..9).
        if(indexData != null && mIsRefresh){
        	counts++;
        	offset = 1;
        }
        if(listData != null){
        	counts += listData.size();
        }
        for(int i = 0; i < counts; i++){
        	LVHouseListAdapter.ListItem item = mListAdapter.new ListItem();
        	MainDataMan.ParsedHouseListItem dataItem = null;
    		if(i == 0 && indexData !=null && mIsRefresh){
    			dataItem = indexData;
    			item.itemType = LVHouseListAdapter.ITEM_TYPE_INFO;
    			item.discount = dataItem.house_discount;
    			// Featured house fields are updated only here, and only on a refresh.
    			mIndexHouseId = ""+dataItem.house_id;
    			mIndexHouseName = dataItem.house_name;
    			mIndexHousePic = dataItem.house_pic;
    			mIndexHouseData = dataItem.house_data;
    		}
    		else{
    			dataItem = listData.get(i - offset);
    		}
    		if(mIsRefresh || dataItem.isNewData){//add the new data
	    		dataItem.isNewData = false;
	    		item.id = ""+dataItem.house_id;
		        item.name = dataItem.house_name;
		        // classText joins district and section with ' | ', or uses whichever one is
		        // present on its own.
		        if(dataItem.house_district != null){
		        	item.classText = dataItem.house_district;
		        }
		        if(dataItem.house_Section != null){
		        	if(item.classText == null){
		        		item.classText = dataItem.house_Section;
		        	}
		        	else{
		        		item.classText += " | "+dataItem.house_Section;
		        	}
		        }
		        if(i == 0 && item.itemType == LVHouseListAdapter.ITEM_TYPE_INFO){
		        	mIndexHouseClass = item.classText;
		        }
		        // Size and price show a min–max range between a prefix string and a unit string.
		        item.sizeText = getString(R.string.house_size)+dataItem.house_less_area+"-"+dataItem.house_most_area+getString(R.string.all_m2);
		        item.priceText = getString(R.string.house_price)+dataItem.house_less_price+"-"+dataItem.house_most_price+getString(R.string.all_wan);
		        item.distributionInfo = dataItem.fenxiao+getString(R.string.house_distributioninfo);
		        item.imageUrl = dataItem.house_pic;
		        mListItems.add(item);
    		}
        }
        //add the more last data line
        if(MainDataMan.g_mainDataMan.m_pageLocalData.promotionListHasMore){
	        LVHouseListAdapter.ListItem itemMore = mListAdapter.new ListItem();
	        itemMore.itemType = LVHouseListAdapter.ITEM_TYPE_MORE;
			mListItems.add(itemMore);
        }
        mListAdapter.SetListItems(mListItems);
        //scroll to the top
		if(mIsRefresh){
			// Only a full rebuild jumps back to the top; appended pages keep the current scroll
			// position.
			mListView.scrollTo(0, 0);
		}
		mIsRefresh = false;
    }
}
