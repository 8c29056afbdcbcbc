/*
 * Gathers filter values for a customer track list and hands them back to the calling screen. Text
 * fields give name, agent and house; drop-down lists give area, plate and status, where the plate
 * list depends on the chosen area; two date pickers give a start and an end day. DropDownListMenu
 * serves all three lists, and a type code picks the selection branch. The date pickers run through
 * the Activity's showDialog/onCreateDialog pair and share one listener, which is steered by
 * mIsSelectDateStart. Submit copies everything into the global m_pageLocalData, sets RESULT_OK and
 * finishes, so the caller must read the filters from that shared object, not from an Intent.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomerSearchActivity extends Activity {
	
	private EditText mNameEdit = null;
	private EditText mDKREdit = null;
	private EditText mHouseEdit = null;
	private TextView mStatusView = null;
	private TextView mStartTimeView = null;
	private TextView mEndTimeView = null;
	private TextView mAreaView = null;
	private TextView mPlateView = null;
	
	/**
	 * 0 means no area is chosen; the plate list refuses to open until this is positive.
	 */
	private int mSelectAreaId = 0;
	/**
	 * Plate names and ids for the chosen area; replaced whenever a different area is picked.
	 */
	private MainDataMan.VersionSubData mSelectPlateData = null;
	/**
	 * Null until a plate is picked, and reset to null when the area changes, so a plate from an
	 * earlier area is never submitted.
	 */
	private String mSelectPlateId = null;
	/**
	 * 0 means any status; otherwise the picked list index plus one, so index 2 gives status 3.
	 */
	private int mSelectStatusId = 0;
	
	private ArrayList<String> mStatusNameList = null;

	private final int DATESTART_DIALOG_ID = 1;
	private final int DATEEND_DIALOG_ID = 2;
	private int mDateStartYear = 0;
	private int mDateStartMonth = 0;
	private int mDateStartDay = 0;
	private int mDateEndYear = 0;
	private int mDateEndMonth = 0;
	private int mDateEndDay = 0;
	/**
	 * Set before each date dialog is shown; it tells the shared date listener which of the two
	 * dates to update.
	 */
	private boolean mIsSelectDateStart = true;
	/**
	 * Formatted "yyyy-MM-dd" strings; they stay null until the user actually picks a date, so an
	 * untouched picker adds no time filter.
	 */
	private String mDateStartTime = null;
	private String mDateEndTime = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.customersearch);

	    //初始化顶部控制按钮
	    RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
	    RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
	    topRBtnGroupView.setVisibility(View.GONE);
	    TextView topTitleView = (TextView)findViewById(R.id.commonTopTitle);
	    topTitleView.setText(R.string.all_search);
	    TextView topLBtnTextView = (TextView)findViewById(R.id.commonTopLBtnText);
	    topLBtnTextView.setText(R.string.all_back);
	    topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomerSearchActivity.this.finish();
			}
	    });

	    //页面初始化
	    mNameEdit = (EditText)findViewById(R.id.customerSearchNameEdit);
	    mDKREdit = (EditText)findViewById(R.id.customerSearchDKREdit);
	    mHouseEdit = (EditText)findViewById(R.id.customerSearchHouseEdit);

	    //状态
	    mStatusNameList = new ArrayList<String>();
	    mStatusNameList.add(getString(R.string.track_status1));
	    mStatusNameList.add(getString(R.string.track_status2));
	    mStatusNameList.add(getString(R.string.track_status3));
	    mStatusNameList.add(getString(R.string.track_status4));
	    mStatusNameList.add(getString(R.string.track_status5));
	    mStatusView = (TextView)findViewById(R.id.customerSearchStatusText);
	    RelativeLayout statusEditGroup = (RelativeLayout)findViewById(R.id.customerSearchStatusGroup);
	    statusEditGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type 3 selects the status branch; the status list is built locally and is never
				// empty.
				DropDownListMenu(3, R.id.customerSearchStatusText, mStatusView, mStatusNameList);
			}
	    });

	    mAreaView = (TextView)findViewById(R.id.customerSearchArea);
	    mAreaView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainDataMan.VersionDataItem versionData = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
				// The area list opens only when names and ids are both loaded; otherwise a no-data
				// toast is shown.
				if (versionData!=null && versionData.namesArray!=null && versionData.ids!=null){
					//有数据
					DropDownListMenu(1, R.id.customerSearchArea, mAreaView, versionData.namesArray);
				}
				else{
					//无数据
					PopupMenuMan.ShowToastText(CustomerSearchActivity.this, getString(R.string.all_nolistdata));
				}
			}
	    });
	    mPlateView = (TextView)findViewById(R.id.customerSearchPlate);
	    mPlateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The plate list needs an area to be chosen first, because mSelectPlateData is
				// filled only from the area branch; an area without plate names or ids shows the
				// no-data toast.
				if (mSelectAreaId>0 && mSelectPlateData!=null){
					if (mSelectPlateData!=null && mSelectPlateData.names!=null && mSelectPlateData.ids!=null){
						//有数据
						DropDownListMenu(2, R.id.customerSearchPlate, mPlateView, mSelectPlateData.names);
					}
					else{
						//无数据
						PopupMenuMan.ShowToastText(CustomerSearchActivity.this, getString(R.string.all_nolistdata));
					}
				}
				else{
					//未选择区域
					PopupMenuMan.ShowToastText(CustomerSearchActivity.this, "请先选择区域");
				}
			}
	    });

        mStartTimeView = (TextView)findViewById(R.id.customerSearchStartTime);
        mEndTimeView = (TextView)findViewById(R.id.customerSearchEndTime);
        mStartTimeView.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		mIsSelectDateStart = true;
                showDialog(DATESTART_DIALOG_ID);
        	}
        });
        mEndTimeView.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		mIsSelectDateStart = false;
                showDialog(DATEEND_DIALOG_ID);
        	}
        });
	    
        //提交查询按钮
	    RelativeLayout submitBtnView = (RelativeLayout)findViewById(R.id.customerSearchBtnSubmit);
	    submitBtnView.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		// Filters are written into this shared object, not into the result Intent.
	    		MainDataMan.PageLocalData theLocalData = MainDataMan.g_mainDataMan.m_pageLocalData;
	    		theLocalData.trackListName = mNameEdit.getText().toString();
	    		theLocalData.trackListZJName = mDKREdit.getText().toString();
	    		theLocalData.trackListHouseName = mHouseEdit.getText().toString();
	    		// The area id is sent as a string, and 0 becomes null, which means no area filter.
	    		if (mSelectAreaId>0)
	    			theLocalData.trackListAreaId = "" + mSelectAreaId;
	    		else
	    			theLocalData.trackListAreaId = null;
	    		theLocalData.trackListBroadId = mSelectPlateId;
	    		if (mSelectStatusId>0)
	    			theLocalData.trackListState = "" + mSelectStatusId;
	    		else
	    			theLocalData.trackListState = null;
	    		theLocalData.trackListTime1 = mDateStartTime;
	    		theLocalData.trackListTime2 = mDateEndTime;

	    		// RESULT_OK is set only on submit; leaving through the back button leaves the
	    		// shared filters as they were.
	    		CustomerSearchActivity.this.setResult(RESULT_OK);
	    		
				CustomerSearchActivity.this.finish();
	    	}
	    });
	    
        //初始化日期控件
        InitDateDialog();
	}

	/**
	 * 弹出级联选择列表
	 * @param type		选择类型：1-区域，2-板块，3-状态
	 * @param rootResId	锚点ID
	 * @param rootView	锚点对象
	 * @param textItems	列表项文字
	 */
	private void DropDownListMenu(final int type, int rootResId, View rootView, ArrayList<String> textItems){

    	//弹出列表对象
    	DropdownMenu dropmenu = new DropdownMenu();
    	//x和y坐标
	    int[] location = new int[2];
	    // Only the vertical screen position, location[1], is passed to place the list under the
	    // tapped view.
	    rootView.getLocationOnScreen(location);
	    dropmenu.showPopupDropListMenu(CustomerSearchActivity.this, rootResId, location[1], false, textItems, null, new PopupMenuMan.ClickItemCallback(){
			@Override
			public void OnItemClick(int what, Object obj){
				if (type==1){
					//区域选择
					MainDataMan.VersionDataItem versionData = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
	    			// The index is checked against both the names list and the ids array, so a
	    			// length mismatch cannot overrun either.
	    			if (what>=0 && what<versionData.namesArray.size() && what<versionData.ids.length){
	    				// Choosing the area that is already selected changes nothing, so the
	    				// chosen plate is kept; a different area clears the plate and greys its
	    				// label again.
	    				if ((mSelectAreaId!=versionData.ids[what])){
	    					mSelectAreaId = versionData.ids[what];
	    					mAreaView.setTextColor(0xFF1F1F1F);
	    					mAreaView.setText(versionData.namesArray.get(what));
	    					
	    					//同时更新板块数据
	    					mSelectPlateData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_AREA, what);
	    					mSelectPlateId = null;
	    					mPlateView.setTextColor(0xFF7F7F7F);
	    					mPlateView.setText(R.string.all_toselect);
	    				}
	    			}
				}
				else if (type==2){
					//板块选择
	    			if (what>=0 && what<mSelectPlateData.names.size()){
    					mSelectPlateId = mSelectPlateData.ids.get(what);
    					mPlateView.setTextColor(0xFF1F1F1F);
    					mPlateView.setText(mSelectPlateData.names.get(what));
	    			}
				}
				else if (type==3){
					//状态选择
	    			if (what>=0 && what<mStatusNameList.size()){
    					mSelectStatusId = what+1;
    					mStatusView.setTextColor(0xFF1F1F1F);
    					mStatusView.setText(mStatusNameList.get(what));
	    			}
				}
			}
    	});
	}
	
    private DatePickerDialog.OnDateSetListener mDateSetListener=
        new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// A single listener serves both dialogs, so the flag set in the click handler decides
			// which set of fields gets the picked date.
			if (mIsSelectDateStart){
				mDateStartYear = year;
				mDateStartMonth = monthOfYear;
				mDateStartDay = dayOfMonth;
			}
			else{
				mDateEndYear = year;
				mDateEndMonth = monthOfYear;
				mDateEndDay = dayOfMonth;
			}
			// Exactly one of the two flags is true, so only the date just picked is reformatted
			// and shown.
			UpdateCustomTimeDisplay(mIsSelectDateStart, !mIsSelectDateStart);
		}
    };

    /**
     * 描述：初始化为当前日期
     */
    private void InitDateDialog(){
		final Calendar c = Calendar.getInstance();
		mDateStartYear = c.get(Calendar.YEAR);
		mDateStartMonth = c.get(Calendar.MONTH);
		mDateStartDay = c.get(Calendar.DAY_OF_MONTH);
		// Both pickers open on today's date, but the text fields and the submitted times stay
		// unset until a date is picked.
		mDateEndYear = mDateStartYear;
		mDateEndMonth = mDateStartMonth;
		mDateEndDay = mDateStartDay;
    }
    
    @Override
    protected Dialog onCreateDialog(int id){
        // With the Activity's managed dialogs, this runs only the first time each id is shown;
        // later showings reuse the same dialog, which keeps the last date picked in it.
        if(id == DATESTART_DIALOG_ID){
	        return new DatePickerDialog(this,
	        		mDateSetListener,
	        		mDateStartYear, mDateStartMonth, mDateStartDay);
        }
        else if(id == DATEEND_DIALOG_ID){
	        return new DatePickerDialog(this,
	        		mDateSetListener,
	        		mDateEndYear, mDateEndMonth, mDateEndDay);
        }
        // Unknown ids return no dialog.
        return null;
    }

    private void UpdateCustomTimeDisplay(boolean isStart, boolean isEnd){
		if (isStart){
			String dateStr = GetFormatTime(mDateStartYear, mDateStartMonth, mDateStartDay);
			mStartTimeView.setTextColor(0xFF1F1F1F);
			mStartTimeView.setText(dateStr);
			mDateStartTime = dateStr;
		}
		if (isEnd){
			String dateStr = GetFormatTime(mDateEndYear, mDateEndMonth, mDateEndDay);
			mEndTimeView.setTextColor(0xFF1F1F1F);
			mEndTimeView.setText(dateStr);
			mDateEndTime = dateStr;
		}
    }

    /**
     * 根据year, month, day 输出一个合适的格式化日期。
     */
    private String GetFormatTime(int year, int month, int day){
		StringBuffer dateStr = new StringBuffer();
		dateStr.append(year);
		// Month is the 0-based Calendar value, so 1 is added and values below 10 get a leading
		// zero: month 8 with day 3 gives "-09-03" after the year.
		if (month+1<10){
			dateStr.append("-0");
		}
		else{
			dateStr.append("-");
		}
		dateStr.append(month+1);
		if (day<10){
			dateStr.append("-0");
		}
		else{
			dateStr.append("-");
		}
		dateStr.append(day);
		return dateStr.toString();
    }

}
