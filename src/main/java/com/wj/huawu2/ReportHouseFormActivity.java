/*
 * Shows paged report rows for four date-range tabs (today, this week, this month so far, and a
 * custom range), fetched from either the house report or the registration report endpoint
 * depending on an intent extra. Tab buttons, the custom date menu and the list's load-more call
 * all end by queuing code 1 on mHandler. The handler then fixes the date range in ResetTimeRange,
 * picks the tab's page number and sends a NetworkMan request whose reply comes back to the same
 * handler as code 100 plus the tab. Each tab keeps its own row list, next page number and more
 * flag, and a null list means the tab is not loaded yet. A tab with a cached list is redrawn
 * without a new request. onCreate must build the adapter before the first SetSelectType, because
 * both the handler and SetSelectType use mListAdapter.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportHouseFormActivity extends Activity {

    //Tab分类
    public final static int REPORT_TYPE_DAILY = 0;
    /**
     * The four types run from 0 to 3 in order. SetSelectType clamps to this range, and requests
     * use type+100 as the reply code, so the handler's 100 to 103 check depends on these values
     * staying contiguous.
     */
    public final static int REPORT_TYPE_WEEKLY = 1;
    public final static int REPORT_TYPE_PERMONTH = 2;
    public final static int REPORT_TYPE_CUSTOM = 3;

    /**
     * Chooses the house_report or reg_report request and the titles. The company and store fields
     * are read only when this is true, and stay null otherwise.
     */
    private boolean mIsHouseReport = true;
    
    //传参
    private String mCompanyName = null;
    private String mCompanyId = null;
    private String mStoreId = null;

    private int mDefaultType = REPORT_TYPE_DAILY;
    /**
     * These are -1 when the intent lacks the extra, which means keep today's date for that part.
     * Months are copied straight into the picker fields, which GetFormatTime shifts by one, so
     * callers must pass 0-based months as Calendar does.
     */
    private int mDefaultStartYear = 0;
    private int mDefaultStartMonth = 0;
    private int mDefaultStartDay = 0;
    private int mDefaultEndYear = 0;
    private int mDefaultEndMonth = 0;
    private int mDefaultEndDay = 0;
    
    private Button mType1Btn = null;
    private Button mType2Btn = null;
    private Button mType3Btn = null;
    private Button mType4Btn = null;
    
    private int mSelectType = REPORT_TYPE_DAILY;
    /**
     * The range sent with the request now being built, filled by ResetTimeRange just before each
     * request.
     */
    private String mSelectStartTime = null;
    private String mSelectEndTime = null;
    /**
     * The custom range that the current custom list was first loaded for. Later pages reuse it,
     * and the custom menu compares the pickers' range against it to decide whether to drop the
     * list.
     */
    private String mLastStartTime = null;
    private String mLastEndTime = null;

    final Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// Codes 100 to 103 are results for a tab, so what-100 gives the tab. A result can
    		// arrive after the user has switched tabs. It is still stored in its own tab's list,
    		// but it is shown only if that tab is still selected. A result that comes while a load
    		// waits to start is dropped, and a tab without its rows asks again when shown.
    		if(msg.what >= 100 && msg.what <= 103 && !hasMessages(1)) {
                PopupMenuMan.closePopupProgMenu();
                // For example, what 102 gives retType 2, the monthly tab.
                int retType = msg.what-100;
                int result = 0;
                if(msg.arg1 == HttpDownloader.RET_OK) {
    			    // On RET_OK the reply object is a ParsedData, and result 1 with a non-null obj
    			    // means rows came back.
    			    MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
    			    result = retData.result;
    	    		if(result == 1 && retData.obj != null) {
                        // A list is created only on the first successful reply for its tab. Only
                        // the tab whose list is null takes a branch here, and later pages append
                        // to the existing list.
                        if(retType == REPORT_TYPE_DAILY && mDailyListItems == null) {
                            mDailyListItems = new ArrayList<LVReportListAdapter.ListItem>();
                        } else if(retType == REPORT_TYPE_WEEKLY && mWeeklyListItems == null) {
                            mWeeklyListItems = new ArrayList<LVReportListAdapter.ListItem>();
                        } else if(retType == REPORT_TYPE_PERMONTH && mMonthlyListItems == null) {
                            mMonthlyListItems = new ArrayList<LVReportListAdapter.ListItem>();
                        } else if(retType == REPORT_TYPE_CUSTOM && mCustomListItems == null) {
                            mCustomListItems = new ArrayList<LVReportListAdapter.ListItem>();
                            // Snapshots the range at the moment the custom list comes into being,
                            // so it always matches the first page that list holds.
                            mLastStartTime = mSelectStartTime;
                            mLastEndTime = mSelectEndTime;
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<MainDataMan.ParsedHouseReportItem> retInfo = (ArrayList<MainDataMan.ParsedHouseReportItem>) retData.obj;
    	    	    	int counts = retInfo.size();
                        for(int i=0; i<counts; i++) {
                        	// ListItem is an inner class of the adapter, so building rows needs
                        	// the live mListAdapter instance.
                        	LVReportListAdapter.ListItem item = mListAdapter.new ListItem();
                            MainDataMan.ParsedHouseReportItem dataItem = retInfo.get(i);
                            item.nameText = dataItem.house_name;
                            item.num1Text = dataItem.house_count;
                            item.num2Text = dataItem.order_count;
                            item.num3Text = dataItem.qy_count;
                            if(retType == REPORT_TYPE_DAILY) {
                            	mDailyListItems.add(item);
                            } else if(retType == REPORT_TYPE_WEEKLY) {
                            	mWeeklyListItems.add(item);
                            } else if(retType == REPORT_TYPE_PERMONTH) {
                            	mMonthlyListItems.add(item);
                            } else if(retType == REPORT_TYPE_CUSTOM) {
                            	mCustomListItems.add(item);
                            }
                        }
                        if(retType == REPORT_TYPE_DAILY) {
                            // A page shorter than NETDATA_ONEPAGE_COUNT means the server has no
                            // more rows. If that count were 20, a full page of 20 keeps more true,
                            // and a later page of 0 rows turns it off.
                            if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
                                mIsDailyMore = false;
                            else
                                mIsDailyMore = true;
                            // The page number moves on only when rows arrived, so an empty page
                            // leaves the next request at the same number.
                            if(counts > 0)
                                mDailyPageNo ++;
                            // Rows for a tab the user has left are kept in its list but not drawn.
                            // The cached list is shown when SetSelectType returns to that tab.
                            if(mSelectType == retType)
                                mListAdapter.SetListItems(mDailyListItems, mIsDailyMore);
                        } else if(retType == REPORT_TYPE_WEEKLY) {
                            if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
                                mIsWeeklyMore = false;
                            else
                                mIsWeeklyMore = true;
                            if(counts > 0)
                                mWeeklyPageNo ++;
                            if(mSelectType == retType)
                                mListAdapter.SetListItems(mWeeklyListItems, mIsWeeklyMore);
                        } else if(retType == REPORT_TYPE_PERMONTH) {
                            if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
                            	mIsMonthlyMore = false;
                            else
                            	mIsMonthlyMore = true;
                            if(counts > 0)
                            	mMonthlyPageNo ++;
                            if(mSelectType == retType)
                                mListAdapter.SetListItems(mMonthlyListItems, mIsMonthlyMore);
                        } else if(retType == REPORT_TYPE_CUSTOM) {
                            if(counts < MainDataMan.NETDATA_ONEPAGE_COUNT)
                                mIsCustomMore = false;
                            else
                                mIsCustomMore = true;
                            if(counts > 0)
                                mCustomPageNo ++;
                            if(mSelectType == retType)
                                mListAdapter.SetListItems(mCustomListItems, mIsCustomMore);
    	    	    	}
    	    	    } else {
    	    	    	// Reached when the server answered but result is not 1 or no rows object
    	    	    	// came. The server's message is passed on for the notice.
    	    	    	NetworkMan.RetDefaultNotice(ReportHouseFormActivity.this, msg.arg1, result, retData.msg);
    	    	    }
                } else {
                    // The request itself failed, so there is no parsed data, the result stays 0
                    // and no message is given.
                    NetworkMan.RetDefaultNotice(ReportHouseFormActivity.this, msg.arg1, result, null);
                }
    		} else if(msg.what == 1 && !hasMessages(1)) {
            	// Code 1 starts a load for the selected tab; of loads waiting together only the last
            	// runs. Tab switches and custom confirms set mIsShowNotice to show the progress
            	// popup. Load-more from the list does not set it, so it loads without the popup.
            	if(mIsShowNotice) {
            		mIsShowNotice = false;
                    PopupMenuMan.showPopupProgMenu(ReportHouseFormActivity.this, R.id.reportFormRoot, ReportHouseFormActivity.this.getString(R.string.connect_loading));
    			}
            	
            	//重置日期范围
            	ResetTimeRange(mSelectType);
            	
            	// The else-if chain below always replaces this, because mSelectType is kept within
            	// 0 to 3.
            	String pageNo = "1";
        		if(mSelectType == REPORT_TYPE_DAILY) {
        			// A null list means a fresh load, so paging restarts at 1. This matters when
        			// the custom menu clears the list for a new range.
        			if(mDailyListItems == null)
        				mDailyPageNo = 1;
        			pageNo = mDailyPageNo+"";
        		} else if(mSelectType == REPORT_TYPE_WEEKLY) {
        			if(mWeeklyListItems == null)
        				mWeeklyPageNo = 1;
        			pageNo = mWeeklyPageNo+"";
        		} else if(mSelectType == REPORT_TYPE_PERMONTH) {
        			if(mMonthlyListItems == null)
        				mMonthlyPageNo = 1;
        			pageNo = mMonthlyPageNo+"";
        		} else if(mSelectType == REPORT_TYPE_CUSTOM) {
        			if(mCustomListItems == null)
        				mCustomPageNo = 1;
        			pageNo = mCustomPageNo+"";
        		}
                
                // Both requests carry mSelectType as the tab, so the reply is filed under the tab
                // that was selected when the load started.
                if(mIsHouseReport)
                    InterfaceReport(mSelectType, mSelectStartTime, mSelectEndTime, mCompanyId, mStoreId, pageNo);
                else
                    InterfaceRegReport(mSelectType, mSelectStartTime, mSelectEndTime, pageNo);
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * One-shot flag: set before queuing code 1 and cleared by the next code 1 handled, so only
     * that load shows the progress popup.
     */
    private boolean mIsShowNotice = false;
    
    /**
     * The next page to request for each tab. Each starts at 1 and grows by one after every page
     * that returned rows.
     */
    private int mDailyPageNo = 1;
    private int mWeeklyPageNo = 1;
    private int mMonthlyPageNo = 1;
    private int mCustomPageNo = 1;
    
    /**
     * Passed to the adapter with each list so it knows whether a further page can be fetched.
     */
    private boolean mIsDailyMore = false;
    private boolean mIsWeeklyMore = false;
    private boolean mIsMonthlyMore = false;
	private boolean mIsCustomMore = false;
    
    /**
     * Null means the tab has not loaded yet. Otherwise the list holds every page fetched so far,
     * in order.
     */
    ArrayList<LVReportListAdapter.ListItem> mDailyListItems = null;
    ArrayList<LVReportListAdapter.ListItem> mWeeklyListItems = null;
    ArrayList<LVReportListAdapter.ListItem> mMonthlyListItems = null;
    ArrayList<LVReportListAdapter.ListItem> mCustomListItems = null;

    LVReportListAdapter mListAdapter = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportform);
        
        Intent intent = getIntent();
        // Defaults to the house report when the extra is missing.
        mIsHouseReport = intent.getBooleanExtra("ishousereport", true);
        if(mIsHouseReport) {
            mCompanyName = intent.getStringExtra("companyname");
            mCompanyId = intent.getStringExtra("companyid");
            mStoreId = intent.getStringExtra("storeid");
        }
        mDefaultType = intent.getIntExtra("defaulttype", REPORT_TYPE_DAILY);
        mDefaultStartYear = intent.getIntExtra("startyear", -1);
        mDefaultStartMonth = intent.getIntExtra("startmonth", -1);
        mDefaultStartDay = intent.getIntExtra("startday", -1);
        mDefaultEndYear = intent.getIntExtra("endyear", -1);
        mDefaultEndMonth = intent.getIntExtra("endmonth", -1);
        mDefaultEndDay = intent.getIntExtra("endday", -1);
        
        RelativeLayout topLBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
        RelativeLayout topRBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopRBtnGroup);
        // The right-hand top button and the search group are hidden, so the back button is the
        // only header action.
        topRBtnGroupView.setVisibility(View.GONE);
        TextView topTitleText = (TextView) findViewById(R.id.commonTopTitle);
        if(mIsHouseReport)
            topTitleText.setText(mCompanyName);
        else
            topTitleText.setText(R.string.report2_regtitle);
        
        TextView topLBtnText = (TextView) findViewById(R.id.commonTopLBtnText);
        topLBtnText.setText(R.string.all_back);

        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        RelativeLayout searchBtn = (RelativeLayout) findViewById(R.id.reportFormSearchGroup);
        searchBtn.setVisibility(View.GONE);
               
        TextView title1Text = (TextView) findViewById(R.id.reportFormBarTitle1);
        if(mIsHouseReport)
            title1Text.setText(R.string.report_title5);
        else
            title1Text.setText(R.string.report2_title1);
        
        mType1Btn = (Button) findViewById(R.id.reportFormType1Btn);
        mType2Btn = (Button) findViewById(R.id.reportFormType2Btn);
        mType3Btn = (Button) findViewById(R.id.reportFormType3Btn);
        mType4Btn = (Button) findViewById(R.id.reportFormType4Btn);
        // Tab buttons pass showMenu true. For the custom tab this opens the date menu instead of
        // loading.
        mType1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_DAILY, true);
			}
		});
    	mType2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_WEEKLY, true);
			}
		});
    	mType3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_PERMONTH, true);
			}
		});
    	mType4Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSelectType(REPORT_TYPE_CUSTOM, true);
			}
		});
    	
    	// Start and end are first set to today. Each intent extra that is present then replaces
    	// only its own part, so giving just a start day of 5 yields this year and month with day
    	// 5.
    	InitDateDialog();
    	//DIY默认自定义时间（外部传入）
        if(mDefaultStartYear >= 0)
            mDateStartYear = mDefaultStartYear;
        if(mDefaultStartMonth >= 0)
            mDateStartMonth = mDefaultStartMonth;
        if(mDefaultStartDay >= 0)
            mDateStartDay = mDefaultStartDay;
        if(mDefaultEndYear >= 0)
            mDateEndYear = mDefaultEndYear;
        if(mDefaultEndMonth >= 0)
            mDateEndMonth = mDefaultEndMonth;
        if(mDefaultEndDay >= 0)
            mDateEndDay = mDefaultEndDay;
    	// Builds both picker strings from the final values, so the custom menu and a custom
    	// default load see the intent's range.
    	UpdateCustomTimeDisplay(true, true);
    	
    	
    	InitListView();
    	
    	//默认类型(以下方法须在initlistview之后，因为会有刷新)
    	SetSelectType(mDefaultType, false);
    }
    
    private void SetSelectType(int type, boolean showMenu) {
    	// Out-of-range values are clamped, so a defaulttype of 7 selects the custom tab and -2
    	// selects daily.
    	if(type < REPORT_TYPE_DAILY)
    		type = REPORT_TYPE_DAILY;
    	else if(type > REPORT_TYPE_CUSTOM)
    		type = REPORT_TYPE_CUSTOM;
    	mSelectType = type;
    	// Exactly one tab button ends up in the selected state.
    	mType1Btn.setSelected(mSelectType == REPORT_TYPE_DAILY);
    	mType2Btn.setSelected(mSelectType == REPORT_TYPE_WEEKLY);
    	mType3Btn.setSelected(mSelectType == REPORT_TYPE_PERMONTH);
    	mType4Btn.setSelected(mSelectType == REPORT_TYPE_CUSTOM);
        // For the three fixed tabs, a tab with no list queues a load with the popup, and a loaded
        // tab redraws its cache.
        if(mSelectType == REPORT_TYPE_DAILY) {
            if(mDailyListItems == null) {
                mIsShowNotice = true;
        		NetworkMan.WaitToStartTask(mHandler, 1, 500);
        	} else
        		mListAdapter.SetListItems(mDailyListItems, mIsDailyMore);
        } else if(mSelectType == REPORT_TYPE_WEEKLY) {
        	if(mWeeklyListItems == null) {
        		mIsShowNotice = true;
        		NetworkMan.WaitToStartTask(mHandler, 1, 500);
        	} else
        		mListAdapter.SetListItems(mWeeklyListItems, mIsWeeklyMore);
        } else if(mSelectType == REPORT_TYPE_PERMONTH) {
        	if(mMonthlyListItems == null) {
        		mIsShowNotice = true;
        		NetworkMan.WaitToStartTask(mHandler, 1, 500);
        	} else
        		mListAdapter.SetListItems(mMonthlyListItems, mIsMonthlyMore);
        } else if(mSelectType == REPORT_TYPE_CUSTOM) {
        	// From a tap the custom tab only opens the date menu, and loading waits for its
        	// confirm. From onCreate (showMenu false) it loads at once with the pickers' range.
        	if(showMenu)
        		ShowCustomDateMenu(mDateStartTime, mDateEndTime);
        	else if(mCustomListItems == null) {
        		mIsShowNotice = true;
        		NetworkMan.WaitToStartTask(mHandler, 1, 500);
        	} else
        		mListAdapter.SetListItems(mCustomListItems, mIsCustomMore);
        }
    }
    

    private void InterfaceReport(int type, String date1, String date2, String companyId, String storeId, String pageNo) {
        // keys, isImages and values are parallel arrays, and all three must keep the same length
        // and order.
        String[] keys = { "adminid", "user_mobile", "date1", "date2", "company_id", "store_id", "p" };
        int[] isImages = { 0, 0, 0, 0, 0, 0, 0 };
        String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, MainDataMan.g_mainDataMan.m_loginInfo.loginName, date1, 
                date2 + " 23:59:00", companyId, storeId, pageNo };
        // Using type+100 as the reply code routes the answer back to the handler tagged with the
        // tab.
        new NetworkMan(mHandler, type+100, 0).StartConnect("house_report", keys, values, isImages, 1);
    }

    private void InterfaceRegReport(int type, String date1, String date2, String pageNo) {
        String[] keys = { "adminid", "user_mobile", "date1", "date2", "p" };
        int[] isImages = { 0, 0, 0, 0, 0 };
        String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, MainDataMan.g_mainDataMan.m_loginInfo.loginName, date1, 
                date2 + " 23:59:00", pageNo };
        // Same request shape as InterfaceReport without the company and store fields.
        new NetworkMan(mHandler, type+100, 0).StartConnect("reg_report", keys, values, isImages, 0);
    }

    private void InitListView() {
        
        ListView listView = (ListView) findViewById(R.id.reportFormList);
        // The handler and SetSelectType use this adapter, which is why it is built before the
        // first tab selection.
        mListAdapter = new LVReportListAdapter(this, new LVReportListAdapter.ClickAtCallback() {     // 自定义的adapter
            @Override
            public void OnClick(int what, int arg) {
            	// CLICK_WHAT_MORE from the adapter is a load-more request. It reuses code 1 without
            	// setting mIsShowNotice, so no progress popup appears.
            	if(what == LVReportListAdapter.CLICK_WHAT_MORE) {
            		// Queues the same code 1 as a tab load. The handler reuses the tab's saved
            		// page number, so the next page follows the rows already shown.
            		NetworkMan.WaitToStartTask(mHandler, 1, 500);
            	}
            }
        });
        listView.setAdapter(mListAdapter);
    }
    
    
    //定义时间对话框
    private final int DATESTART_DIALOG_ID = 1;
    private final int DATEEND_DIALOG_ID = 2;
    private int mDateStartYear = 0;
    private int mDateStartMonth = 0;
    private int mDateStartDay = 0;
    private int mDateEndYear = 0;
    private int mDateEndMonth = 0;
    private int mDateEndDay = 0;
    /**
     * Tells the shared date listener whether the open picker edits the start or the end date, and
     * is set just before each showDialog.
     */
    private boolean mIsSelectDateStart = true;
    /**
     * yyyy-MM-dd strings built from the picker fields. They are shown in the custom menu and
     * become the custom range on confirm.
     */
    private String mDateStartTime = null;
    private String mDateEndTime = null;
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                if(mIsSelectDateStart) {
                    mDateStartYear = year;
                    mDateStartMonth = monthOfYear;
                    mDateStartDay = dayOfMonth;
                } else {
                    mDateEndYear = year;
                    mDateEndMonth = monthOfYear;
                    mDateEndDay = dayOfMonth;
                }
                // Rebuilds only the string for the side that changed.
                UpdateCustomTimeDisplay(mIsSelectDateStart, !mIsSelectDateStart);
                // Keeps the open menu's displayed dates in step with the picker.
                if(mCustomDateMenu != null)
                    mCustomDateMenu.UpdateStates(mDateStartTime, mDateEndTime);
            }
    };
    private void InitDateDialog() {
    	// Both ends start at today's date in the device's default time zone.
    	Calendar c = Calendar.getInstance();
        mDateStartYear = c.get(Calendar.YEAR);
        mDateStartMonth = c.get(Calendar.MONTH);
        mDateStartDay = c.get(Calendar.DAY_OF_MONTH);
        mDateEndYear = mDateStartYear;
        mDateEndMonth = mDateStartMonth;
        mDateEndDay = mDateStartDay;
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog calls this only the first time each id is shown, and reuses that
        // dialog later. The picker therefore opens on the date current at that first call.
        switch (id) {
        case DATESTART_DIALOG_ID:
            return new DatePickerDialog(this,
                    mDateSetListener,
                    mDateStartYear, mDateStartMonth, mDateStartDay);
        case DATEEND_DIALOG_ID:
            return new DatePickerDialog(this,
            		mDateSetListener,
                    mDateEndYear, mDateEndMonth, mDateEndDay);
        }
        // Any other id gets no dialog.
        return null;
    }
    private void UpdateCustomTimeDisplay(boolean isStart, boolean isEnd) {
        //注意月份从0开始（所以要+1）
    	if(isStart) {
            mDateStartTime = GetFormatTime(mDateStartYear, mDateStartMonth, mDateStartDay);
        }
        if(isEnd) {
            mDateEndTime = GetFormatTime(mDateEndYear, mDateEndMonth, mDateEndDay);
        }
    }
    //格式：2008-01-08
    private String GetFormatTime(int year, int month, int day) {
        StringBuffer dateStr = new StringBuffer();
        dateStr.append(year);
        if(month+1 < 10)
            dateStr.append("-0");
        else
            dateStr.append("-");
        dateStr.append(month+1);
        if(day < 10)
            dateStr.append("-0");
        else
            dateStr.append("-");
        dateStr.append(day);
        return dateStr.toString();
    }
    
    /**
     * Works from mSelectType. All fixed ranges end today and differ only in their start date.
     */
    private void ResetTimeRange(int selectType) {
    	if(mSelectType == REPORT_TYPE_DAILY) {
    		Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            mSelectEndTime = GetFormatTime(year, month, day);
            mSelectStartTime = mSelectEndTime;
    	} else if(mSelectType == REPORT_TYPE_WEEKLY) {
    		Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            mSelectEndTime = GetFormatTime(year, month, day);
            // The week is taken to start on Sunday whatever the locale, so this is the Sunday on
            // or before today, while the end stays today.
            c.setFirstDayOfWeek(Calendar.SUNDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            mSelectStartTime = GetFormatTime(year, month, day);
    	} else if(mSelectType == REPORT_TYPE_PERMONTH) {
    		Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            mSelectEndTime = GetFormatTime(year, month, day);
            // Moves the same Calendar to the first day of the current month, so the range runs
            // from the 1st to today.
            c.set(Calendar.DAY_OF_MONTH, 1);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            mSelectStartTime = GetFormatTime(year, month, day);
    	} else if(mSelectType == REPORT_TYPE_CUSTOM) {
    		// Custom uses whatever the date pickers last set, but further pages keep the range
    		// their list was loaded for.
    		mSelectStartTime = mCustomListItems == null ? mDateStartTime : mLastStartTime;
    		mSelectEndTime = mCustomListItems == null ? mDateEndTime : mLastEndTime;
    	}
    }
    
    /**
     * Created on first use and reused for later openings.
     */
    private CustomDateMenu mCustomDateMenu = null;
    private void ShowCustomDateMenu(String startDate, String endDate) {
    	if(mCustomDateMenu == null)
            mCustomDateMenu = new CustomDateMenu();
        mCustomDateMenu.showPopupMenu(this, R.id.reportFormRoot, startDate, endDate, 
                new PopupMenuMan.ClickItemCallback() {
            @Override
            public void OnItemClick(int what, Object obj) {        
                // Item 1 is the confirm action, and items 2 and 3 open the start and end pickers.
                if (what == 1) {
                	// If a custom list exists but the pickers now hold a different range, the list
                	// and adapter are cleared. The load below then starts again at page 1 for the
                	// new range. Both picker strings are set in onCreate, so they are never null
                	// here.
                	if(mCustomListItems != null && (!mDateStartTime.equals(mLastStartTime) || !mDateEndTime.equals(mLastEndTime))) {
                		mListAdapter.SetListItems(null, false);
                		mCustomListItems = null;
                	}
            		// With the range unchanged and rows cached, confirming just redraws them
            		// without a request.
            		if(mCustomListItems == null) {
            			mIsShowNotice = true;
                		NetworkMan.WaitToStartTask(mHandler, 1, 500);
            		} else
            			mListAdapter.SetListItems(mCustomListItems, mIsCustomMore);
                } else if (what == 2) {
                    // The flag must be set before showDialog because the single listener reads it
                    // when a date is picked.
                    mIsSelectDateStart = true;
                    showDialog(DATESTART_DIALOG_ID);
                } else if (what == 3) {
                    mIsSelectDateStart = false;
                    showDialog(DATEEND_DIALOG_ID);
                }
            }});
    }
}
