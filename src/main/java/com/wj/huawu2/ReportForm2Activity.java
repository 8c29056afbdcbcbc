/*
 * Runs a report screen with four date ranges (today, this week, this month so far and a custom
 * range) and two ranking lists for each range. Summary numbers and paged lists come from the
 * server and are cached for each range and list. A cached item is requested again only when it is
 * missing, refreshed or, for custom, loaded for other dates. Every user action only schedules a
 * delayed message 1 on mHandler. That message works out the date range and sends the requests,
 * whose message codes carry the range type and list. The replies come back to the same handler,
 * which stores them and shows the ones still selected.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.huawu2.LVReportListAdapter.ClickAtCallback;
import com.wj.huawu2.LVReportListAdapter.ListItem;
import com.wj.huawu2.MainDataMan.LoginInfo;
import com.wj.huawu2.MainDataMan.ParsedData;
import com.wj.huawu2.MainDataMan.ParsedHouseReportItem;
import com.wj.huawu2.MainDataMan.ParsedReportStatus;
import com.wj.huawu2.PopupMenuMan.ClickItemCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportForm2Activity extends Activity {

    /**
     * These values also serve as offsets in reply codes (100+type, 104+type, 108+type) and in the
     * mListData index type*2+button, so they must stay 0 to 3 and contiguous.
     */
    public final static int REPORT_TYPE_DAILY   = 0;
	public final static int REPORT_TYPE_WEEKLY  = 1;
	public final static int REPORT_TYPE_PERMONTH= 2;
	public final static int REPORT_TYPE_CUSTOM  = 3;
	
    private Button mType1Btn = null;
	private Button mType2Btn = null;
	private Button mType3Btn = null;
	private Button mType4Btn = null;
	private int mSelectType = REPORT_TYPE_DAILY;
	/**
	 * The date range sent by the latest load, set by ResetTimeRange just before the requests go
	 * out; replies for the custom type copy it into the mLast fields below.
	 */
	private String mSelectStartTime = null;
	private String mSelectEndTime   = null;
	/**
	 * The range customReportData was loaded for; confirming the custom menu with other dates drops
	 * that cache.
	 */
	private String mLastStatusStartTime = null;
	private String mLastStatusEndTime   = null;
	/**
	 * The ranges the custom lists for button 0 and button 1 were last loaded for, compared with
	 * the picked dates to decide whether a cached list is stale.
	 */
	private String mLastBtn1StartTime = null;
	private String mLastBtn1EndTime   = null;
	private String mLastBtn2StartTime = null;
	private String mLastBtn2EndTime   = null;
	/**
	 * 0 selects the list filled from "house_report", 1 the list filled from "reg_report".
	 */
	private int mSelectButton = 0;
	private RelativeLayout mRanking1Btn = null;
	private RelativeLayout mRanking2Btn = null;
	private TextView mInfo1NumView = null;
	private TextView mInfo2NumView = null;
	private TextView mInfo3NumView = null;
	private TextView mTitle1Text = null;
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			// A reply that comes while a load waits to start is dropped, as its list may have been
			// cleared since; the type or list left without data asks again when shown.
			if (msg.what >= 100 && msg.what <= 111 && !hasMessages(1)) {
				// Each reply ends one request counted by the load that sent it; the guard keeps
				// the count from going negative.
				if (mNetTaskCount > 0) {
					mNetTaskCount--;
				}
				// The progress popup stays up until the last request of a load answers, e.g.
				// status and list sent gives a count of 2, and only the second reply closes it.
				if (mNetTaskCount <= 0) {
					PopupMenuMan.closePopupProgMenu();
				}

				int result = 0;
				// Anything but RET_OK skips parsing, so result stays 0 in the notice call below.
				if (msg.arg1 == HttpDownloader.RET_OK) {
					ParsedData retData = (ParsedData)msg.obj;
					result = retData.result;
					if (msg.what >= 100 && msg.what <= 103) {
						// Codes 100 to 103 are status replies, so e.g. 102 gives type 2, the
						// monthly range.
						int retType = msg.what-100;
						if (result == 1 && retData.obj != null) {
							ParsedReportStatus retInfo = (ParsedReportStatus)retData.obj;
							if (retType == REPORT_TYPE_DAILY) {
								dailyReportData = retInfo;
							} else if (retType == REPORT_TYPE_WEEKLY) {
								weeklyReportData = retInfo;
							} else if (retType == REPORT_TYPE_PERMONTH) {
								monthReportData = retInfo;
							} else if (retType == REPORT_TYPE_CUSTOM) {
								customReportData = retInfo;
								// Only the custom range can change between loads, so only it
								// records which dates this status belongs to.
								mLastStatusStartTime = mSelectStartTime;
								mLastStatusEndTime   = mSelectEndTime;
							}
							
							// A reply for a type no longer selected still fills the cache and is
							// shown when the user comes back to it.
							if (mSelectType == retType) {
								// update the top info
								UpdateTopInfo(retInfo);
							}
						} else {
							NetworkMan.RetDefaultNotice(ReportForm2Activity.this, msg.arg1, result, 
									retData.msg);
						}
					} else if (msg.what >= 104 && msg.what <= 111) {
						int retButton = 0;
						// Codes 104 to 107 belong to button 0 and 108 to 111 to button 1, e.g. 109
						// gives button 1 and type 109-108 = 1 (weekly), and 106 gives button 0 and
						// type 106-104 = 2 (monthly).
						if (msg.what >= 108)
							retButton = 1;
						int retType = 0;
						if (retButton == 0)
							retType = msg.what-100-4;
						else
							retType = msg.what-100-8;
						
						if (result == 1 && retData.obj != null) {
							ReportListData theListData = GetListData(retType, retButton);
							// A null list marks a fresh load; the first page creates it and later
							// pages append to it.
							if (theListData.listItems == null)
								theListData.listItems = new ArrayList<ListItem>();
							
							if (retType == REPORT_TYPE_CUSTOM) {
								if (retButton == 0) {
									mLastBtn1StartTime = mSelectStartTime;
									mLastBtn1EndTime   = mSelectEndTime;
								} else {
									mLastBtn2StartTime = mSelectStartTime;
									mLastBtn2EndTime   = mSelectEndTime;
								}
							}
							
							@SuppressWarnings("unchecked")
							ArrayList<ParsedHouseReportItem> retInfo = (ArrayList<ParsedHouseReportItem>)retData.obj;
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++) {
								ListItem item = mListAdapter.new ListItem();
								ParsedHouseReportItem dataItem = retInfo.get(i);
								item.nameText = dataItem.house_name;
								item.num1Text = dataItem.house_count;
								item.num2Text = dataItem.order_count;
								item.num3Text = dataItem.qy_count;
								theListData.listItems.add(item);
							}
							
							// A page shorter than NETDATA_ONEPAGE_COUNT ends the list; a full page
							// keeps the more item on offer, even when it was the last one.
							if (counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
								theListData.isMore = false;
							else
								theListData.isMore = true;
							// pageno moves on only after a non-empty page, so e.g. page 1 with
							// items makes the next more request send p=2, while an empty page is
							// asked for again.
							if (counts > 0) {
								theListData.pageno++;
							}
							
							// Items for another type or button stay cached without replacing what
							// the adapter shows.
							if (mSelectType == retType && mSelectButton == retButton) {
								mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
							}
						} else {
							NetworkMan.RetDefaultNotice(ReportForm2Activity.this, msg.arg1, result, 
									retData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(ReportForm2Activity.this, msg.arg1, result, null);
				}
			} else if (msg.what == 1 && !hasMessages(1)) { // update data, once for loads waiting together
				// The popup is shown once for each scheduled load, even when several requests go
				// out.
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(ReportForm2Activity.this, 
							R.id.reportForm2Root, ReportForm2Activity.this.getString(R.string.connect_loading));
				}
				
				// The range must be set before the requests below, which send mSelectStartTime and
				// mSelectEndTime.
				ResetTimeRange(mSelectType);
				// This load sends its own requests, so counting starts over here.
				mNetTaskCount = 0;
				boolean needUpdateStatus = false;
				// The summary is requested only when its cache is empty; the selected list is
				// always requested.
				if (mSelectType == REPORT_TYPE_DAILY && dailyReportData == null)
					needUpdateStatus = true;
				else if (mSelectType == REPORT_TYPE_WEEKLY && weeklyReportData == null)
					needUpdateStatus = true;
				else if (mSelectType == REPORT_TYPE_PERMONTH && monthReportData == null)
					needUpdateStatus = true;
				else if (mSelectType == REPORT_TYPE_CUSTOM && customReportData == null)
					needUpdateStatus = true;
				
				if (needUpdateStatus) {
					mNetTaskCount++;
					InterfaceReport(mSelectType, mSelectStartTime, mSelectEndTime);
				}
				
				ReportListData theListData = GetListData(mSelectType, mSelectButton);
				// A null list starts over at page 1; otherwise pageno, already moved on by the
				// last reply, asks for the next page.
				if (theListData.listItems == null)
					theListData.pageno = 1;
				String p = ""+theListData.pageno;
				if (mSelectButton == 0) {
					mNetTaskCount++;
					// house_report also needs the company and store ids taken from the login info.
					LoginInfo loginInfo = MainDataMan.g_mainDataMan.m_loginInfo;
					InterfaceHouseReport(mSelectType, mSelectStartTime, mSelectEndTime, 
							""+loginInfo.companyId, ""+loginInfo.storeId, p);
				} else {
					mNetTaskCount++;
					InterfaceRegReport(mSelectType, mSelectStartTime, mSelectEndTime, p);
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Requests sent by the current load and not yet answered; it closes the progress popup when it
	 * reaches zero.
	 */
	private int mNetTaskCount = 0;
	/**
	 * Cached summary for each range type; null means it must be requested on the next load.
	 */
	private ParsedReportStatus dailyReportData = null, weeklyReportData = null, monthReportData = null;
	private ParsedReportStatus customReportData = null;
	/**
	 * Set before each scheduled load and cleared once the popup has been shown.
	 */
	private boolean mIsShowNotice = false;
	
	/**
	 * Paging state for one type and button: pageno is the next page to request, and a null
	 * listItems means nothing has been loaded yet.
	 */
	class ReportListData {
		int pageno = 1;
		boolean isMore = false;
		ArrayList<ListItem> listItems = null;
		
		ReportListData () {
		}
	}
	/**
	 * Indexed by type*2+button, e.g. weekly (1) with button 1 is slot 3 and custom with button 1
	 * is slot 7; all slots are filled by InitListView.
	 */
	private ReportListData []mListData = new ReportListData[8];
	LVReportListAdapter mListAdapter = null;
	
	private final int DATESTART_DIALOG_ID = 1;
	private final int DATEEND_DIALOG_ID   = 2;
	/**
	 * Months are zero-based, as Calendar and DatePicker use them.
	 */
	private int mDateStartYear  = 0;
	private int mDateStartMonth = 0;
	private int mDateStartDay   = 0;
	private int mDateEndYear  = 0;
	private int mDateEndMonth = 0;
	private int mDateEndDay   = 0;
	private boolean mIsSelectDateStart = true;
	/**
	 * The picked custom dates as text, passed to CustomDateMenu and compared with the mLast
	 * fields.
	 */
	private String mDateStartTime = null;
	private String mDateEndTime   = null;
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
			new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// mIsSelectDateStart is set just before showDialog and tells which end of the range
			// this pick belongs to.
			if (mIsSelectDateStart) {
				mDateStartYear  = year;
				mDateStartMonth = monthOfYear;
				mDateStartDay   = dayOfMonth;
			} else {
				mDateEndYear  = year;
				mDateEndMonth = monthOfYear;
				mDateEndDay   = dayOfMonth;
			}
			
			// Only the end just picked is formatted again, leaving the other date string as it
			// was.
			UpdateCustomTimeDisplay(mIsSelectDateStart, !mIsSelectDateStart);
			// The dialogs are opened from this menu, but the check keeps a pick from failing if
			// the menu was never created.
			if (mCustomDateMenu != null) {
				mCustomDateMenu.UpdateStates(mDateStartTime, mDateEndTime);
			}
		}
	};
	private CustomDateMenu mCustomDateMenu = null;
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.reportform2);
	    
	    RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
	    RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
	    TextView title = (TextView)findViewById(R.id.commonTopTitle);
	    title.setText(R.string.report2_title);
	    TextView textView1 = (TextView)findViewById(R.id.commonTopLBtnText);
	    textView1.setText(R.string.all_back);
	    textView1 = (TextView)findViewById(R.id.commonTopRBtnText);
	    textView1.setText(R.string.all_refresh);
	    
	    topLBtnGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    topRBtnGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh drops the cached summary for the selected type and the selected list, so
				// the load below requests both, starting at page 1.
				if (mSelectType == REPORT_TYPE_DAILY)
					dailyReportData = null;
				else if (mSelectType == REPORT_TYPE_WEEKLY)
					weeklyReportData = null;
				else if (mSelectType == REPORT_TYPE_PERMONTH)
					monthReportData = null;
				else if (mSelectType == REPORT_TYPE_CUSTOM)
					customReportData = null;
				ReportListData theListData = GetListData(mSelectType, mSelectButton);
				// The adapter is emptied at once so old rows do not stay visible while the new
				// ones load.
				mListAdapter.SetListItems(null, false);
				theListData.listItems = null;
				
				// send the message for update interface
				final int DELAY_USER_INPUT = 500;
				mIsShowNotice = true;
				// Each of the load requests in this class waits 500 ms; a message 1 that still has
				// another queued behind it does nothing, so quick taps lead to one load.
				NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
			}
	    });
	    
	    mType1Btn = (Button)findViewById(R.id.reportForm2Type1Btn);
	    mType2Btn = (Button)findViewById(R.id.reportForm2Type2Btn);
	    mType3Btn = (Button)findViewById(R.id.reportForm2Type3Btn);
	    mType4Btn = (Button)findViewById(R.id.reportForm2Type4Btn);
		mType1Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_DAILY);
			}
		});
		mType2Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_WEEKLY);
			}
		});
		mType3Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_PERMONTH);
			}
		});
		mType4Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_CUSTOM);
			}
		});
	    
		mRanking1Btn = (RelativeLayout)findViewById(R.id.reportForm2Ranking1Btn);
		mRanking1Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// true lets a switch of list either show the cached rows or load them.
				SetSelectButton(0, true);
			}
		});
		mRanking2Btn = (RelativeLayout)findViewById(R.id.reportForm2Ranking2Btn);
		mRanking2Btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetSelectButton(1, true);
			}
		});
		
		mInfo1NumView = (TextView)findViewById(R.id.reportForm2Info1Num);
		mInfo2NumView = (TextView)findViewById(R.id.reportForm2Info2Num);
		mInfo3NumView = (TextView)findViewById(R.id.reportForm2Info3Num);
		
		mTitle1Text = (TextView)findViewById(R.id.reportForm2BarTitle1);
		
		// Order matters here. The date fields must be set before UpdateCustomTimeDisplay formats
		// them. InitListView must create mListData and mListAdapter before the selection calls
		// use them.
		InitDateDialog();
		UpdateCustomTimeDisplay(true, true);
		InitListView();
		
		// No load is requested here, because SetSelectType right after schedules it.
		SetSelectButton(0, false);
		SetSelectType(REPORT_TYPE_DAILY); // For the initial
	}

	private void SetSelectType (int type) {
		// Out-of-range values are clamped, so GetListData below never gets a bad type.
		if (type < REPORT_TYPE_DAILY) type = REPORT_TYPE_DAILY;
		else if (type > REPORT_TYPE_CUSTOM) type = REPORT_TYPE_CUSTOM;
		mSelectType = type;
	    
	    mType1Btn.setSelected(mSelectType == REPORT_TYPE_DAILY);
		mType2Btn.setSelected(mSelectType == REPORT_TYPE_WEEKLY);
		mType3Btn.setSelected(mSelectType == REPORT_TYPE_PERMONTH);
		mType4Btn.setSelected(mSelectType == REPORT_TYPE_CUSTOM);
		
		ReportListData theListData = GetListData(mSelectType, mSelectButton);  
		// With both the summary and the list cached, the type is shown without any network
		// request.
		if (mSelectType == REPORT_TYPE_DAILY) {
			if (dailyReportData != null && theListData.listItems != null) {
				UpdateTopInfo(dailyReportData);
				mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
			} else {
				final int DELAY_USER_INPUT = 500;
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
			}
		} else if (mSelectType == REPORT_TYPE_WEEKLY) {
			if (weeklyReportData != null && theListData.listItems != null) {
				UpdateTopInfo(weeklyReportData);
				mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
			} else {
				final int DELAY_USER_INPUT = 500;
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
			}
		} else if (mSelectType == REPORT_TYPE_PERMONTH) {
			if (monthReportData != null && theListData.listItems != null) {
				UpdateTopInfo(monthReportData);
				mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
			} else {
				final int DELAY_USER_INPUT = 500;
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
			}
		} else if (mSelectType == REPORT_TYPE_CUSTOM) {
			// Custom loads nothing here; the load waits for the menu's confirm, which is what 1 in
			// ShowCustomDateMenu.
			ShowCustomDateMenu(mDateStartTime, mDateEndTime);
		}
	}
	
	private void SetSelectButton(int type, boolean updateDate) {
		if (type < 0) type = 0;
		else if (type > 1) type = 1;
		mSelectButton = type;
	    
	    mRanking1Btn.setSelected(mSelectButton == 0);
	    mRanking2Btn.setSelected(mSelectButton == 1);
	    
	    if (mSelectButton == 0) {
	    	mTitle1Text.setText(R.string.report_title5);
	    } else {
	    	mTitle1Text.setText(R.string.report2_title1);
	    }
	    
	    // Only onCreate passes false, as SetSelectType runs right after it and schedules the load.
	    if (updateDate) {
			ReportListData theListData = GetListData(mSelectType, mSelectButton);
			if (theListData.listItems != null) {
				// The custom menu's confirm checks only the list of the button selected then, so
				// the other button's custom list is checked against the picked dates here when the
				// user switches to it.
				if (mSelectType == REPORT_TYPE_CUSTOM) {
					if (mSelectButton == 0) {
						if (mDateStartTime.equals(mLastBtn1StartTime)==false
							|| mDateEndTime.equals(mLastBtn1EndTime)==false) {
							mListAdapter.SetListItems(null, false);
							theListData.listItems = null;
						}
					} else {
						if (mDateStartTime.equals(mLastBtn2StartTime)==false
							|| mDateEndTime.equals(mLastBtn2EndTime)==false) {
							mListAdapter.SetListItems(null, false);
							theListData.listItems = null;
						}
					}
				}
			}
			
			if (theListData.listItems == null) {
				final int DELAY_USER_INPUT = 500;
				mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
			} else {
				mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
			}
	    }
	}
	
	private void UpdateTopInfo (ParsedReportStatus reportData) {
		// A null summary leaves the numbers shown before.
		if (reportData != null) {
			mInfo1NumView.setText(reportData.reg_num);
			mInfo2NumView.setText(reportData.visit_num);
			mInfo3NumView.setText(reportData.order_num);
		}
	}
	
	private void InterfaceReport (int type, String date1, String date2) {
		// keys, isImages and values are matched by position, so all three arrays must keep the
		// same length and order.
		String[] keys = { "adminid", "mobilenumber", 
				"time1", "time2" };
        int[] isImages = { 0, 0,
        		0, 0 };
		String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, 
				MainDataMan.g_mainDataMan.m_loginInfo.loginName,
				date1, date2+" 23:59:00" };
		
      	// The message code type+100 is how the handler tells which type this summary belongs to.
      	new NetworkMan(mHandler, type+100, 0).StartConnect("store_statistics", 
      			keys, values, isImages, 0);
	}
	
	private void InterfaceHouseReport (int type, String date1, String date2, String companyId, String storeId, String p) {
		String[] keys = { "adminid", "user_mobile", 
				"date1", "date2", "company_id", "store_id", "p" };
        int[] isImages = { 0, 0,
        		0, 0, 0, 0, 0 };
		String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, 
				MainDataMan.g_mainDataMan.m_loginInfo.loginName,
				date1, date2+" 23:59:00", companyId, storeId, p };
		
      	// The code type+104 marks a button 0 list reply for this type.
      	new NetworkMan(mHandler, type+104, 0).StartConnect("house_report", 
      			keys, values, isImages, 1);
	}
	
	private void InterfaceRegReport (int type, String date1, String date2, String p) {
		String[] keys = { "adminid", "user_mobile", 
				"date1", "date2", "p"};
        int[] isImages = { 0, 0,
        		0, 0, 0 };
		String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, 
				MainDataMan.g_mainDataMan.m_loginInfo.loginName,
				date1, date2+" 23:59:00", p };
		
      	// The code type+108 marks a button 1 list reply for this type.
      	new NetworkMan(mHandler, type+108, 0).StartConnect("reg_report", 
      			keys, values, isImages, 0);
	}
	
	ReportListData GetListData (int type, int button) {
		// Returns null for an out-of-range type or button; every caller here passes clamped values
		// or types decoded from reply codes, so each of them gets an entry.
		if (type < REPORT_TYPE_DAILY || type > REPORT_TYPE_CUSTOM)
			return null;
		if (button < 0 || button > 1)
			return null;
		
		return mListData[type*2+button];
	}
	
	private void InitListView() {
		// Every slot gets an entry before any GetListData call, so callers may use the result
		// without a null check.
		for (int i = 0; i < mListData.length; i++) {
			mListData[i] = new ReportListData();
		}
		
		ListView listView = (ListView) findViewById(R.id.reportForm2List);
		mListAdapter = new LVReportListAdapter(this, new ClickAtCallback() {
			@Override
			public void OnClick(int what, int arg1) {
				// CLICK_WHAT_MORE from the adapter asks for the next page. listItems is kept, so
				// pageno continues.
				if (what == LVReportListAdapter.CLICK_WHAT_MORE) {
					final int DELAY_USER_INPUT = 500;
					mIsShowNotice = true;
					NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
				}
			}
		});
		listView.setAdapter(mListAdapter);
	}
	
	private void InitDateDialog () {
		// Both custom dates start as today, so the first custom range is a single day.
		Calendar c = Calendar.getInstance();
		mDateStartYear   = c.get(Calendar.YEAR);
		mDateStartMonth  = c.get(Calendar.MONTH);
		mDateStartDay    = c.get(Calendar.DAY_OF_MONTH);
		mDateEndYear   = mDateStartYear;
		mDateEndMonth  = mDateStartMonth;
		mDateEndDay    = mDateStartDay;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity calls this only the first time an id is shown and keeps the dialog, so later
		// openings show the picker's own last date rather than these fields.
		if (id == DATESTART_DIALOG_ID)
			return new DatePickerDialog(this, mDateSetListener, mDateStartYear, 
					mDateStartMonth, mDateStartDay);
		else if (id == DATEEND_DIALOG_ID)
			return new DatePickerDialog(this, mDateSetListener, mDateEndYear, 
					mDateEndMonth, mDateEndDay);
		return null;
	}
	
	private void UpdateCustomTimeDisplay (boolean isStart, boolean isEnd) {
		if (isStart) {
			mDateStartTime = GetFormatTime(mDateStartYear, mDateStartMonth, mDateStartDay);
		}
		if (isEnd) {
			mDateEndTime = GetFormatTime(mDateEndYear, mDateEndMonth, mDateEndDay);
		}
	}
	
	private String GetFormatTime 
		(int year, int month, int day) {
		// The month is zero-based, so it gets +1, and month and day are padded to two digits, e.g.
		// month 0 and day 5 give YYYY-01-05.
		StringBuffer dateStr = new StringBuffer();
		dateStr.append(year);
		if ((month+1) < 10)
			dateStr.append("-0");
		else
			dateStr.append("-");
		dateStr.append(month + 1);
		if (day < 10)
			dateStr.append("-0");
		else
			dateStr.append("-");
		dateStr.append(day);
		
		return dateStr.toString();
	}
	
	private void ResetTimeRange (int selectType) {
		if (mSelectType == REPORT_TYPE_DAILY) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Daily starts and ends on today.
			mSelectEndTime   = GetFormatTime(year, month, day);
			mSelectStartTime = mSelectEndTime;
		} else if (mSelectType == REPORT_TYPE_WEEKLY) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			mSelectEndTime   = GetFormatTime(year, month, day);
			
	        // Weekly starts on the Sunday on or before today, whatever the locale's first day of
	        // week, and ends today.
	        c.setFirstDayOfWeek(Calendar.SUNDAY);
	        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
	        year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
	        mSelectStartTime = GetFormatTime(year, month, day);
		} else if (mSelectType == REPORT_TYPE_PERMONTH) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			mSelectEndTime   = GetFormatTime(year, month, day);
			
	        // Monthly runs from day 1 of the current month to today, e.g. on the 17th from 1 to
	        // 17.
	        c.set(Calendar.DAY_OF_MONTH, 1);
	        year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
	        mSelectStartTime = GetFormatTime(year, month, day);
		} else if (mSelectType == REPORT_TYPE_CUSTOM) {
			// Custom uses the dates last picked in the date dialogs, but a further page of a list
			// keeps the range that list was loaded for.
			boolean isMore = GetListData(REPORT_TYPE_CUSTOM, mSelectButton).listItems != null;
			// For example, button 1 with its custom list already loaded reuses mLastBtn2StartTime
			// and mLastBtn2EndTime, so a next page matches the earlier pages.
			mSelectStartTime = !isMore ? mDateStartTime : mSelectButton == 0 ? mLastBtn1StartTime : mLastBtn2StartTime;
			mSelectEndTime   = !isMore ? mDateEndTime : mSelectButton == 0 ? mLastBtn1EndTime : mLastBtn2EndTime;
		}
	}
	
	private void ShowCustomDateMenu (String startDate, String endDate) {
		// The menu is created once and shown again with the current dates each time custom is
		// chosen.
		if (mCustomDateMenu == null)
			mCustomDateMenu = new CustomDateMenu();
		mCustomDateMenu.showPopupMenu(this, R.id.reportForm2Root, startDate, endDate, 
				new ClickItemCallback() {
			@Override
			public void OnItemClick(int what, Object obj) {
				// 1 confirms the picked dates, while 2 and 3 open the start and end date pickers.
				if (what == 1) {
					ReportListData theListData = GetListData(REPORT_TYPE_CUSTOM, mSelectButton);
					// The cached custom summary is kept only if it was loaded for exactly the
					// picked range.
					if (customReportData != null) {
						if (mDateStartTime.equals(mLastStatusStartTime) == false
							|| mDateEndTime.equals(mLastStatusEndTime) == false) {
							customReportData = null;
						}
					}
					
					// Only the selected button's custom list is checked here; the other list is
					// checked when SetSelectButton switches to it.
					if (theListData.listItems != null) {
						if (mSelectButton == 0) {
							if (mDateStartTime.equals(mLastBtn1StartTime) == false
								|| mDateEndTime.equals(mLastBtn1EndTime) == false) {
								mListAdapter.SetListItems(null, false);
								theListData.listItems = null;
							}
						} else {
							if (mDateStartTime.equals(mLastBtn2StartTime) == false
								|| mDateEndTime.equals(mLastBtn2EndTime) == false) {
								mListAdapter.SetListItems(null, false);
								theListData.listItems = null;
							}
						}
					}
					// With both still valid, nothing is requested; otherwise the load fetches
					// whatever was dropped.
					if (customReportData != null && theListData.listItems != null) {
						UpdateTopInfo(customReportData);
						mListAdapter.SetListItems(theListData.listItems, theListData.isMore);
					} else {
						final int DELAY_USER_INPUT = 500;
						mIsShowNotice = true;
						NetworkMan.WaitToStartTask(mHandler, 1, DELAY_USER_INPUT);
					}
				} else if (what == 2) { // start time date
					// mIsSelectDateStart tells onDateSet which of the two dates the pick belongs
					// to.
					mIsSelectDateStart = true;
					showDialog(DATESTART_DIALOG_ID);
				} else if (what == 3) { // end time date
					mIsSelectDateStart = false;
					showDialog(DATEEND_DIALOG_ID);
				}
			}
		});
	}
}
