/*
 * Collects a new store application and uploads it. The user picks an area and then a plate from
 * dropdowns filled from MainDataMan version data, and picks a company in AutoCompletionActivity,
 * which comes back through onActivityResult. Store, manager, phone and password come from text
 * fields. Submit checks the fields in a fixed order, then posts an "addstore" request through
 * NetworkMan, and the reply arrives in mHandler as message 100. On success the new store is passed
 * to AddToVersionData with the chosen company id and name, and the activity finishes with
 * RESULT_OK.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StoreFormActivity extends Activity {
	private EditText mStoreEdit = null;
	private EditText mPeopleEdit = null;
	private EditText mPhoneEdit = null;
	private EditText mPSWEdit = null;
	private TextView mCompanyView = null;
	/**
	 * Set only from the company picker result, and 0 when nothing valid was picked; it is sent as
	 * company_id.
	 */
	private int mSelectCompanyId = 0;
	private TextView mAreaView = null;
	private TextView mPlateView = null;
	/**
	 * A value of 0 means no area is chosen, so submit needs it to be at least 1 and the plate
	 * dropdown refuses to open.
	 */
	private int mSelectAreaId = 0;
	/**
	 * Plate names and ids for the chosen area; it is null until an area is picked and again after
	 * reset.
	 */
	private MainDataMan.VersionSubData mSelectPlateData = null;
	/**
	 * Set to null whenever the area changes, so a plate from the previous area can never be
	 * submitted with the new area id.
	 */
	private String mSelectPlateId = null;
	
	/**
	 * Set only from the company picker, and also sent back to the picker as its "default" so it
	 * opens on the last choice.
	 */
	private String mInputCompanyName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeform);
		
		RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		// Only the left button is shown, and it acts as back.
		topRBtnGroupView.setVisibility(View.GONE);
		
		TextView textView = (TextView)findViewById(R.id.commonTopTitle);
		textView.setText(R.string.more_store);
		
		textView = (TextView)findViewById(R.id.commonTopLBtnText);
		textView.setText(R.string.all_back);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mStoreEdit = (EditText)findViewById(R.id.storeFormStoreEdit);
		mPeopleEdit = (EditText)findViewById(R.id.storeFormPeopleEdit);
		mPhoneEdit = (EditText)findViewById(R.id.storeFormPhoneEdit);
		mPSWEdit = (EditText)findViewById(R.id.storeFormPSWEdit);
		mCompanyView = (TextView)findViewById(R.id.storeFormCompanyView);
		RelativeLayout companyEditGroup = (RelativeLayout)findViewById(R.id.storeFormCompanyEditGroup);
		companyEditGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The company data type and request code 3 must match onActivityResult, which
				// resolves the returned index against GetVersionData(VERSIONDATA_TYPE_COMPANY).
				intent.putExtra("dataType", MainDataMan.VERSIONDATA_TYPE_COMPANY);
				intent.putExtra("mustSelect", 1);
				intent.putExtra("title", getString(R.string.store_item3));
				// The extra is left out when there is no company yet, so the picker starts empty.
				if (mInputCompanyName != null)
					intent.putExtra("default", mInputCompanyName);
				intent.setClass(StoreFormActivity.this, AutoCompletionActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		
		mAreaView = (TextView)findViewById(R.id.storeFormAreaView);
		RelativeLayout areaEditGroup = (RelativeLayout)findViewById(R.id.storeFormAreaEditGroup);
		areaEditGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final MainDataMan.VersionDataItem areaData = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
				// If area data has not been loaded, the dropdown does not open at all.
				if (areaData == null || areaData.namesArray == null || areaData.ids == null) return;
				
				int[] location = new int[2];
				mAreaView.getLocationOnScreen(location);
				DropdownMenu dropmenu = new DropdownMenu();
				dropmenu.showPopupDropListMenu(StoreFormActivity.this, R.id.storeFormAreaView, location[1], false, areaData.namesArray, null, 
					new PopupMenuMan.ClickItemCallback() {
					public void OnItemClick(int what, Object obj) {
						// The names and ids lists are separate, so the index is checked against
						// both. Picking the area that is already selected does nothing, which
						// keeps the current plate choice.
						if (what >= 0 && what < areaData.namesArray.size() 
							&& what < areaData.ids.length && mSelectAreaId != areaData.ids[what])
						{
							mSelectAreaId = areaData.ids[what];
							// This color marks a chosen value, and -8421505 goes with the
							// placeholder text.
							mAreaView.setTextColor(-14737633);
							mAreaView.setText(areaData.namesArray.get(what));
							
							// The plate list is looked up by the same position, what, in the area
							// sub-data.
							mSelectPlateData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_AREA, what);
							mSelectPlateId = null;
							mPlateView.setTextColor(-8421505);
							mPlateView.setText(R.string.all_toselect);
						}
					}
				});
			}
		});
		
		mPlateView = (TextView)findViewById(R.id.storeFormPlateView);
		RelativeLayout plateEditGroup = (RelativeLayout)findViewById(R.id.storeFormPlateEditGroup);
		plateEditGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A plate can only be picked once an area has loaded its plate list.
				if (mSelectAreaId <= 0 || mSelectPlateData == null)
				{
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请先选择区域");
					return;
				}
				
				if (mSelectPlateData.names == null) return;
				
				int[] location = new int[2];
				mPlateView.getLocationOnScreen(location);
				DropdownMenu dropmenu = new DropdownMenu();
				dropmenu.showPopupDropListMenu(StoreFormActivity.this, R.id.storeFormPlateView, location[1], false, mSelectPlateData.names, null, 
					new PopupMenuMan.ClickItemCallback() {
					public void OnItemClick(int what, Object obj) {
						if (what >= 0 && what < mSelectPlateData.names.size())
						{
							// The ids list is read at the same position as names, so the two must
							// stay parallel.
							mSelectPlateId = mSelectPlateData.ids.get(what);
							mPlateView.setTextColor(-14737633);
							mPlateView.setText(mSelectPlateData.names.get(what));
						}
					}
				});
			}
		});
		
		Button submitBtn = (Button)findViewById(R.id.storeFormSubmitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String storeText = mStoreEdit.getText().toString();
				String peopleText = mPeopleEdit.getText().toString();
				String phoneText = mPhoneEdit.getText().toString();
				String pswText = mPSWEdit.getText().toString();
				
				// Checks run in this order: area, plate, company, store, manager, phone, password.
				// Only the first missing one shows a toast, and nothing is sent.
				if (mSelectAreaId < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请选择区域");
				} else if (mSelectPlateId == null) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请选择板块");
				} else if (mInputCompanyName == null || mInputCompanyName.length() < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请输入公司");
				} else if (storeText.length() < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请输入门店");
				} else if (peopleText.length() < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请输入店长");
				} else if (phoneText.length() < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请输入电话");
				} else if (pswText.length() < 1) {
					PopupMenuMan.ShowToastText(StoreFormActivity.this, "请输入密码");
				} else { //submit
					// This progress popup is closed in mHandler when the reply arrives.
					PopupMenuMan.showPopupProgMenu(StoreFormActivity.this, R.id.storeFormRoot, getString(R.string.connect_uploading));
					// The admin id and login name come from the shared login info, and the login
					// name goes out as user_mobile.
					InterfaceNewApply(MainDataMan.g_mainDataMan.m_loginInfo.adminid, storeText, peopleText, phoneText, 
						pswText, MainDataMan.g_mainDataMan.m_loginInfo.loginName);
				}
			}
		});
		
		Button resetBtn = (Button)findViewById(R.id.storeFormResetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing these makes submit fail validation until each value is picked again.
				mSelectAreaId = 0;
				mSelectPlateId = null;
				mSelectPlateData = null;
				mInputCompanyName = null;
				
				mAreaView.setTextColor(-8421505);
				mAreaView.setText(R.string.all_toselect);
				mPlateView.setTextColor(-8421505);
				mPlateView.setText(R.string.all_toselect);
				mCompanyView.setTextColor(-8421505);
				mCompanyView.setText(R.string.all_toselect);
				
				mStoreEdit.setText("");
				mPeopleEdit.setText("");
				mPhoneEdit.setText("");
				mPSWEdit.setText("");
			}
		});
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier company as it was.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 3)
			{
				// A missing extra gives -1, which falls into the else branch and clears the
				// company.
				int index = data.getIntExtra("index", -1);
				MainDataMan.VersionDataItem versionData = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_COMPANY);
				if (index >= 0 && index < versionData.names.length && index < versionData.ids.length)
				{
					mInputCompanyName = versionData.names[index];
					mSelectCompanyId = versionData.ids[index];
					
					mCompanyView.setTextColor(-14737633);
					mCompanyView.setText(mInputCompanyName);
				}
				else
				{
					mInputCompanyName = null;
					mSelectCompanyId = 0;
					
					mCompanyView.setTextColor(-8421505);
					mCompanyView.setText(R.string.all_toselect);
				}
			}
		}
	}
	
	/**
	 * Builds three parallel arrays, so names[i] pairs with values[i], and every image flag is 0.
	 * The caller has already checked the area, plate and company, so the values are set.
	 */
	private void InterfaceNewApply(String adminid, String store, String name, String tel, String pwd, String user_mobile) 
	{
		String[] names = new String[]{
			"adminid", "area_id", "broad_id", "company_id",
			"store_name", "store_user", "mobilenumber", "password", "user_mobile"
		};
		int[] images = new int[]{
			0, 0, 0, 0,
			0, 0, 0, 0, 0
		};
		String[] values = new String[]{
			adminid, ""+mSelectAreaId, mSelectPlateId, ""+mSelectCompanyId,
			store, name, tel, pwd, user_mobile
		};
		// Tag 100 here must match the message code that mHandler handles.
		new NetworkMan(mHandler, 100, 0).StartConnect("addstore", names, values, images, 6);
	}
	
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100)
			{
				PopupMenuMan.closePopupProgMenu();
				
				int result = 0;
				// When the download did not return OK, there is no parsed data, so the notice gets
				// result 0 and no message.
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if (msg.what == 100)
					{
						NetworkMan.RetDefaultNotice(StoreFormActivity.this, msg.arg1, result, retData.msg);
						// Success means result 1 together with a parsed new-store object. The
						// company id and name used are whatever they hold when the reply comes in.
						if (result == 1 && retData.obj != null)
						{
							MainDataMan.ParsedNewStore retInfo = (MainDataMan.ParsedNewStore)retData.obj;
							MainDataMan.g_mainDataMan.AddToVersionData(MainDataMan.VERSIONDATA_TYPE_COMPANY, 
								mSelectCompanyId, mInputCompanyName, retInfo.storeid, retInfo.store);
							
							// RESULT_OK tells the calling screen that a store was added.
							StoreFormActivity.this.setResult(RESULT_OK);
							StoreFormActivity.this.finish();
						}
						else
						{
							NetworkMan.RetDefaultNotice(StoreFormActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(StoreFormActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};
}
