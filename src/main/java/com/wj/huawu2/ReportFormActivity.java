/*
 * Shows a store report list for four ranges (today, this week, this month and a picked custom
 * range), fetched page by page through a "store_report" request and cached per range. Range
 * buttons, the search box and the list's more row ask NetworkMan to start code 1 on mHandler. When
 * code 1 runs, ResetTimeRange sets the start and end dates and InterfaceReport sends the request,
 * whose reply comes back to mHandler as 100 plus the range type. A reply appends rows to that
 * range's list, sets its has-more flag and page number, and shows the list if that range is still
 * selected. Custom dates come from a popup menu and two DatePickerDialogs, and a tapped row opens
 * ReportHouseFormActivity with the row's ids.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportFormActivity extends Activity
{
	/**
	 * Values 0 to 3 pick one of the four cached lists and are added to 100 to form the reply codes
	 * that mHandler accepts, so they must stay inside that range.
	 */
	public final static int REPORT_TYPE_DAILY = 0;	//日报表
	public final static int REPORT_TYPE_WEEKLY = 1;	//周报表
	public final static int REPORT_TYPE_PERMONTH = 2;	//月报表
	public final static int REPORT_TYPE_CUSTOM = 3;	//自定义报表
	private EditText mInputEdit = null;
	/**
	 * Taken from the search box only on a search click; until then it is null and goes out as an
	 * empty string.
	 */
	private String mSearchKey = null;
	private Button mType1Btn = null;
	private Button mType2Btn = null;
	private Button mType3Btn = null;
	private Button mType4Btn = null;
	/**
	 * Read by mHandler when code 1 runs, so the type current at that moment decides what is
	 * fetched, not the one current when the fetch was asked for.
	 */
	private int mSelectType = REPORT_TYPE_DAILY;
	/**
	 * Range of the request being built, as yyyy-MM-dd strings; ResetTimeRange sets both before
	 * each request.
	 */
	private String mSelectStartTime = null;
	private String mSelectEndTime = null;
	/**
	 * Custom range that the rows in mCustomListItems were loaded for; set when the first custom
	 * reply creates that list, and compared with the picked dates to decide whether to fetch
	 * again.
	 */
	private String mLastStartTime = null;	//上次查询时段
	private String mLastEndTime = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportform);
		RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		// Only the left button (back) is used here, so the right group is hidden.
		topRBtnGroupView.setVisibility(View.GONE);	//隐藏右按钮
		TextView topTitleText = (TextView)findViewById(R.id.commonTopTitle);
		topTitleText.setText(R.string.report_title);	//标题
		TextView topLBtnText = (TextView)findViewById(R.id.commonTopLBtnText);
		topLBtnText.setText(R.string.all_back);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		//标题
		TextView bar2Label = (TextView)findViewById(R.id.reportFormBarTitle2);
		bar2Label.setText(R.string.report2_label1);
		bar2Label = (TextView)findViewById(R.id.reportFormBarTitle3);
		bar2Label.setText(R.string.report_title2);
		mInputEdit = (EditText)findViewById(R.id.reportFormSearchEdit);
		RelativeLayout searchBtn = (RelativeLayout)findViewById(R.id.reportFormBtnSearch);
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// A search drops all four caches, so every range fetches page 1 with the new key
				// when shown; only the selected range is fetched now, and mIsShowNotice is left
				// unset, so no progress popup appears.
				mSearchKey = mInputEdit.getText().toString();
				// The adapter is emptied first so that old rows are not shown while the new search
				// loads.
				mListAdapter.SetListItems(null, false);
				mDailyListItems = null;
				mWeeklyListItems = null;
				mMonthlyListItems = null;
				mCustomListItems = null;
				PopupMenuMan.HideSoftKeyboard(ReportFormActivity.this, mInputEdit);
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
		});
		mType1Btn = (Button)findViewById(R.id.reportFormType1Btn);
		mType2Btn = (Button)findViewById(R.id.reportFormType2Btn);
		mType3Btn = (Button)findViewById(R.id.reportFormType3Btn);
		mType4Btn = (Button)findViewById(R.id.reportFormType4Btn);
		mType1Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				SetSelectType(REPORT_TYPE_DAILY);
			}
		});
		mType2Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				SetSelectType(REPORT_TYPE_WEEKLY);
			}
		});
		mType3Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				SetSelectType(REPORT_TYPE_PERMONTH);
			}
		});
		mType4Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				SetSelectType(REPORT_TYPE_CUSTOM);
			}
		});
		// InitDateDialog must come first so that both custom strings are formatted from today's
		// date; the adapter is built before SetSelectType because the reply to its first fetch is
		// put into mListAdapter.
		InitDateDialog();
		UpdateCustomTimeDisplay(true, true);
		InitListView();
		//默认显示日报表
		SetSelectType(REPORT_TYPE_DAILY);
	}
	
	//按钮点了之后重新显示
	private void SetSelectType(int type)
	{
		//取值
		if(type < REPORT_TYPE_DAILY)
		{
			// Out-of-range input is clamped to the nearest type, e.g. -1 becomes daily and 5
			// becomes custom.
			type = REPORT_TYPE_DAILY;
		}
		else if(type > REPORT_TYPE_CUSTOM)
		{
			type = REPORT_TYPE_CUSTOM;
		}
		// Stored before the buttons and the fetch are updated; exactly one of the four buttons
		// ends up selected.
		mSelectType = type;
		//按钮状态
		mType1Btn.setSelected(mSelectType == REPORT_TYPE_DAILY);
		mType2Btn.setSelected(mSelectType == REPORT_TYPE_WEEKLY);
		mType3Btn.setSelected(mSelectType == REPORT_TYPE_PERMONTH);
		mType4Btn.setSelected(mSelectType == REPORT_TYPE_CUSTOM);
		//查询
		if(mSelectType == REPORT_TYPE_DAILY)
		{
			// A null list means never loaded or cleared by a search, so a fetch with a progress
			// popup is started; otherwise the cached rows and their has-more flag are shown
			// without a request.
			if(mDailyListItems == null)
			{
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
			else
			{
				mListAdapter.SetListItems(mDailyListItems, mIsDailyMore);
			}
		}
		else if(mSelectType == REPORT_TYPE_WEEKLY)
		{
			if(mWeeklyListItems == null)
			{
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
			else
			{
				mListAdapter.SetListItems(mWeeklyListItems, mIsWeeklyMore);
			}
		}
		else if(mSelectType == REPORT_TYPE_PERMONTH)
		{
			if(mMonthlyListItems == null)
			{
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
			else
			{
				mListAdapter.SetListItems(mMonthlyListItems, mIsMonthlyMore);
			}
		}
		else if(mSelectType == REPORT_TYPE_CUSTOM)
		{
			//自定义时段
			ShowCustomDateMenu(mDateStartTime, mDateEndTime);
		}
	}
	
	//请求
	private void InterfaceReport(int type, String startTime, String endTime, String searchKey, String pageNo)
	{
		// Six form fields sent as strings (all flags zero); values is filled in the same order as
		// keys.
		String[] keys = new String[]{"adminid", "user_mobile", "date1", 
				"date2", "search_key", "p"};
		int[] flags = new int[6];	//都是字符串
		String[] values = new String[6];
		
		values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		values[1] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		values[2] = startTime;
		// The end date gets a time appended, so "yyyy-MM-dd" becomes "yyyy-MM-dd 23:59:00" and
		// rows from the end day are covered, while the start date is sent bare.
		values[3] = endTime + " 23:59:00";
		if(searchKey != null)
		{
			values[4] = searchKey;
		}
		else
		{
			values[4] = "";
		}
		values[5] = pageNo;
		
		// The reply arrives on mHandler with code type + 100, e.g. weekly (1) comes back as 101.
		NetworkMan networkDeal = new NetworkMan(mHandler, type + 100, 0);
		networkDeal.StartConnect("store_report", keys, values, flags, 1);
	}
	
	final Handler mHandler = new Handler()
	{ 
        public void handleMessage(Message msg) 
        {
        	// Codes 100 to 103 are responses to InterfaceReport, sent as the report type plus 100,
        	// so subtracting 100 recovers the type. Code 1 is the delayed request that starts a
        	// fetch for the selected type. A reply that comes while a fetch waits to start is
        	// dropped, as the lists may have been cleared since it was asked for (a tab without
        	// its rows asks again when shown); of fetches waiting together only the last runs.
        	if(msg.what >= 100 && msg.what <= 103 && !hasMessages(1))
        	{
        		//关闭对话框
        		PopupMenuMan.closePopupProgMenu();
        		//处理
        		int retType = msg.what - 100;
        		//报表数据
        		if(msg.arg1 == HttpDownloader.RET_OK)
        		{
        			// On RET_OK obj holds a ParsedData; rows are used only when result is 1 and
        			// obj is set, otherwise the default notice shows the server's message.
        			MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj; 
        			int result = retData.result;
        			if(msg.what >= 100 && msg.what <= 103)
                	{
        				if(result == 1 && retData.obj != null)
        				{
        					//新建数据，把请求保存下来
        					if(retType == REPORT_TYPE_DAILY && mDailyListItems == null)
        					{
        						mDailyListItems = new ArrayList<LVReportListAdapter.ListItem>();
        					}
        					else if(retType == REPORT_TYPE_WEEKLY && mWeeklyListItems == null)
        					{
        						mWeeklyListItems = new ArrayList<LVReportListAdapter.ListItem>();
        					}
        					else if(retType == REPORT_TYPE_PERMONTH && mMonthlyListItems == null)
        					{
        						mMonthlyListItems = new ArrayList<LVReportListAdapter.ListItem>();
        					}
        					else if(retType == REPORT_TYPE_CUSTOM && mCustomListItems == null)
        					{
        						mCustomListItems = new ArrayList<LVReportListAdapter.ListItem>();
        						// The range is read from mSelectStartTime/mSelectEndTime, which
        						// ResetTimeRange set when this request was built.
        						mLastStartTime = mSelectStartTime;
        						mLastEndTime = mSelectEndTime;
        					}
        					//解析
        					@SuppressWarnings("unchecked")
        			        ArrayList<MainDataMan.ParsedStoreReportItem> retInfo =
        			        	(ArrayList<MainDataMan.ParsedStoreReportItem>)retData.obj;
        					//转换数据添加
        					int counts = retInfo.size();
        					for(int i=0; i<counts; i++)
        					{
        						// ListItem is an inner class of LVReportListAdapter, so it is
        						// built through the adapter instance.
        						LVReportListAdapter.ListItem item = mListAdapter.new ListItem();
        						//赋
        						MainDataMan.ParsedStoreReportItem dataItem = retInfo.get(i);
        						// Company and store names are joined with no separator.
        						item.nameText = dataItem.company_name + dataItem.store_name;
        						item.num1Text = dataItem.reg_count;
        						item.num2Text = dataItem.house_count;
        						item.num3Text = dataItem.qy_count;
        						item.companyId = dataItem.CompanyID;
        						item.storeId = dataItem.WhereStoresID;
        						if(retType == REPORT_TYPE_DAILY)
        						{
	        						mDailyListItems.add(item);
        						}
        						else if(retType == REPORT_TYPE_WEEKLY)
        						{
	        						mWeeklyListItems.add(item);
        						}
        						else if(retType == REPORT_TYPE_PERMONTH)
        						{
	        						mMonthlyListItems.add(item);
        						}
        						else if(retType == REPORT_TYPE_CUSTOM)
        						{
        	        				mCustomListItems.add(item);
        						}
        					}
        					//变更了，对应页码就+1
        					if(retType == REPORT_TYPE_DAILY)
        					{
        						//太短表示没有更多了
        						if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
            					{
                					mIsDailyMore = false;
            					}
            					else
            					{
            						mIsDailyMore = true;
            					}
            					// The page number advances only when rows arrived, so an empty
            					// reply leaves it pointing at the same page.
            					if(counts > 0)
            						mDailyPageNo ++;
        						//显示报表
            					if(mSelectType == retType)
            					{
            						mListAdapter.SetListItems(mDailyListItems, mIsDailyMore);
            					}
        					}
        					else if(retType == REPORT_TYPE_WEEKLY)
        					{
        						//太短表示没有更多了
        						if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
            					{
            						mIsWeeklyMore = false;
            					}
            					else
            					{
            						mIsWeeklyMore = true;
            					}
            					if(counts > 0)
            						mWeeklyPageNo ++;
            					//显示报表
            					if(mSelectType == retType)
            					{
            						mListAdapter.SetListItems(mWeeklyListItems, mIsWeeklyMore);
            					}
        					}
        					else if(retType == REPORT_TYPE_PERMONTH)
        					{
        						//太短表示没有更多了
        						if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
            					{
            						mIsMonthlyMore = false;
            					}
            					else
            					{
            						mIsMonthlyMore = true;
            					}
            					if(counts > 0)
            						mMonthlyPageNo ++;
        						//显示报表
            					if(mSelectType == retType)
            					{
            						mListAdapter.SetListItems(mMonthlyListItems, mIsMonthlyMore);
            					}
        					}
        					else if(retType == REPORT_TYPE_CUSTOM)
        					{
                				// Same paging rule as the other three ranges, applied to the
                				// custom list.
                				if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
            					{
                					mIsCustomMore = false;
            					}
            					else
            					{
            						mIsCustomMore = true;
            					}
            					if(counts > 0)
            						mCustomPageNo ++;
        						//显示报表
            					if(mSelectType == retType)
            					{
            						mListAdapter.SetListItems(mCustomListItems, mIsCustomMore);
            					}
        					}
        				}
        				else
        				{
        					// Covers a result other than 1 and a missing row list.
        					NetworkMan.RetDefaultNotice(ReportFormActivity.this, msg.arg1, result, retData.msg);
        				}
                	}
        		}
        		else
        		{
        			// The request itself failed, so no parsed result exists and 0 is passed.
        			NetworkMan.RetDefaultNotice(ReportFormActivity.this, msg.arg1, 0, null);
        		}
        	}
        	else if(msg.what == 1 && !hasMessages(1))
        	{
        		// The progress popup is shown only for fetches that set mIsShowNotice (range
        		// switch or custom query), and the flag is cleared so that later pages load
        		// without it.
        		if(mIsShowNotice == true)
        		{
        			mIsShowNotice = false;
            		PopupMenuMan.showPopupProgMenu(ReportFormActivity.this, R.id.reportFormRoot,
        	        	ReportFormActivity.this.getString(R.string.connect_loading));
        		}
        		//从这里可以得到开始截止时间
    			ResetTimeRange(mSelectType);
        		if(mSelectType == REPORT_TYPE_DAILY)
        		{
        			if(mDailyListItems == null)
        			{
        				// A null list means a fresh load, so paging restarts at 1; otherwise the
        				// stored number is the next page to ask for.
        				mDailyPageNo = 1;
        			}
        			// The page number is sent as a decimal string.
        			String pageNo = mDailyPageNo + "";
        			InterfaceReport(mSelectType, mSelectStartTime, 
            				mSelectEndTime, mSearchKey, pageNo);
        		}
        		else if(mSelectType == REPORT_TYPE_WEEKLY)
        		{
        			if(mWeeklyListItems == null)
        			{
        				mWeeklyPageNo = 1;
        			}
        			String pageNo = mWeeklyPageNo + "";
        			InterfaceReport(mSelectType, mSelectStartTime, 
            				mSelectEndTime, mSearchKey, pageNo);
        		}
        		else if(mSelectType == REPORT_TYPE_PERMONTH)
        		{
        			if(mMonthlyListItems == null)
        			{
        				mMonthlyPageNo = 1;
        			}
        			String pageNo = mMonthlyPageNo + "";
        			InterfaceReport(mSelectType, mSelectStartTime, 
            				mSelectEndTime, mSearchKey, pageNo);
        		}
        		else if(mSelectType == REPORT_TYPE_CUSTOM)
        		{
        			if(mCustomListItems == null)
        			{
        				mCustomPageNo = 1;
        			}
        			String pageNo = mCustomPageNo + "";
        			InterfaceReport(mSelectType, mSelectStartTime, 
            				mSelectEndTime, mSearchKey, pageNo);
        		}
        	}
            super.handleMessage(msg);
        }
	};
	
	/**
	 * One-shot flag, set by the callers that want a progress popup and cleared by mHandler at code
	 * 1.
	 */
	private boolean mIsShowNotice = false;
	/**
	 * Next page to request for each range; reset to 1 only at code 1 while that range's list is
	 * null.
	 */
	private int mDailyPageNo = 1;	//根据不同的类型记录不同的标记值
	private int mWeeklyPageNo = 1;
	private int mMonthlyPageNo = 1;
	private int mCustomPageNo = 1;
	/**
	 * Whether the adapter offers a more row for each range, taken from the size of the last page
	 * received.
	 */
	private boolean mIsDailyMore = false;		//日报表，周报表，月报表，自定义，分别有是否没有更多
	private boolean mIsWeeklyMore = false;
	private boolean mIsMonthlyMore = false;
	private boolean mIsCustomMore = false;
	/**
	 * Cached rows per range; null means not loaded or dropped by a search or a changed custom
	 * range, and triggers a fetch of page 1.
	 */
	ArrayList<LVReportListAdapter.ListItem> mDailyListItems = null;				//四种列表内容
	ArrayList<LVReportListAdapter.ListItem> mWeeklyListItems = null;
	ArrayList<LVReportListAdapter.ListItem> mMonthlyListItems = null;
	ArrayList<LVReportListAdapter.ListItem> mCustomListItems = null;
	LVReportListAdapter mListAdapter = null;
	
	//-----------------------------------------------------------------------
	//按楼盘查看
	private void InitListView()
	{
		ListView listView = (ListView)findViewById(R.id.reportFormList);
		// The callback is how the adapter's more row asks for the next page; other click codes are
		// ignored.
		mListAdapter = new LVReportListAdapter(this, new LVReportListAdapter.ClickAtCallback()
		{
			public void OnClick(int what, int arg1) 
			{
				if(what == LVReportListAdapter.CLICK_WHAT_MORE)
				{
					// The adapter's CLICK_WHAT_MORE asks for the next page of the current type, using the
					// stored page number.
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		});
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				// The position is looked up in the list of the selected range, not in whatever the
				// adapter is showing.
				LVReportListAdapter.ListItem item = null;
				// Positions past the end of the current list yield no item, so nothing opens; nor
				// does a row of the last tab's list still shown while the selected one loads.
				if(mSelectType == REPORT_TYPE_DAILY && mDailyListItems != null
						&& arg2 < mDailyListItems.size())
				{
					item = mDailyListItems.get(arg2);
				}
				else if(mSelectType == REPORT_TYPE_WEEKLY && mWeeklyListItems != null
						&& arg2 < mWeeklyListItems.size())
				{
					item = mWeeklyListItems.get(arg2);
				}
				else if(mSelectType == REPORT_TYPE_PERMONTH && mMonthlyListItems != null
						&& arg2 < mMonthlyListItems.size())
				{
					item = mMonthlyListItems.get(arg2);
				}
				else if(mSelectType == REPORT_TYPE_CUSTOM && mCustomListItems != null
						&& arg2 < mCustomListItems.size())
				{
					item = mCustomListItems.get(arg2);
				}
				if(item != null)
				{
					//按楼盘查看
					Intent intent = new Intent();
					// All extras are plain values; the date fields are the custom picker dates
					// with a zero-based month and are passed whatever range is selected.
					intent.putExtra("companyname", item.nameText);
					intent.putExtra("companyid", item.companyId);
					intent.putExtra("storeid", item.storeId);
					intent.putExtra("defaulttype", mSelectType);
					intent.putExtra("startyear", mDateStartYear);
					intent.putExtra("startmonth", mDateStartMonth);
					intent.putExtra("startday", mDateStartDay);
					intent.putExtra("endyear", mDateEndYear);
					intent.putExtra("endmonth", mDateEndMonth);
					intent.putExtra("endday", mDateEndDay);
					intent.setClass(ReportFormActivity.this, ReportHouseFormActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	//-----------------------------------------------------------------------
	//自定义时间
	private final int DATESTART_DIALOG_ID = 1;
	private final int DATEEND_DIALOG_ID = 2;
	/**
	 * Months are kept zero-based, as Calendar and DatePicker give them; GetFormatTime adds 1 when
	 * formatting.
	 */
	private int mDateStartYear = 0;
	private int mDateStartMonth = 0;
	private int mDateStartDay = 0;
	private int mDateEndYear = 0;
	private int mDateEndMonth = 0;
	private int mDateEndDay = 0;
	/**
	 * Tells the shared mDateSetListener which end of the custom range a picked date belongs to;
	 * set just before the matching dialog is shown.
	 */
	private boolean mIsSelectDateStart = true;	//是否选择开始日期，false则选择结束日期
	private String mDateStartTime = null;
	private String mDateEndTime = null;
	
	//选择日期接口
    private DatePickerDialog.OnDateSetListener mDateSetListener = new 
    		DatePickerDialog.OnDateSetListener()
    {
		// Writes only the chosen end's fields and string, then passes both strings to the open
		// menu; nothing checks that the start is on or before the end.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			//记录到变量
			if(mIsSelectDateStart == true)
			{
				mDateStartYear = year;
				mDateStartMonth = monthOfYear;
				mDateStartDay = dayOfMonth;
			}
			else
			{
				mDateEndYear = year;
				mDateEndMonth = monthOfYear;
				mDateEndDay = dayOfMonth;
			}
			//更新日期文字
			UpdateCustomTimeDisplay(mIsSelectDateStart, !mIsSelectDateStart);
			//改变自定义时间的显示
			if(mCustomDateMenu != null)
			{
				mCustomDateMenu.UpdateStates(mDateStartTime, mDateEndTime);
			}
		}
    };
    
  	//初始化设置成今天
  	private void InitDateDialog()
  	{
     	// Both custom ends start at today's date from the default Calendar.
     	Calendar c = Calendar.getInstance();
        //赋值
        mDateStartYear = c.get(Calendar.YEAR);
        mDateStartMonth = c.get(Calendar.MONTH);
        mDateStartDay = c.get(Calendar.DAY_OF_MONTH);
        mDateEndYear = mDateStartYear;
        mDateEndMonth = mDateStartMonth;
        mDateEndDay = mDateStartDay;
   	}
  	
  	/**
  	 * Through showDialog the framework calls this only the first time each id is shown and reuses
  	 * that dialog later, so a picker opens at the stored date only when first created; an unknown
  	 * id yields null.
  	 */
  	@SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) 
  	{
  		if(id == DATESTART_DIALOG_ID)
  		{
    		return new DatePickerDialog(this,
                    mDateSetListener,
                    mDateStartYear, mDateStartMonth, mDateStartDay);
    	}
  		else if(id == DATEEND_DIALOG_ID)
  		{
    		return new DatePickerDialog(this,
                    mDateSetListener,
                    mDateEndYear, mDateEndMonth, mDateEndDay);
    	}
  		return null;
  	}
  	
  	//更新开始、结束日期文字
  	private void UpdateCustomTimeDisplay(boolean isUpdStart, boolean isUpdEnd)
  	{
  		//显示记录
  		if(isUpdStart)
  		{
  			//开始日期
   			mDateStartTime = GetFormatTime(mDateStartYear, 
  	  				mDateStartMonth, mDateStartDay);
  		}
  		// Both flags may be set at once, as onCreate does to fill both strings.
  		if(isUpdEnd)
  		{
  			//结束日期
   			mDateEndTime = GetFormatTime(mDateEndYear, 
  	  				mDateEndMonth, mDateEndDay);
  		}
  	}
  	
  	//获取 yyyy-MM-dd 格式的日期
  	private String GetFormatTime(int year, int month, int day)
  	{
  		// Month is shifted by one and padded to two digits, as is the day; e.g. month 0, day 7
  		// gives "-01-07" after the year, and month 11, day 25 gives "-12-25". The year is appended
  		// unpadded.
  		StringBuffer dateStr = new StringBuffer();
  		dateStr.append(year);
  		//保证两位数
		if(month + 1 < 10)
		{
			dateStr.append("-0");
		}
		else
		{
			dateStr.append("-");
		}
		dateStr.append(month + 1);
		//保证两位数
		if(day < 10)
		{
			dateStr.append("-0");
		}
		else
		{
			dateStr.append("-");
		}
		dateStr.append(day);
  		return dateStr.toString();
  	}

	//-----------------------------------------------------------------------
	private void ResetTimeRange(int selectType)
	{
		//有些日报表、周报表、月报表则要重新算出时间
		if(mSelectType == REPORT_TYPE_DAILY)
		{
			// Daily range: start and end are both today.
			Calendar c = Calendar.getInstance();
			//赋值
			int year = c.get(Calendar.YEAR);	//年
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			mSelectEndTime = GetFormatTime(year, month, day);
			mSelectStartTime = mSelectEndTime;
		}
		else if(mSelectType == REPORT_TYPE_WEEKLY)
		{
			Calendar c = Calendar.getInstance();
			//结束时间，今天
			int year = c.get(Calendar.YEAR);	//年
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			mSelectEndTime = GetFormatTime(year, month, day);
			//假设一周的第一天是周日
			c.setFirstDayOfWeek(Calendar.SUNDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			//赋值
			year = c.get(Calendar.YEAR);	//年
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			mSelectStartTime = GetFormatTime(year, month, day);
		}
		else if(mSelectType == REPORT_TYPE_PERMONTH)
		{
			Calendar c = Calendar.getInstance();
			//结束时间，今天
			int year = c.get(Calendar.YEAR);	//年
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			mSelectEndTime = GetFormatTime(year, month, day);
			//假设一月的第一天是月的第一天
			c.set(Calendar.DAY_OF_MONTH, 1);
			//赋值
			year = c.get(Calendar.YEAR);	//年
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			mSelectStartTime = GetFormatTime(year, month, day);
		}
		else if(mSelectType == REPORT_TYPE_CUSTOM)
		{
			//further pages keep the range the list was loaded for
			mSelectStartTime = mCustomListItems == null ? mDateStartTime : mLastStartTime;
			mSelectEndTime = mCustomListItems == null ? mDateEndTime : mLastEndTime;
		}
	}
	
	//-----------------------------------------------------------------------
	private CustomDateMenu mCustomDateMenu = null;
	//弹出对话框1
	private void ShowCustomDateMenu(String time1, String time2)
	{
		// The menu object is made once and reused; its callback uses 1 for the query button, 2 for
		// the start picker and 3 for the end picker.
		if(mCustomDateMenu == null)
		{
			mCustomDateMenu = new CustomDateMenu();
		}
		mCustomDateMenu.showPopupMenu(this, R.id.reportFormRoot, time1, time2,
				new PopupMenuMan.ClickItemCallback()
		{
			public void OnItemClick(int what, Object obj) 
			{
				if(what == 1)
				{
					//查询按钮
					if(mCustomListItems != null)
					{
						//但如果选择的时段跟上次不一致也要重新搜索
						if(mDateStartTime.equals(mLastStartTime) == false
								|| mDateEndTime.equals(mLastEndTime) == false)
						{
							// The cached custom rows belong to another range, so they are dropped
							// and paging restarts from page 1 with the new dates.
							mListAdapter.SetListItems(null, false);
							mCustomListItems = null;
						}
					}
					// Null here means either no custom data yet or data just dropped for a changed
					// range.
					if(mCustomListItems == null)
					{
						//没有查询的数据
						mIsShowNotice = true;
						// The progress popup is requested here, and code 1 reads mDateStartTime
						// and mDateEndTime through ResetTimeRange because the list is null.
						NetworkMan.WaitToStartTask(mHandler, 1, 500);
					}
					else
					{
						//直接显示列表了
						mListAdapter.SetListItems(mCustomListItems, mIsCustomMore);
					}
				}
				else if(what == 2)
				{
					//开始日期
					mIsSelectDateStart = true;
					//显示
					showDialog(DATESTART_DIALOG_ID);
				}
				else if(what == 3)
				{
					//结束日期
					mIsSelectDateStart = false;
					//显示
					showDialog(DATEEND_DIALOG_ID);
				}
			}
		});
	}
}
