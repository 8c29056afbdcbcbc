/*
 * Runs a form for adding or editing a viewing record: customer name and phone, area, plate, price
 * band, room, hall and toilet counts, house name, and a date and time. A "logid" extra switches
 * the screen to edit mode, which fills the form from the other extras. Dropdown callbacks, the
 * house-name picker result and the date and time dialogs all write shared selection fields, and
 * the submit handler reads them. Submit validates the fields, shows a progress menu and sends
 * "addnewdk" or "modifydk" through NetworkMan. The reply comes back on mHandler, which finishes
 * with RESULT_OK when the server result is 1. The plate list comes from the chosen area's
 * sub-data, so an area must be chosen before a plate.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

public class AddSeelogActivity extends Activity {
	/**
	 * Null means add mode. Any value means edit mode, which sets the edit title, fills the form
	 * from the extras and sends "modifydk" with an extra "id" field.
	 */
	private String	logId = null;
	
	//需要父Activity传过来的初值
	private String	customerName = null;
	private String	customerPhone = null;
	/**
	 * Raw date-time text from the caller. InitDateDialogWithString reads it by fixed character
	 * positions, and a missing or short value falls back to the current time.
	 */
	private String	dktime = null;
	private String	houseName = null;

	//和选择相关的描述，用以显示
	private String	priceName = null;
	private String districtName = null;
	private String sectionName = null;

	private TextView mAreaView = null;
	private TextView mPlateView = null;
	private TextView mPriceView = null;
	private TextView mRoomView = null;
	private TextView mHallView = null;
	private TextView mToiletView = null;
	private TextView mHouseView = null;
	
	private EditText mInputNameEdit = null;
	private EditText mInputMobileEdit = null;
	private TextView mDKDateView = null;
	private TextView mDKTimeView = null;
	private TextView mNameMisterView = null;
	private TextView mNameLadyView = null;
	/**
	 * Read only at submit, to choose which honorific string is appended to the customer name.
	 */
	private boolean	mIsSelectMister = true;
	
	//和选择相关的ID
	private int mSelectAreaId = 0;
	/**
	 * Parallel names and ids lists of the plates under the chosen area. It stays null until an
	 * area is picked in the dropdown or restored in edit mode, and the plate dropdown refuses to
	 * open while it is null.
	 */
	private MainDataMan.VersionSubData	mSelectPlateData = null;
	/**
	 * Reset to null whenever the area changes, so a plate from an earlier area cannot be
	 * submitted.
	 */
	private String	mSelectPlateId = null;
	/**
	 * Zero means no price band is chosen, and both submit and the dropdown's prefill check test
	 * for a value greater than 0.
	 */
	private int mSelectPriceId = 0;
	/**
	 * Null means the count is unchosen. Room, hall and toilet are stored as the display text
	 * itself, not as ids.
	 */
	private String mSelectRoomText = null;
	private String mSelectHallText = null;
	private String mSelectToiletText = null;
	
	/**
	 * Receives the network reply on the UI thread. what 100 is the code this activity passes to
	 * the NetworkMan constructor in InterfaceAddNewDK.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// handle message		
			if ( msg.what == 100 ) {	
				// Closes the progress menu opened by the submit handler, whether or not the
				// request succeeded.
				PopupMenuMan.closePopupProgMenu();
				
				int result = 0;
				// arg1 reports the transport outcome and retData.result the server outcome. On
				// transport failure result stays 0 and the notice gets no server message.
				if ( msg.arg1 == HttpDownloader.RET_OK ) {
					MainDataMan.ParsedData	retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if ( msg.what == 100 ) {
						if ( result == 1 ) {
							// Finishing without setResult, as the back button does, leaves the
							// caller with RESULT_CANCELED, so RESULT_OK marks only a saved record.
							setResult(RESULT_OK);
							finish();
						} else {
							NetworkMan.RetDefaultNotice(AddSeelogActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(AddSeelogActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addseelog);
		
		MainDataMan.TrackPage("AddSeelog", true);
		
		Intent	intent = getIntent();
		// The presence of this extra alone decides the mode. The remaining extras are read only in
		// edit mode.
		logId = intent.getStringExtra("logid");
		if ( logId != null ) {
			houseName = intent.getStringExtra("houseName");
			// A default of 0 makes a missing or non-numeric id count as "not selected", which the
			// submit checks then reject.
			mSelectPriceId = MainDataMan.ParseInt(intent.getStringExtra("priceId"), 0);
			mSelectAreaId = MainDataMan.ParseInt(intent.getStringExtra("districtId"), 0);
			mSelectPlateId = intent.getStringExtra("sectionId");
			mSelectRoomText = intent.getStringExtra("room");
			mSelectHallText = intent.getStringExtra("hall");
			// The key "toliet" must match what the caller puts into the intent.
			mSelectToiletText = intent.getStringExtra("toliet");
			customerName = intent.getStringExtra("customerName");
			customerPhone = intent.getStringExtra("customerPhone");
			dktime = intent.getStringExtra("dktime");
			priceName = intent.getStringExtra("priceName");
			districtName = intent.getStringExtra("districtName");
			sectionName = intent.getStringExtra("sectionName");
		}
		
		OnClickListener clk;
		RelativeLayout	topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout	topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		topRBtnGroupView.setVisibility(View.GONE);
		
		//返回键
		TextView topTitleText = (TextView)findViewById(R.id.commonTopTitle);
		if ( logId != null ) {
			topTitleText.setText(R.string.seelog_edit);
		} else {
			topTitleText.setText(R.string.seelog_add);
		}
		TextView topLBtnText = (TextView)findViewById(R.id.commonTopLBtnText);
		topLBtnText.setText(R.string.all_back);
		clk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		topLBtnGroupView.setOnClickListener(clk);
		
		mInputNameEdit = (EditText)findViewById(R.id.addSeelogRealnameEdit);
		mInputMobileEdit = (EditText)findViewById(R.id.addSeelogPhoneEdit);
		mNameMisterView = (TextView)findViewById(R.id.addSeelogRealNameMister);
		mNameLadyView = (TextView)findViewById(R.id.addSeelogRealNameLady);
		
		//主动选择性别为先生
		clk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSexSelect(true);
			}
		};
		mNameMisterView.setOnClickListener(clk);
		
		//主动选择性别为女士
		clk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSexSelect(false);
			}
		};
		mNameLadyView.setOnClickListener(clk);
		
		//选择价格
		mPriceView = (TextView)findViewById(R.id.addSeelogPriceText);
		RelativeLayout	editGroup = (RelativeLayout)findViewById(R.id.addSeelogPriceEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list opens only when both names and ids exist, because the callback maps the
				// picked index into ids.
				MainDataMan.VersionDataItem	data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_PRICE);
				if ( data != null && data.namesArray != null && data.ids != null ) {
					// The first argument, 1 to 6, tells the shared callback in DropDownListMenu
					// which field to update.
					DropDownListMenu(1, R.id.addSeelogPriceText, mPriceView, data.namesArray);
				} else {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
				}
			}
		});
		
		//房间数
		mRoomView = (TextView)findViewById(R.id.addSeelogRoomText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogRoomEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataRoomList;
				if ( data != null ) {
					DropDownListMenu(2, R.id.addSeelogRoomText, mRoomView, data);
				} else {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
				}
			}
		});
		
		//厅数
		mHallView = (TextView)findViewById(R.id.addSeelogHallText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogHallEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataHallList;
				if ( data != null ) {
					DropDownListMenu(3, R.id.addSeelogHallText, mHallView, data);
				} else {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
				}
			}
		});
		
		//卫生间数
		mToiletView = (TextView)findViewById(R.id.addSeelogWashroomText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogToiletEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataToiletList;
				if ( data != null ) {
					DropDownListMenu(4, R.id.addSeelogWashroomText, mToiletView, data);
				} else {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
				}
			}
		});
		
		//区域
		mAreaView = (TextView)findViewById(R.id.addSeelogAreaText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogAreaEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainDataMan.VersionDataItem	data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
				if ( data != null && data.namesArray != null && data.ids != null ) {
					DropDownListMenu(5, R.id.addSeelogAreaText, mAreaView, data.namesArray);
				} else {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
				}
			}
		});
		
		//板块
		mPlateView = (TextView)findViewById(R.id.addSeelogPlateText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogPlateEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plate list depends on the area, so both an area id and its sub-data are
				// required before the plate dropdown opens.
				if ( mSelectAreaId <= 0 || mSelectPlateData == null ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请先选择区域");
				} else {
					if ( mSelectPlateData.names != null ) {
						DropDownListMenu(6, R.id.addSeelogPlateText, mPlateView, mSelectPlateData.names);
					} else {
						PopupMenuMan.ShowToastText(AddSeelogActivity.this, getString(R.string.all_nolistdata));
					}
				}
			}
		});
		
		//楼盘
		mHouseView = (TextView)findViewById(R.id.addSeelogHouseNameText);
		editGroup = (RelativeLayout)findViewById(R.id.addSeelogHouseNameEditGroup);
		editGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent	intent = new Intent();
				// Request code 1 below is the only code that onActivityResult handles. The current
				// house name is passed as the default text.
				intent.putExtra("dataType", MainDataMan.VERSIONDATA_TYPE_HOUSE);
				intent.putExtra("mustSelect", 0);
				intent.putExtra("title", getString(R.string.seelog_housename));
				if ( houseName != null ) {
					intent.putExtra("default", houseName);
				}
				intent.setClass(AddSeelogActivity.this, AutoCompletionActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		//日期及时间
		mDKDateView = (TextView)findViewById(R.id.addSeelogDKDateText);
		mDKTimeView = (TextView)findViewById(R.id.addSeelogDKTimeText);
		mDKDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activity-managed dialogs are built by onCreateDialog only on first show and
				// reused after that, so later opens keep the picker's own state.
				showDialog(DATE_DIALOG_ID);
			}
		});
		mDKTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		
		//提交按钮
		RelativeLayout	submitBtnView = (RelativeLayout)findViewById(R.id.addSeelogBtnSubmit);
		submitBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String	name = mInputNameEdit.getText().toString();
				String	phone = mInputMobileEdit.getText().toString();
				// The date-time is taken from the displayed text, so its format is whatever
				// UpdateDKTimeDisplay wrote: a year, zero-padded month and day, a space, and a
				// zero-padded HH:mm.
				String	dkTime = mDKDateView.getText() + " " + mDKTimeView.getText();
				// Checks run in a fixed order. The first failure shows a toast and nothing is
				// sent.
				if ( mSelectAreaId <= 0 ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择区域");
				} else if ( mSelectPlateId == null ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择板块");
				} else if ( mSelectPriceId <= 0 ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择总价段");
				} else if ( mSelectRoomText == null ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择房");
				} else if ( mSelectHallText == null ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择厅");
				} else if ( mSelectToiletText == null ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择卫");
				} else if ( houseName == null || houseName.length() < 1 ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请选择楼盘");
				} else if ( name.length() < 1 ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请输入客户姓名");
				} else if ( phone.length() < 1 ) {
					PopupMenuMan.ShowToastText(AddSeelogActivity.this, "请输入客户电话");
				} else {
					// The honorific is appended only at submit time, and edit mode strips it when
					// loading, so the name does not grow a suffix on each edit.
					if ( mIsSelectMister ) {
						name += getString(R.string.all_mister);
					} else {
						name += getString(R.string.all_lady);
					}
					
					// The progress menu stays up until mHandler closes it when the reply arrives.
					PopupMenuMan.showPopupProgMenu(AddSeelogActivity.this, R.id.addSeelogRoot, getString(R.string.connect_uploading));
					InterfaceAddNewDK(houseName, mSelectAreaId + "", mSelectPlateId, mSelectRoomText, mSelectHallText, mSelectToiletText,
							mSelectPriceId + "", name, phone, dkTime, logId);
				}
			}
		});
		
		//根据已有记录初始化
		if ( logId != null ) {
			if ( houseName != null ) {
				// 0xFF1F1F1F is the dark colour used for a chosen value throughout this screen,
				// and 0xFF7F7F7F is the grey used for an unchosen placeholder.
				mHouseView.setTextColor(0xFF1F1F1F);
				mHouseView.setText(houseName);
			}
			
			if ( mSelectPriceId > 0 ) {
				mPriceView.setTextColor(0xFF1F1F1F);
				mPriceView.setText(priceName);
			}
			
			if ( mSelectAreaId > 0 ) {
				mAreaView.setTextColor(0xFF1F1F1F);
				mAreaView.setText(districtName);
				// The area's list index is recovered from its id so the plate dropdown works in
				// edit mode without picking the area again. If the id is not found,
				// mSelectPlateData stays null.
				int index = MainDataMan.g_mainDataMan.GetVersionDataIndexById(MainDataMan.VERSIONDATA_TYPE_AREA, mSelectAreaId);
				if ( index >= 0 ) {
					mSelectPlateData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_AREA, index);
				}
			}
			
			if ( mSelectPlateId != null ) {
				mPlateView.setTextColor(0xFF1F1F1F);
				mPlateView.setText(sectionName);
			}
			
			if ( mSelectRoomText != null ) {
				mRoomView.setText(mSelectRoomText);
			}
			if ( mSelectHallText != null ) {
				mHallView.setText(mSelectHallText);
			}
			if ( mSelectToiletText != null ) {
				mToiletView.setText(mSelectToiletText);
			}
			
			if ( customerPhone != null ) {
				mInputMobileEdit.setText(customerPhone);
			}
			
			if ( customerName != null && customerName.length() > 0 ) {
				// The trailing honorific is stripped by searching from the end. For a stored name
				// X followed by the lady string, the mister search fails, the lady search finds
				// the suffix's index, the toggle switches to lady and X alone goes into the edit
				// field.
				int atindex = customerName.lastIndexOf(getString(R.string.all_mister));
				if ( atindex < 0 ) {
					atindex = customerName.lastIndexOf(getString(R.string.all_lady));
					if ( atindex > 0 ) {
						mIsSelectMister = false;
					}
				}
				//去掉称谓后缀
				if ( atindex >= 0 ) {
					customerName = customerName.substring(0, atindex);
				}
				mInputNameEdit.setText(customerName);
			}
		}
		
		//初始化性别选择
		SetSexSelect(mIsSelectMister);
		
		//初始化日期
		if ( !InitDateDialogWithString(dktime) ) {
			InitDateDialog();
		}
		UpdateDKTimeDisplay(true, true);
	}
	
	protected void onDestroy() {
		MainDataMan.TrackPage("AddSeelog", false);
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode == RESULT_OK ) {
			String	inputName = data.getStringExtra("text");
			if ( requestCode == 1 ) {
				if ( inputName.length() > 0 ) {
					houseName = inputName;
					mHouseView.setTextColor(0xFF1F1F1F);
					mHouseView.setText(houseName);
				} else {
					houseName = null;
					mHouseView.setTextColor(0xFF7F7F7F);
					mHouseView.setText(R.string.all_toselect);
				}
			}
		}
	}
	
	/**
	 * Sends the form as two parallel arrays, field names in type or type2 and values in data, so
	 * each index must match across them. There are 12 fields for a new record and 13 when an id is
	 * given.
	 */
	private void InterfaceAddNewDK(String house_name, String house_district, String house_section, String room, String hall, String toliet, String house_price,
			String customer_name, String customer_phone, String dktime, String id)
	{
		String	functionName = "addnewdk";
		String[]	type = {"adminid", "mobilenumer", "house_name", "house_district", "house_section", "room", "hall", "toliet", "house_price",
				"customer_name", "customer_phone", "dktime"};
		String[]	type2 = {"adminid", "mobilenumer", "house_name", "house_district", "house_section", "room", "hall", "toliet", "house_price",
				"customer_name", "customer_phone", "dktime", "id"};
		String[]	data;
		if ( id != null ) {
			data = new String[13];
		} else {
			data = new String[12];
		}
		// The first two values come from the logged-in user, not from the form.
		data[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		data[1] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		data[2] = house_name;
		data[3] = house_district;
		data[4] = house_section;
		data[5] = room;
		data[6] = hall;
		data[7] = toliet;
		data[8] = house_price;
		data[9] = customer_name;
		data[10] = customer_phone;
		data[11] = dktime;
		if ( id != null ) {
			// Edit mode uses type2, whose 13th key "id" lines up with data[12].
			functionName = "modifydk";
			data[12] = id;
			// what 100 and the handler tie the reply to mHandler.handleMessage.
			NetworkMan	networkMan = new NetworkMan(mHandler, 100, 0);
			networkMan.StartConnect(functionName, type2, data, null, 0);
		} else {
			NetworkMan	networkMan = new NetworkMan(mHandler, 100, 0);
			networkMan.StartConnect(functionName, type, data, null, 0);
		}
	}
	
	/**
	 * Shows a popup list positioned at rootView's on-screen y coordinate. The callback gets the
	 * picked index as what, fetches the data list again at that moment and bounds-checks the index
	 * before writing the field selected by type.
	 */
	private void DropDownListMenu(final int type, int rootResId, View rootView, final ArrayList<String> textItems)
	{
		final DropdownMenu dropmenu = new DropdownMenu();
		int[] location = new int[2];
		rootView.getLocationOnScreen(location);
		dropmenu.showPopupDropListMenu(this, rootResId, location[1], false, textItems, null,
				new PopupMenuMan.ClickItemCallback() {
                public void OnItemClick(int what, Object obj) {
                	if ( type == 1 ) {
    					MainDataMan.VersionDataItem	data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_PRICE);
	        			// The index must fit both names and ids. Picking the band that is already
	        			// chosen changes nothing.
	        			if ( what >= 0 && what < data.namesArray.size() && what < data.ids.length && mSelectPriceId != data.ids[what] ) {
	        				mSelectPriceId = data.ids[what];
	        				mPriceView.setTextColor(0xFF1F1F1F);
	        				mPriceView.setText(data.namesArray.get(what));
	        			}
	        		} else if ( type == 2 ) {
	        			ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataRoomList;
	        			if ( what >= 0 && what < data.size() ) {
	        				mSelectRoomText = data.get(what);
	        				mRoomView.setText(mSelectRoomText);
	        			}
	        		} else if ( type == 3 ) {
	        			ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataHallList;
	        			if ( what >= 0 && what < data.size() ) {
	        				mSelectHallText = data.get(what);
	        				mHallView.setText(mSelectHallText);
	        			}
	        		} else if ( type == 4 ) {
	        			ArrayList<String>	data = MainDataMan.g_mainDataMan.m_dataToiletList;
	        			if ( what >= 0 && what < data.size() ) {
	        				mSelectToiletText = data.get(what);
	        				mToiletView.setText(mSelectToiletText);
	        			}
	        		} else if ( type == 5 ) {
	        			MainDataMan.VersionDataItem	data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
	        			// Only a different area proceeds, because this branch also clears the
	        			// plate choice.
	        			if ( what >= 0 && what < data.namesArray.size() && what < data.ids.length && mSelectAreaId != data.ids[what] ) {
	        				mSelectAreaId = data.ids[what];
	        				mAreaView.setTextColor(0xFF1F1F1F);
	        				mAreaView.setText(data.namesArray.get(what));
	        				
	        				// The plate sub-data is looked up by the same index used for the
	        				// area's ids, and the plate is reset to the grey placeholder.
	        				mSelectPlateData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_AREA, what);
	        				mSelectPlateId = null;
	        				mPlateView.setTextColor(0xFF7F7F7F);
	        				mPlateView.setText(R.string.all_toselect);
	        			}
	        		} else if ( type == 6 ) {
	        			// Names and ids are indexed in parallel, so the index must fit both lists.
	        			if ( mSelectPlateData != null && mSelectPlateData.names != null && mSelectPlateData.ids != null
	        					&& what >= 0 && what < mSelectPlateData.names.size() && what < mSelectPlateData.ids.size() ) {
	        				mSelectPlateId = mSelectPlateData.ids.get(what);
	        				mPlateView.setTextColor(0xFF1F1F1F);
	        				mPlateView.setText(mSelectPlateData.names.get(what));
	        			}
	        		}
                }
            });
	}
	
	//切换选择为先生或女士
	private void SetSexSelect(boolean isMister) {
		// Keeps the flag and the two label colours in step. The chosen label is dark and the other
		// one grey.
		mIsSelectMister = isMister;
		if ( mIsSelectMister ) {
			mNameMisterView.setTextColor(0xFF1F1F1F);
			mNameLadyView.setTextColor(0xFF7F7F7F);
		} else {
			mNameMisterView.setTextColor(0xFF7F7F7F);
			mNameLadyView.setTextColor(0xFF1F1F1F);
		}
	}
	
	//日期及时间
	private final int	DATE_DIALOG_ID = 1;
	/**
	 * Both ids go through showDialog and onCreateDialog. The stored month below is 0-based, as in
	 * Calendar and DatePickerDialog.
	 */
	private final int	TIME_DIALOG_ID = 2;
    private int	mDateYear = 0;
    private int	mDateMonth = 0;
    private int	mDateDay = 0;
    private int	mTimeHour = 0;
    private int	mTimeMinute = 0;
    /**
     * Fills all five fields from the current local time. MONTH is 0-based, so the display adds 1.
     */
    private void InitDateDialog() {
        Calendar c = Calendar.getInstance();
        mDateYear = c.get(Calendar.YEAR);
        mDateMonth = c.get(Calendar.MONTH);
        mDateDay = c.get(Calendar.DAY_OF_MONTH);
        
        mTimeHour = c.get(Calendar.HOUR_OF_DAY);
        mTimeMinute = c.get(Calendar.MINUTE);
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Builds each picker from the stored fields. The time picker is not in 24-hour view, but
    	// its callback still reports hourOfDay as 0 to 23. Any other id yields null.
    	if ( id == DATE_DIALOG_ID ) {
    		return new DatePickerDialog(this, mDateSetListener, mDateYear, mDateMonth, mDateDay);
    	} else if ( id == TIME_DIALOG_ID ) {
    		return new TimePickerDialog(this, mTimeSetListener, mTimeHour, mTimeMinute, false);
    	}
    	return null;
    }
	
    /**
     * Each flag chooses which of the two labels to rebuild, so each dialog callback refreshes only
     * its own label.
     */
    private void UpdateDKTimeDisplay(boolean isDate, boolean isTime) {
    	if ( isDate ) {
    		StringBuffer	dateStr = new StringBuffer();
    		dateStr.append(mDateYear);
    		// The stored month is 0-based, so it is shown plus one and padded: a stored 2 gives
    		// "-03", and a stored 11 gives "-12".
    		if ( mDateMonth + 1 < 10 ) {
    			dateStr.append("-0");
    		} else {
    			dateStr.append("-");
    		}
    		dateStr.append(mDateMonth + 1);
    		if ( mDateDay < 10 ) {
    			dateStr.append("-0");
    		} else {
    			dateStr.append("-");
    		}
    		dateStr.append(mDateDay);
    		mDKDateView.setText(dateStr);
    	}
        
        if ( isTime ) {
        	StringBuffer	timeStr = new StringBuffer();
        	// Hour and minute are zero-padded to two digits, so hour 9 and minute 7 give "09:07".
        	if ( mTimeHour < 10 ) {
        		timeStr.append("0");
        	}
        	timeStr.append(mTimeHour);
        	if ( mTimeMinute < 10 ) {
        		timeStr.append(":0");
        	} else {
        		timeStr.append(":");
        	}
        	timeStr.append(mTimeMinute);
        	mDKTimeView.setText(timeStr);
        }
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            // The picker also reports a 0-based month, so it is stored unchanged.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDateYear = year;
                mDateMonth = monthOfYear;
                mDateDay = dayOfMonth;
                UpdateDKTimeDisplay(true, false);
            }
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mTimeHour = hourOfDay;
                mTimeMinute = minute;
                UpdateDKTimeDisplay(false, true);
            }
    };
    
    /**
     * Reads fixed positions: year 0-4, month 5-7, day 8-10, hour 11-13 and minute 14-16, with
     * separator characters in between. The date parts default to 0 and are rejected by the
     * greater-or-equal-1 check. Hour and minute default to -1, so "00" stays valid. A valid month
     * is turned 0-based: "03" parses to 3 and is stored as 2.
     */
    private boolean InitDateDialogWithString(String timeString) {
    	boolean	ret = true;
		if ( timeString != null && timeString.length() >= 16 ) {
			mDateYear = MainDataMan.ParseInt(timeString.substring(0, 4), 0);
			mDateMonth = MainDataMan.ParseInt(timeString.substring(5, 7), 0);
			mDateDay = MainDataMan.ParseInt(timeString.substring(8, 10), 0);
			mTimeHour = MainDataMan.ParseInt(timeString.substring(11, 13), -1);
			mTimeMinute = MainDataMan.ParseInt(timeString.substring(14, 16), -1);
			if ( mDateYear >= 1 && mDateMonth >= 1 && mDateDay >= 1 && mTimeHour >= 0 && mTimeMinute >= 0 ) {
				mDateMonth--;
			} else {
				// Fields may already be partly overwritten here, so the caller must reset all of
				// them through InitDateDialog when this returns false.
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
    }
}
