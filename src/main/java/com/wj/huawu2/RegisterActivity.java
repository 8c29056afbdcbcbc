/*
 * Shows a sign-up form, or an edit form for the logged-in user's details, and sends it to the
 * server. Start extras pick the mode: "loginname" with "ismod" turns on edit mode, and "houseid"
 * means that after a successful sign-up the user is offered a reservation or a cooperation request
 * for that house. Company and store are chosen through AutoCompletionActivity, whose results set
 * the typed names and, when they match local version data, the numeric ids. Submitting validates
 * the form, may ask to confirm adding a new company or store, then sends a request whose reply
 * arrives as a message on mHandler, which updates login data and moves on or closes the screen.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RegisterActivity extends Activity {

	//Activity变量
	private String mHouseId = null;		//如果有此值表示注册后需要预约或申请合作
	/**
	 * Read only when houseid is present; true picks the reservation request and its confirm text,
	 * false picks the cooperation request.
	 */
	private boolean mIsToSell = true;
	private String mHouseName = null;
	private String mHouseClass = null;
	private String mHousePic = null;
	private String mHouseData = null;
	private String mLoginName = null;
	/**
	 * Set from the intent only when "loginname" is also given; in edit mode the form is prefilled
	 * from the current login info and the modify request is sent instead of registration.
	 */
	private boolean mIsMod = false;		//是否是修改模式
	
	private EditText mMobileEdit = null;
	private EditText mRealnameEdit = null;
	private EditText mPSWEdit = null;
	private EditText mRePSWEdit = null;
	private ImageView mRadio1Icon = null;
	private ImageView mRadio2Icon = null;
	private LinearLayout mCompanyAllGroup = null;
	private LinearLayout mStoreAllGroup = null;
	
	/**
	 * Kept in the range 1..2 by SetRadioSelect; it is sent as the "type" value and decides whether
	 * company and store names are required.
	 */
	private int mSelectRadio = 2;			//选择的注册项，1.独立注册，2.有公司
	
	private TextView mCompanyView = null;
	private TextView mStoreView = null;
	/**
	 * Names as last returned by the picker, possibly free text not found in any list; they are
	 * what is shown, validated and sent.
	 */
	private String mInputCompanyName = null;
	private String mInputStoreName = null;
	/**
	 * Zero means the chosen name has no known id; in mode 2 this triggers the confirm-to-add
	 * dialog and makes the handler take the ids the server returns.
	 */
	private int mSelectCompanyId = 0;
	private int mSelectStoreId = 0;
	private MainDataMan.VersionSubData mSelectStoreData = null;				//当前选择公司下的门店列表数据
	private String mMobileText = null;
	private String mPSWText = null;
	private String mRealName = null;
	/**
	 * Set only after a first-time sign-up opens RecommendActivity, so that onDestroy broadcasts
	 * ACTION_GOTO_RECOMMEND.
	 */
	private boolean mToSendAction = false;
	//参数定义
	
	private static final int ID_REQUEST_SELECT_COMPANY = 3;
	private static final int ID_REQUEST_SELECT_STORE = 4;
	
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		//初始化控件
		
		MainDataMan.TrackPage("Register",true);
		
		Intent intent = getIntent();
		mHouseId = intent.getStringExtra("houseid");
		if(mHouseId != null)
		{
			mIsToSell = intent.getBooleanExtra("tosell",true);
			mHouseName = intent.getStringExtra("housename");
			mHouseClass = intent.getStringExtra("houseclass");
			mHousePic = intent.getStringExtra("housepic");
			mHouseData = intent.getStringExtra("housedata");
		}
		
		mLoginName = intent.getStringExtra("loginname");
		if(mLoginName != null)
			mIsMod = intent.getBooleanExtra("ismod",false);
		
		RelativeLayout topLBtnGroup = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout group = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		// The right-hand header button is hidden; the left one acts as Back and just finishes.
		group.setVisibility(View.GONE);
		
		TextView textView = (TextView)findViewById(R.id.commonTopTitle);
		// In edit mode the title changes and the reused textView is then pointed at the submit
		// button label, which changes too.
		if(mIsMod)
		{
			textView.setText(R.string.register_edit);
			textView = (TextView)findViewById(R.id.registerTextregister);
			textView.setText(R.string.all_modify);
		}else{
			textView.setText(R.string.all_register);
		}
		textView = (TextView)findViewById(R.id.commonTopLBtnText);
		textView.setText(R.string.all_back);
		topLBtnGroup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();
			}});
		
		mMobileEdit = (EditText) findViewById(R.id.registerMobileEdit);
		mRealnameEdit = (EditText) findViewById(R.id.registerRealnameEdit);
		mPSWEdit = (EditText) findViewById(R.id.registerPSWEdit);
		mRePSWEdit = (EditText) findViewById(R.id.registerRePSWEdit);
		
		mCompanyView = (TextView)findViewById(R.id.registerCompanyName);
		RelativeLayout bottomGroupView = (RelativeLayout)findViewById(R.id.registerCompanyGroup);
		bottomGroupView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				// The company picker gets the company data type, and the current name as "default"
				// when one exists.
				intent.putExtra("dataType", MainDataMan.VERSIONDATA_TYPE_COMPANY);
				intent.putExtra("mustSelect", 0);
				intent.putExtra("title", getString(R.string.register_company));
				if(mInputCompanyName != null)
					intent.putExtra("default", mInputCompanyName);
				intent.setClass(RegisterActivity.this, AutoCompletionActivity.class);
				startActivityForResult(intent, ID_REQUEST_SELECT_COMPANY);
			}
		});
		
		mStoreView = (TextView)findViewById(R.id.registerStoreName);
		bottomGroupView = (RelativeLayout)findViewById(R.id.registerStoreGroup);
		bottomGroupView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.putExtra("mustSelect", 0);
				intent.putExtra("title", getString(R.string.register_store));
				// The store list is passed only when a company with a known id is chosen and its
				// store data was found; otherwise no name list is sent.
				if(mSelectCompanyId > 0 && mSelectStoreData!=null)
					intent.putExtra("namelist", mSelectStoreData.names);
				if(mInputStoreName != null)
					intent.putExtra("default", mInputStoreName);
				intent.setClass(RegisterActivity.this, AutoCompletionActivity.class);
				startActivityForResult(intent, ID_REQUEST_SELECT_STORE);
			}
		});
		
		mRadio1Icon = (ImageView)findViewById(R.id.registerRadio01Icon);
		mRadio2Icon = (ImageView)findViewById(R.id.registerRadio02Icon);
		mCompanyAllGroup = (LinearLayout)findViewById(R.id.registerCompanyAllGroup);
		mStoreAllGroup = (LinearLayout)findViewById(R.id.registerStoreAllGroup);
		
		bottomGroupView = (RelativeLayout)findViewById(R.id.registerRadio01Group);
		bottomGroupView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// The first radio row selects mode 2 (with company) and the second selects mode 1;
				// SetRadioSelect marks the icons to match.
				SetRadioSelect(2);
			}
		});
		bottomGroupView = (RelativeLayout)findViewById(R.id.registerRadio02Group);
		bottomGroupView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				SetRadioSelect(1);
			}
		});
		
		RelativeLayout registerView = (RelativeLayout)findViewById(R.id.registerBtnregister);
		registerView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// Texts are copied into fields because ToStartRegister may run later from the
				// confirm dialog, and the handler reuses them after the reply.
				mMobileText = mMobileEdit.getText().toString();
				mRealName = mRealnameEdit.getText().toString();
				mPSWText = mPSWEdit.getText().toString();
				String repswText = mRePSWEdit.getText().toString();
				// Checks run in order and only the first failure is shown: company and store names
				// (mode 2 only), then mobile, real name, a password of at least 6 characters, and
				// a matching confirmation.
				if(mSelectRadio == 2 && (mInputCompanyName==null || mInputCompanyName.length()<1))
					PopupMenuMan.ShowToastText(RegisterActivity.this, "请输入中介公司");
				else if(mSelectRadio == 2 && (mInputStoreName==null || mInputStoreName.length()<1))
					PopupMenuMan.ShowToastText(RegisterActivity.this, "请输入中介门店");
				else if(mMobileText.length() < 1)
					PopupMenuMan.ShowToastText(RegisterActivity.this, "请输入手机号码");
				else if(mRealName.length() < 1)
					PopupMenuMan.ShowToastText(RegisterActivity.this, "请输入真实姓名");
				else if(mPSWText.length() < 6)
					PopupMenuMan.ShowToastText(RegisterActivity.this, "输入密码无效");
				else if(!mPSWText.equals(repswText))
					PopupMenuMan.ShowToastText(RegisterActivity.this, "输入密码和确认密码不一致");
				else if(mSelectRadio!=1 && (mSelectCompanyId <=0 || mSelectStoreId<=0)){
					// In mode 2 a missing company id or store id means a new entry; the dialog
					// names the company when its id is missing, else the store, e.g. company id 12
					// with store id 0 asks about the store.
					String temp = null;
					if(mSelectCompanyId <=0)
						temp = "确定新增中介公司“"+mInputCompanyName+"“吗";
					else
						temp = "确定新增中介门店“"+mInputStoreName+"“吗";
					PopupMenuMan.showPopupDialogMenu(RegisterActivity.this,R.id.registerRoot,temp,new PopupMenuMan.ClickItemCallback(){
						@Override
						public void OnItemClick(int what, Object obj)
						{
							// Only dialog choice 0 confirms; any other choice leaves the form open
							// unchanged.
							if(what ==0 )
							{
								ToStartRegister();
							}
						}});
				}else
				{
					ToStartRegister();
				}
			}
		});
		
		// Outside edit mode this stays false, so a new sign-up starts in mode 2.
		boolean defRadio1 = false;
		if(mIsMod)
		{
			MainDataMan.LoginInfo linfo = MainDataMan.g_mainDataMan.m_loginInfo;
			mMobileEdit.setText(linfo.loginName);
			// The mobile number is the login name and cannot be edited in this mode.
			mMobileEdit.setEnabled(false);
			mRealnameEdit.setText(linfo.realName);
			// Both password fields get the stored password so the match check passes unless the
			// user edits one of them.
			mPSWEdit.setText(linfo.loginPSW);
			mRePSWEdit.setText(linfo.loginPSW);
			mSelectCompanyId = linfo.companyId;
			if(mSelectCompanyId > 0)
			{
				defRadio1 = false;
				mInputCompanyName = linfo.companyName;
				
				// This color value is used wherever a chosen name is shown; the other value goes
				// with the all_toselect placeholder.
				mCompanyView.setTextColor(-14737633);
				mCompanyView.setText(mInputCompanyName);
				
				mSelectStoreId = linfo.storeId;
				// Store data is looked up by the company's index in the local company data; if the
				// id is not found the store picker gets no list.
				int dataIndex = MainDataMan.g_mainDataMan.GetVersionDataIndexById(MainDataMan.VERSIONDATA_TYPE_COMPANY, mSelectCompanyId);
				if(dataIndex >= 0)
					mSelectStoreData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_COMPANY, dataIndex);
				if(mSelectStoreId > 0)
				{
					mInputStoreName = linfo.storeName;
					mStoreView.setTextColor(-14737633);
					mStoreView.setText(mInputStoreName);
				}
			}else{
				// A stored company id of 0 or less opens the edit form in mode 1.
				defRadio1 = true;
			}
		}
		if(defRadio1)
			SetRadioSelect(1);
		else
			SetRadioSelect(2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result for request code 0 closes this screen with RESULT_OK; there is no return, so
		// the checks below still run.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();	
		}
		if(resultCode == RESULT_OK)
		{
			if(requestCode == ID_REQUEST_SELECT_COMPANY)
			{
				// The picker's index is used only if it falls inside the id array; otherwise the
				// text is searched by name, so a typed name that matches an entry still gets its
				// id.
				MainDataMan.VersionDataItem vdata = MainDataMan.g_mainDataMan.GetVersionData(requestCode);
				int selectIndex = data.getIntExtra("index", -1);
				mInputCompanyName = data.getStringExtra("text");
				if(vdata != null && vdata.ids!=null && vdata.names!=null)
				{
					if((selectIndex<0 || selectIndex>=vdata.ids.length))	//如果序号找不到对应的id，尝试从文本中查找
					{
						if(mInputCompanyName.length() > 0)
							selectIndex = MainDataMan.g_mainDataMan.GetVersionDataIndexByName(requestCode, mInputCompanyName);
					}
					if(selectIndex>=0 && selectIndex<vdata.ids.length)
					{
						// The store choice is reset only when the company id actually changes, so
						// picking the same company again keeps the chosen store.
						if(mSelectCompanyId != vdata.ids[selectIndex])
						{
							mSelectCompanyId = vdata.ids[selectIndex];
							mSelectStoreData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_COMPANY, selectIndex);
							mSelectStoreId = 0;
							mInputStoreName = null;
							mStoreView.setTextColor(-8421505);
							mStoreView.setText(R.string.all_toselect);
						}
					}
					else
					{
						// No match: the company counts as new, and store id, name and list are
						// cleared because they belonged to the earlier company.
						mSelectCompanyId = 0;
						mSelectStoreData = null;
						mSelectStoreId = 0;
						mInputStoreName = null;
						mStoreView.setTextColor(-8421505);
						mStoreView.setText(R.string.all_toselect);
					}
				}
				// Empty text puts the placeholder back.
				if(mInputCompanyName.length() > 0)
				{
					mCompanyView.setTextColor(-14737633);
					mCompanyView.setText(mInputCompanyName);
				}else{
					mCompanyView.setTextColor(-8421505);
					mCompanyView.setText(R.string.all_toselect);
				}
			}else if(requestCode == ID_REQUEST_SELECT_STORE)
			{
				int selectIndex = data.getIntExtra("index", -1);
				mInputStoreName = data.getStringExtra("text");
				// Store ids are a list of strings parsed with ParseInt defaulting to 0, so an
				// unparsable id leaves the store as new.
				if(mSelectStoreData != null && mSelectStoreData.ids!=null && mSelectStoreData.names!=null)
				{
					if((selectIndex<0 || selectIndex>=mSelectStoreData.ids.size()))	//如果序号找不到对应的id，尝试从文本中查找
					{
						if(mInputStoreName.length() > 0)
						{
							// Exact name match; the first hit wins when names repeat.
							for(int i=0;i<mSelectStoreData.names.size();++i)
							{
								if(mInputStoreName.equals(mSelectStoreData.names.get(i)))
								{
									selectIndex = i;
									break;
								}
							}
						}
					}
					if(selectIndex>=0 && selectIndex<mSelectStoreData.ids.size())
					{
						int selectId = MainDataMan.ParseInt(mSelectStoreData.ids.get(selectIndex),0);
						if(mSelectStoreId != selectId)
						{
							mSelectStoreId = selectId;
							
						}
					}else{
						// A store not found in the current company's list gets id 0, which makes
						// submit ask to add it.
						mSelectStoreId = 0;
					}
				}
				if(mInputStoreName.length() > 0)
				{
					mStoreView.setTextColor(-14737633);
					mStoreView.setText(mInputStoreName);
				}else{
					mStoreView.setTextColor(-8421505);
					mStoreView.setText(R.string.all_toselect);
				}
			}
		}
	}
	
	protected void onDestroy()
	{
		MainDataMan.TrackPage("Register",false);
		// Broadcast only after a first sign-up went to RecommendActivity.
		if(mToSendAction)
		{
			Intent intent = new Intent();  
			intent.setAction(MainDataMan.ACTION_GOTO_RECOMMEND);  
		    sendBroadcast(intent);
		}
		super.onDestroy();
	}
	
	//-----------------------------------------------------------------
	//函数定义
	//设置注册单选
	private void SetRadioSelect(int radioIndex)
	{
		// Clamps out-of-range values, e.g. 0 becomes 1 and 5 becomes 2.
		if(radioIndex < 1)radioIndex = 1;
		else if(radioIndex > 2)radioIndex = 2;
		
		mSelectRadio = radioIndex;
		if(mSelectRadio==1)
		{
			mRadio1Icon.setSelected(false);
			mRadio2Icon.setSelected(true);
			
			// Mode 1 hides both company and store groups but leaves their names and ids set.
			mCompanyAllGroup.setVisibility(View.GONE);
			mStoreAllGroup.setVisibility(View.GONE);
		}else
		{
			mRadio1Icon.setSelected(true);
			mRadio2Icon.setSelected(false);
			
			mCompanyAllGroup.setVisibility(View.VISIBLE);
			mStoreAllGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every request in this class reports back here, and the post-sign-up confirm dialog schedules
	 * message 1 here.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			// Codes 100, 101 and 102 carry replies for sign-up or edit, reservation and
			// cooperation; code 1 is the delayed start posted after the confirm dialog.
			if( (message.what == 100 || message.what == 101 || message.what == 102))	//100注册请求完成
			{
				// The progress popup is closed for every reply, success or not.
				PopupMenuMan.closePopupProgMenu();	
				int result = 0;
				// On RET_OK, obj is a ParsedData whose result of 1 means success.
				if(message.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData parData = (MainDataMan.ParsedData)message.obj;
					result =  parData.result;
					if(message.what == 100)
					{
						if(result==1 && parData.obj!=null)
						{
							MainDataMan.ParsedLogin parObj = (MainDataMan.ParsedLogin)parData.obj;
							// The login id defaults to the existing adminid and is replaced by the
							// server id when one is returned.
							String loginid = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
							if(parObj.id != null)
							{
								loginid = parObj.id;
							}
							int loginCompanyId = 0;
							int loginStoreId = 0;
							if(mSelectRadio == 2)
							{
								loginCompanyId = mSelectCompanyId;
								loginStoreId = mSelectStoreId;
								String companyName = mInputCompanyName;
								String storeName = mInputStoreName;
								// When either id was unknown, the server's CompanyID and
								// WhereStoresID are used and added to local version data with the
								// typed names.
								if(mSelectCompanyId<=0 || mSelectStoreId<=0) //说明是通过服务器返回判断
								{
									loginCompanyId = parObj.CompanyID;
									loginStoreId = parObj.WhereStoresID;
									//说明是自己添加的，把添加内容记录到本地
									MainDataMan.g_mainDataMan.AddToVersionData(MainDataMan.VERSIONDATA_TYPE_COMPANY, loginCompanyId, companyName, loginStoreId+"", storeName);
								}
							}
							//登陆或更新登录信息
							boolean isLogined = MainDataMan.g_mainDataMan.m_loginInfo.isLogin;
							// isLogined keeps the state from before this reply; a user not yet
							// logged in is logged in here, while a logged-in user's details are
							// updated only in edit mode.
							if(!MainDataMan.g_mainDataMan.m_loginInfo.isLogin)
								MainDataMan.g_mainDataMan.SetUserLogin(RegisterActivity.this, "1",mMobileText,mPSWText, loginid, mRealName, loginCompanyId, loginStoreId, mInputCompanyName, mInputStoreName, parObj.grade_type);
							else if(mIsMod)
							{
								MainDataMan.g_mainDataMan.UpdateLoginInfo( mMobileText,mPSWText,loginid,mRealName,loginCompanyId,loginStoreId, mInputCompanyName, mInputStoreName);
							}
							// Without a house, an already logged-in user sees the server message
							// and the screen closes; a new user goes to RecommendActivity.
							if(mHouseId == null)
							{
								if(isLogined)
								{
									//已经登陆的账号就不要跳转到推荐页了，直接关闭当前界面
									PopupMenuMan.ShowToastText(RegisterActivity.this,parData.msg);
									finish();
								}else
								{
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this, RecommendActivity.class);
									startActivity(intent);
									//销毁时发送goto_recommend广播
									mToSendAction = true;
									finish();	
								}
							}else{
								String tip_text;
								if(mIsToSell)
									tip_text = getString(R.string.house_reservesure);
								else
									tip_text = getString(R.string.house_cooperation);
								// The user must confirm the reservation or cooperation; choice 0
								// schedules message 1 on this handler after a delay of 500, any
								// other choice closes with RESULT_OK.
								PopupMenuMan.showPopupDialogMenu(RegisterActivity.this,R.id.registerRoot,tip_text,new PopupMenuMan.ClickItemCallback(){
									public void OnItemClick(int what,Object obj)
									{
										if(what ==0 )
										{
											NetworkMan.WaitToStartTask(mHandler,1,500);
										}else
										{
											setResult(Activity.RESULT_OK);
											finish();
										}
									}});
							}
						}else
						{
							// A failed sign-up keeps the screen open so the form can be corrected.
							NetworkMan.RetDefaultNotice(RegisterActivity.this,message.arg1,result,parData.msg);	
						}
					}else if(message.what == 101)
					{
						if(result==1 && parData.obj!=null)
						{
							MainDataMan.ParsedReservation parObj = (MainDataMan.ParsedReservation)parData.obj;
							
							//预约成功
							Intent intent = new Intent();
							intent.putExtra("showlevel", 1);
							intent.putExtra("username", parObj.user_realname);
							intent.putExtra("usermobile", parObj.user_mobile);
							
							intent.putExtra("housename", mHouseName);
							intent.putExtra("houseclass", mHouseClass);
							intent.putExtra("housepic", mHousePic);
							intent.putExtra("housedata", mHouseData);
							intent.putExtra("houseid", mHouseId);
							
							intent.setClass(RegisterActivity.this, ReserveSuccessActivity.class);
							startActivity(intent);
							// The reservation reply closes this screen with RESULT_OK on both
							// success and failure, so the caller treats either as done.
							setResult(Activity.RESULT_OK);
							finish();
						}else
						{
							NetworkMan.RetDefaultNotice(RegisterActivity.this,message.arg1,result,parData.msg);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}else if(message.what == 102)
					{
						if(result==1)
						{
							PopupMenuMan.ShowToastText(RegisterActivity.this, getString(R.string.house_cooperationok));
							//要求合作成功
							MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData = null;
							setResult(Activity.RESULT_OK);
							finish();
						}else{
							
							NetworkMan.RetDefaultNotice(RegisterActivity.this,message.arg1,result,parData.msg);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				}else 
				{
					//网络连接有问题
					NetworkMan.RetDefaultNotice(RegisterActivity.this,message.arg1,result,null);
				}
			}
			else if(message.what == 1 )
			{
				// 等待提示框消失之后发送预约或合作请求
				PopupMenuMan.showPopupProgMenu(RegisterActivity.this,R.id.registerRoot,getString(R.string.connect_loading));
				if(mIsToSell)
					InterfaceAddReservation(mHouseId);
				else
					InterfaceApplyCooperation(mHouseId);
			}
			super.handleMessage(message);
		}
	};
	
	private void ToStartRegister( )
	{
		// The progress popup stays until mHandler handles the reply as message 100.
		PopupMenuMan.showPopupProgMenu(this, R.id.registerRoot, getString(R.string.connect_uploading));
		if(mIsMod)
			InterfaceModifyRegister(mMobileText, mPSWText, mInputCompanyName, mInputStoreName, mSelectCompanyId+"", mSelectStoreId+"", mRealName);
		else
			InterfaceRegister(mMobileText, mPSWText, mInputCompanyName, mInputStoreName, mSelectCompanyId+"", mSelectStoreId+"", mRealName);
	}
	
	//启动注册
	private void InterfaceRegister(String m,String p,String company,String store,String companyid,String storeid,String RealName)
	{
		// Names and values are parallel arrays matched by index; all 11 image flags stay 0.
		String temp_params[] = {"m","p","company","store","companyid","storeid","RealName","type","ty_mobile","mobile_mark","souce"};
		int temp_isImages[] = new int[11];
		String temp_values[] = new String[11];
		if(mSelectRadio == 1)
		{
			// Only in mode 1 are null names replaced by empty strings; in mode 2 validation
			// already requires both names.
			if(company == null)
				company = "";
			if(store == null)
				store = "";
		}
		temp_values[0] = m;
		temp_values[1] = p;
		temp_values[2] = company;
		temp_values[3] = store;
		temp_values[4] = companyid;
		temp_values[5] = storeid;
		temp_values[6] = RealName;
		// "type" sends the mode number, 1 or 2.
		temp_values[7] = mSelectRadio+"";
		// ty_mobile falls back to an empty string when no "loginname" extra was given.
		if(mLoginName != null)
			temp_values[8] = mLoginName;
		else
			temp_values[8] = "";
		// mobile_mark carries the device's Android ID.
		temp_values[9] = MainDataMan.GetMyAndroidID(getContentResolver());
		temp_values[10] = "2";
		// Reply code 100 is shared with the modify request, so the handler treats both replies the
		// same way.
		new NetworkMan(mHandler,100,0).StartConnect("registration",temp_params,temp_values,temp_isImages,0);
	}
	//添加预约
	private void InterfaceAddReservation(String houseid)
	{
		String temp_params[] = {"adminid","houseid","m"};
		String temp_values[] = new String[3];
		// Values come from the current login info rather than the form.
		temp_values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		temp_values[1] = houseid;
		temp_values[2] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		new NetworkMan(mHandler,101,0).StartConnect("addreservation",temp_params,temp_values,null,0);
	}
	//申请合作
	private void InterfaceApplyCooperation(String houseid)
	{
		String temp_params[] = {"adminid","houseid","m"};
		String temp_values[] = new String[3];
		temp_values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		temp_values[1] = houseid;
		temp_values[2] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		// The reply arrives as message 102.
		new NetworkMan(mHandler,102,0).StartConnect("applycooperation",temp_params,temp_values,null,0);
	}
	
	//启动修改信息
	private void InterfaceModifyRegister(String m,String p,String company,String store,String companyid,String storeid,String RealName)
	{
		// The same fields as sign-up minus ty_mobile, mobile_mark and souce, still matched by
		// index.
		String temp_params[] = {"m","p","company","store","companyid","storeid","RealName","type"};
		int temp_isImages[] = new int[8];
		String temp_values[] = new String[8];
		if(mSelectRadio == 1)
		{
			if(company == null)
				company = "";
			if(store == null)
				store = "";
		}
		temp_values[0] = m;
		temp_values[1] = p;
		temp_values[2] = company;
		temp_values[3] = store;
		temp_values[4] = companyid;
		temp_values[5] = storeid;
		temp_values[6] = RealName;
		temp_values[7] = mSelectRadio+"";
		// The reply arrives as message 100, like a sign-up reply.
		new NetworkMan(mHandler,100,0).StartConnect("modifyregister",temp_params,temp_values,temp_isImages,0);
	}
}
