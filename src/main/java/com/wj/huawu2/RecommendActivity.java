/*
 * Shows recommended ("smart search") listings ordered by match score. It also wires the top
 * buttons to the unit search and promotion screens and attaches the shared bottom bar. On create
 * it builds the list adapter, then either refills rows from the results cached in
 * MainDataMan.g_mainDataMan.m_pageLocalData or posts message 1 to mHandler after 500 ms. Message 1
 * shows a progress popup and sends the "smartsearch" request, whose reply comes back to the same
 * handler as message 100. A successful reply replaces the cache, and ResetListView rebuilds the
 * rows, inserting each one by match score through FindListItemPosition. The back key opens an exit
 * confirmation instead of closing at once.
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

public class RecommendActivity extends Activity {
	private CommonBottomMan mComBotMan = null;
	
	//网络请求回掉接口
	final Handler mHandler = new Handler(){
	      @Override
	      public void handleMessage(Message msg){
	    	  // Replies tagged 100 or 101 first close the progress popup; when the transfer itself
	    	  // failed (arg1 not RET_OK), the notice is given result 0 and no server message.
	    	  if( msg.what == 100 || msg.what == 101 ){
	    		  PopupMenuMan.closePopupProgMenu();//关闭所有弹出消息提示
	    		  int result = 0;
    			  if( msg.arg1 == HttpDownloader.RET_OK ){
					  // msg.obj is only read as a ParsedData once the download status says RET_OK.
					  MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					  result = retData.result;
					
					  if( msg.what == 100 ){//智能搜索返回
						  if( result == 1 && retData.obj != null ){
							  if( result == 1 && retData.obj != null ){
								  //重新保存全局缓存的房源列表数据
								  MainDataMan.g_mainDataMan.m_pageLocalData.requestSearchListData
								  	= (ArrayList<MainDataMan.ParsedUnitListItem>)retData.obj;
								  // ResetListView reads back the list just stored, so the rows
								  // shown always come from the cache.
								  ResetListView();//重新填充智能搜索房源列表数据
						  	  }else{//错误提示
						  		  NetworkMan.RetDefaultNotice(RecommendActivity.this, msg.arg1, result, retData.msg);
						  	  }
						  }else{//错误提示
							  NetworkMan.RetDefaultNotice(RecommendActivity.this, msg.arg1, result, retData.msg);
					  	  }
					  }
	    		  }else{
	    			  NetworkMan.RetDefaultNotice(RecommendActivity.this, msg.arg1, result, null);
	    		  }
	    	  }else if( msg.what == 1 ){
	    		  //显示正在加载等待界面
	    		  PopupMenuMan.showPopupProgMenu(RecommendActivity.this,R.id.recommendRoot,
	 																getString(R.string.connect_loading));
	    		  // Message 1 is the delayed start posted from onCreate when nothing was cached.
	    		  InterfaceRequestSearch();//启动智能搜索
	    	  }
	    	  super.handleMessage(msg);
	      }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		// Called with true here and with false in onDestroy, so the two calls bracket the screen's
		// lifetime.
		MainDataMan.TrackPage("Recommend",true);
	    
		RelativeLayout btnGroup = null;
		btnGroup = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
		
		RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		TextView title = (TextView)findViewById(R.id.commonTopTitle);
		title.setText(R.string.title_recommend);
		
		TextView rText = (TextView)findViewById(R.id.commonTopRBtnText);
		rText.setText(R.string.unit_search);
		
		TextView lText = (TextView)findViewById(R.id.commonTopLBtnText);
		lText.setText(R.string.title_newpromotion);
		
		topRBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
    	    	intent.setClass(RecommendActivity.this,UnitSearchActivity.class);
    	    	startActivity(intent);//启动户型搜索页
			}
	    });
		
		btnGroup.setBackgroundResource(R.drawable.button_11);
	    btnGroup.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RecommendActivity.this, PromotionActivity.class);
				startActivity(intent);
				// Finishing after starting the promotion screen means going back from it does not
				// return here.
				RecommendActivity.this.finish();
			}     	
	    });
	    
	    // The bottom bar is built for BUTTON_RECOMMEND and then laid into this activity.
	    mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_RECOMMEND);
		mComBotMan.InitLayout(RecommendActivity.this,true);
		
		// Must run before the branch below, because ResetListView writes into mListItems and
		// mListAdapter, which are created here.
		InitListView();//初始化列表
	    // A null cache means no search result is held yet; otherwise the cached results are shown
	    // again without a new request.
	    if( MainDataMan.g_mainDataMan.m_pageLocalData.requestSearchListData == null )
	    	NetworkMan.WaitToStartTask( mHandler,1,500 );//延时启动智能搜索网络请求
	    else
	    	ResetListView();//重新填充搜索数据到列表
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("Recommend",false);
	    super.onDestroy();    	  
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   boolean ret = true;
	   
	   // Only the first back press opens the popup and is consumed by returning true; repeats of a
	   // held back key and all other keys get the default handling.
	   if ( keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//返回
	       	//显示退出确认选择界面
	   	   PopupMenuMan.showPopupSelectMenu(RecommendActivity.this,
		 						R.id.recommendRoot,getString(R.string.all_exit_app),
	 					"清除图片缓存", null,new PopupMenuMan.ClickItemCallback(){
	    			public void OnItemClick(int which,Object selectData) {
	    				if( which == 0 ){
	    					// The selected data is parsed as an integer, falling back to 0 if it
	    					// is not numeric; only 1 also clears cached images.
	    					int cleanImage = MainDataMan.ParseInt((String)selectData,0);//删除图片缓存
	    					MainDataMan.CloseAPPData( RecommendActivity.this,
	    							cleanImage==1? true:false );//清除各种保持存储的数据
	    					RecommendActivity.this.finish();//退出当前界面,回到上级				
	    					try{
	    						System.exit(0);//退出系统
	    					}catch(Exception e){}
	    				}
	    			}
	   	   });
       }else
           ret = super.onKeyDown(keyCode,event);
               
       return ret;
	}
	
    private void InterfaceRequestSearch(){
    	// Names pair with values by index; the login name is sent as the mobile number.
    	String[] param_names = {"adminid","mobilenumer"};
	    String[] param_values = new String[2];
	    
	    param_values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
	    param_values[1] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
	    
	    //启动网络访问
	    NetworkMan netMan = new NetworkMan(mHandler,100,0);
		netMan.StartConnect( "smartsearch",param_names,param_values,null,0 );
	}
	
	/**
	 * Rows in display order, highest match first; the click callback indexes this list by row
	 * position, so it must be the same list handed to the adapter.
	 */
	ArrayList< LVUnitList2Adapter.ListItem > mListItems = null;
	LVUnitList2Adapter mListAdapter = null;
	
	//初始化房源检索列表
	private void InitListView(){
		// 新建listAdapter实例:
	    ListView list = (ListView)findViewById(R.id.recommendHouseList);
	    mListAdapter = new LVUnitList2Adapter(this,new Utility.ClickAtCallback(){

			@Override
			public void OnClick(int what, int pos) {
				LVUnitList2Adapter.ListItem item = mListItems.get(pos);
				
			    if( what == LVUnitList2Adapter.CLICK_WHAT_MATCH ){//跳转到匹配客户
			    	Intent intent = new Intent();
			    	intent.putExtra("houseid",item.houseId);
			    	intent.putExtra("totalminprice",item.totalMinPrice);
			    	intent.putExtra("totalmaxprice",item.totalMaxPrice);
			    	intent.putExtra("room",item.room);
			    	intent.putExtra("smstext",item.smstext);
			    	intent.setClass(RecommendActivity.this,MatchCustomerActivity.class);
			    	startActivity(intent);//启动匹配客户页
			    }else if( what == LVUnitList2Adapter.CLICK_WHAT_TOSEE ){
			    	Intent intent = new Intent();
			    	intent.putExtra("exampleid",item.exampleId);
			    	intent.putExtra("housename",item.name);
			    	intent.putExtra("match",item.match);
	   	    		intent.setClass(RecommendActivity.this,UnitDetailActivity.class);
	   	    		startActivity(intent);//启动楼盘异型详情页
			    }else if( what == LVUnitList2Adapter.CLICK_WHAT_IMAGE ){
			    	//显示大图弹出菜单
 		    	  	PopupMenuMan.showPopupPictureMenu(RecommendActivity.this,R.id.recommendRoot,item.imageUrl);
			    }
			}  
	    });
	    list.setAdapter( mListAdapter );
	    
	    mListItems = new ArrayList< LVUnitList2Adapter.ListItem >();

	    // Left empty: row actions arrive through the adapter's callback, whose what code tells
	    // match, detail and image taps apart.
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	 		public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long id) {
	 	    }    	
	    });
	}
	
	//重新设置自动搜索房源列表
	private void ResetListView(){
		// The whole list is rebuilt on each call, so repeated calls never duplicate rows.
		mListItems.clear();
	      
	    ArrayList< MainDataMan.ParsedUnitListItem > srcListItems
	    	= MainDataMan.g_mainDataMan.m_pageLocalData.requestSearchListData;
	    // A null cache yields zero rows, and the adapter is then given an empty list.
	    int count = srcListItems==null? 0:srcListItems.size();
	    for( int i = 0;i < count;i++ ){
	    	MainDataMan.ParsedUnitListItem srcItem = srcListItems.get(i);
	    	LVUnitList2Adapter.ListItem item = mListAdapter.new ListItem();
	   	    	
	    	item.houseId = srcItem.house_id;
	    	item.exampleId = srcItem.example_id;
	    	item.name = srcItem.house_name;
	    	// classText joins district and section: "A" and "B" give "A | B", one alone gives just
	    	// that one, and neither leaves it null.
	    	if( srcItem.house_district != null ){
	    		item.classText = srcItem.house_district;
	    	}
	    	if( srcItem.house_Section != null ){
	    		if( item.classText == null ){
	    			item.classText = srcItem.house_Section;
	    		}else{
		   		    item.classText = item.classText + " | " + srcItem.house_Section;
	    		}
	    	}
	    	// For room 3, hall 2, toilet 1, this gives "3", the room label, "2", the hall label,
	    	// "1", then the washroom label.
	    	item.roomText = "" + srcItem.room + getString(R.string.housesearch_room) + srcItem.hall 
	    			+ getString(R.string.housesearch_hall) + srcItem.toliet + getString(R.string.housesearch_washroom);
	    	item.priceText = getString(R.string.unit_singleprice) + srcItem.total_minprice + "-" 
	    			+ srcItem.total_maxprice + getString(R.string.all_wan);
	    	item.sizeText = getString(R.string.unit_size) + srcItem.total_area + getString(R.string.all_m2);
	    	item.matchText = getString(R.string.unit_match) + srcItem.match + 
	    						getString(R.string.all_ren) + getString(R.string.all_rarrow);
	
	    	item.imageUrl = srcItem.room_image;//保持房源户型图片URL地址
	    	
	    	item.match = srcItem.match;//保持匹配分值数据
	    	
	    	item.totalMinPrice = srcItem.total_minprice;//保持总价
	    	item.totalMaxPrice = srcItem.total_maxprice;
	    	item.room = srcItem.room;
	    	item.smstext = srcItem.house_sms;
	    	
	    	//按匹配度插入到列表
	    	int index = FindListItemPosition( srcItem.match );
	    	// A position equal to the size means nothing ranked lower was found, so the row is
	    	// appended.
	    	if( index < 0 || index >= mListItems.size() )
	    		mListItems.add(item);
	    	else{
	    		mListItems.add( index,item );
	    	}     	     	
	    }
	      
	    mListAdapter.SetListItems( mListItems );//重新填充全部单元格
	}
	
	//查找该匹配度应该在列表中位置
	private int FindListItemPosition( int match ){
		// Returns the index of the first row with a smaller match, so the new row goes before it
		// and after equal scores. With scores 90,80,80,60 and match 80 the result is 3, behind
		// both 80s. A match of zero or less returns the size, so such rows stay at the bottom in
		// arrival order.
		int count = mListItems.size();
		int pos = count;
		
		if( match > 0 ){//在数值大到小中占适当位置
			for( int i = 0;i < count;i++ ){//从大到小排序
   	    		int smallMatch = mListItems.get(i).match;
   	    		if( match > smallMatch ){//找到比他最近的小数值位置
   	    			pos = i;
   	    			break;
   	    		}
   	    	}
		}
		
	    return( pos );
	}
}
