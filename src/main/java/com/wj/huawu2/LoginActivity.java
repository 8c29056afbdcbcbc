/*
 * Logs a user in by mobile number, password and a two-way account type. After login it either
 * opens the recommend screen or completes a house action passed in by the caller. When the
 * starting intent carries a houseid, the house details are kept, forwarded to registration, and
 * used after login: a confirm dialog leads to a reservation request when tosell is true or a
 * cooperation request when it is false. Network replies arrive on mHandler as what 100 for login,
 * 101 for reservation and 102 for cooperation, while what 1 starts the pending house request. A
 * broadcast of ACTION_GOTO_RECOMMEND closes this screen, which also sends that broadcast itself on
 * destroy after a plain login.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
	/**
	 * The house fields are read only when the intent carries houseid; a null mHouseId means a
	 * plain login with no house action.
	 */
	private String mHouseId = null;
	private boolean	mIsToSell = true;
	private String mHouseName = null;
	private String mHouseClass = null;
	private String mHousePic = null;
	private String mHouseData = null;
	
	private EditText 		mMobileEdit = null;
	private EditText 		mPSWEdit = null;
	private String 		mMobileText = null;
	private String 		mPSWText = null;
	private ImageView 		mRadio1Icon = null;
	private ImageView 		mRadio2Icon = null;
	
	/**
	 * Chosen account type, kept to 1 or 2 by SetRadioSelect and sent as the type parameter of the
	 * login request.
	 */
	private int mSelectRadio = 1;
	/**
	 * Set only after a plain login succeeds; onDestroy then broadcasts ACTION_GOTO_RECOMMEND.
	 */
	private boolean mToSendAction = false;
	
	/**
	 * Closes this screen whenever ACTION_GOTO_RECOMMEND is broadcast while the receiver is
	 * registered.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		MainDataMan.TrackPage("Login", true);

		Intent intent = getIntent();
		mHouseId = intent.getStringExtra("houseid");
		if (mHouseId != null) {
			// A missing tosell extra defaults to true, which selects the reservation path.
			mIsToSell = intent.getBooleanExtra("tosell", true);
			mHouseName = intent.getStringExtra("housename");
			mHouseClass = intent.getStringExtra("houseclass");
			mHousePic = intent.getStringExtra("housepic");
			mHouseData = intent.getStringExtra("housedata");
		}
		
		RelativeLayout lBtnLayout = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout rBtnLayout = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);

		rBtnLayout.setVisibility(android.view.View.GONE);
		
		TextView titleView = (TextView)findViewById(R.id.commonTopTitle);
		titleView.setText(R.string.all_login);
		
		TextView lBtnView = (TextView)findViewById(R.id.commonTopLBtnText);
        lBtnView.setText(R.string.all_back);
        
        lBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
        
        mMobileEdit = (EditText)findViewById(R.id.loginMobileEdit);
        mPSWEdit = (EditText)findViewById(R.id.loginPSWEdit);
        
        // Prefills the mobile field with the stored login name when one exists.
        if (MainDataMan.g_mainDataMan.m_loginInfo.loginName != null) {
        	mMobileEdit.setText(MainDataMan.g_mainDataMan.m_loginInfo.loginName);
        }
        
        
        mRadio1Icon = (ImageView)findViewById(R.id.loginRadio01Icon);
        mRadio2Icon = (ImageView)findViewById(R.id.loginRadio02Icon);
        
        RelativeLayout radio1Button = (RelativeLayout)findViewById(R.id.loginRadio01Group);
        radio1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetRadioSelect(1);
			}
		});
        RelativeLayout radio2Button = (RelativeLayout)findViewById(R.id.loginRadio02Group);
        radio2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetRadioSelect(2);
			}
		});
        
        RelativeLayout loginView = (RelativeLayout)findViewById(R.id.loginBtnLogin);
        loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMobileText = mMobileEdit.getText().toString();
				mPSWText = mPSWEdit.getText().toString();

				// An empty field stops here with a toast, before any progress popup is shown.
				if (mMobileText.length() < 1) {
					PopupMenuMan.ShowToastText(LoginActivity.this, "请输入手机号码");
					return;
				}

				if (mPSWText.length() < 1) {
					PopupMenuMan.ShowToastText(LoginActivity.this, "请输入密码");
					return;
				}
				
				// The progress popup stays up until mHandler receives the login reply and closes
				// it.
				PopupMenuMan.showPopupProgMenu(LoginActivity.this, R.id.loginRoot, getString(R.string.connect_loginning));
				
				
		        InterfaceLogin(mMobileText, mPSWText, ""+mSelectRadio);
			}
		});
        RelativeLayout registerView = (RelativeLayout)findViewById(R.id.loginBtnRegister);
        registerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (mHouseId != null) {
					intent.putExtra("houseid", mHouseId);
					intent.putExtra("tosell", mIsToSell);
					intent.putExtra("housename", mHouseName);
					intent.putExtra("houseclass", mHouseClass);
					intent.putExtra("housepic", mHousePic);
					intent.putExtra("housedata", mHouseData);
				}
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// Request code 0 lets onActivityResult close this screen too when registration
				// ends with RESULT_OK.
				LoginActivity.this.startActivityForResult(intent,0);
			}
		});
        
        
        // Sets the initial selection so both radio icons match mSelectRadio before any tap.
        SetRadioSelect(1);

		IntentFilter it = new IntentFilter();
		it.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
		registerReceiver(broadcastReceiver, it);
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("Login", false);
		
		// Unregistering before the broadcast below keeps this activity from receiving its own
		// ACTION_GOTO_RECOMMEND.
		unregisterReceiver(broadcastReceiver);
		
		if (mToSendAction) {
			Intent intent = new Intent();
			intent.setAction(MainDataMan.ACTION_GOTO_RECOMMEND);
			sendBroadcast(intent);
		}
		
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
            	finish();
            }
        }
	}
	/**
	 * Sends the login request with the account type as a string such as "1" and the value from
	 * GetMyAndroidID as mobile_mark; the reply comes back to mHandler as what 100.
	 */
	private void InterfaceLogin(String m, String psw, String type) {
        
        String PARKEYS[] = new String[]{"m", "p", "mobile_mark","type","souce"};
        int PARIMAGEINDEX[] = new int[5];
        String PARVALUES[] = new String[]{m, psw, MainDataMan.GetMyAndroidID(this.getContentResolver()),type,"2"};
        
        NetworkMan nw = new NetworkMan(mHandler, 100, 0);
        nw.StartConnect("login", PARKEYS, PARVALUES, PARIMAGEINDEX, 0);
	}
	/**
	 * Reads adminid and loginName from the shared login info; this is reached only through what 1,
	 * after the login reply succeeded, and its reply arrives as what 101.
	 */
	private void InterfaceAddReservation(String houseid) {
        
        String PARKEYS[] = new String[]{"adminid", "houseid", "m"};
        String PARVALUES[] = new String[]{MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid
        		, MainDataMan.g_mainDataMan.m_loginInfo.loginName};
        
        NetworkMan nw = new NetworkMan(mHandler, 101, 0);
        nw.StartConnect("addreservation", PARKEYS, PARVALUES, null, 0);
	}
	/**
	 * Sends the same parameters as the reservation request to applycooperation; the reply arrives
	 * as what 102.
	 */
	private void InterfaceApplyCooperation(String houseid) {
        
        String PARKEYS[] = new String[]{"adminid", "houseid", "m"};
        String PARVALUES[] = new String[]{MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid
        		, MainDataMan.g_mainDataMan.m_loginInfo.loginName};
        
        NetworkMan nw = new NetworkMan(mHandler, 102, 0);
        nw.StartConnect("applycooperation", PARKEYS, PARVALUES, null, 0);
	}
	/**
	 * Clamps out-of-range values, so 0 becomes 1 and 3 becomes 2, then marks exactly one icon as
	 * selected.
	 */
	private void SetRadioSelect(int no) {
		if (no < 1)
			no = 1;
		else if (no > 2)
			no = 2;
		
		mSelectRadio = no;
		if (mSelectRadio == 1) {
			mRadio1Icon.setSelected(true);
			mRadio2Icon.setSelected(false);
		}else {
			mRadio1Icon.setSelected(false);
			mRadio2Icon.setSelected(true);
		}
	}
	
	final Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) {
	      // All three network replies close the progress popup first; arg1 carries the transport
	      // status, and retData.result equal to 1 marks success from the server.
	      if (msg.what == 100 || msg.what == 101 || msg.what == 102) {
	    	  PopupMenuMan.closePopupProgMenu();
	    	  
	    	  if (msg.arg1 == HttpDownloader.RET_OK) {
	    		  int ret = 0;
	    		  
	    		  MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
	    		  ret = retData.result;
	    		  if (msg.what == 100) {//login
	    			  if (ret == 1 && retData.obj != null) {
	    				  MainDataMan.ParsedLogin retInfo = (MainDataMan.ParsedLogin)retData.obj;
	        			  String company_name = retInfo.Company_name;
	        			  String store_name = retInfo.Store_name;
	        			  
	        			  // Fills in missing names from local version data: the index of CompanyID
	        			  // in the company list gives the company name and the sub data in which
	        			  // WhereStoresID is looked up as a string. An index below 0 leaves both
	        			  // names as the server sent them.
	        			  int index = MainDataMan.g_mainDataMan.GetVersionDataIndexById(MainDataMan.VERSIONDATA_TYPE_COMPANY, retInfo.CompanyID);
						  if (index >= 0) {
							  if (company_name == null) {
								  MainDataMan.VersionDataItem verItem = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_COMPANY);
								  if (verItem != null)
									  company_name = verItem.names[index];
							  }

							  if (store_name == null) {
								  MainDataMan.VersionSubData verItem = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_COMPANY, index);
								  store_name = MainDataMan.g_mainDataMan.GetVersionSubDataNameById(verItem, ""+retInfo.WhereStoresID);
							  }
							  
						  }
	        			  
						  MainDataMan.g_mainDataMan.SetUserLogin(LoginActivity.this, ""+mSelectRadio, mMobileText, mPSWText
								  , retInfo.id, retInfo.RealName, retInfo.CompanyID, retInfo.WhereStoresID
								  , company_name, store_name, retInfo.grade_type);
						  
						  // A plain login opens the recommend screen and sets mToSendAction, so
						  // onDestroy broadcasts ACTION_GOTO_RECOMMEND.
						  if (mHouseId == null) {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, RecommendActivity.class);
				        		startActivity(intent);
				        		mToSendAction = true;
				        		finish();
				          }else {
				        	  String titleString = null;
				        	  if (mIsToSell)
				        		  titleString = LoginActivity.this.getString(R.string.house_reservesure);
				        	  else 
				        		  titleString = LoginActivity.this.getString(R.string.house_cooperation);
				        	  PopupMenuMan.showPopupDialogMenu(LoginActivity.this, R.id.loginRoot,
				      				titleString, new PopupMenuMan.ClickItemCallback() {
										@Override
										public void OnItemClick(int what, Object object) {
											// Choice 0 confirms, and the request then starts
											// through what 1 on this handler; any other choice
											// closes the screen without sending it.
											if (what == 0)
												NetworkMan.WaitToStartTask(mHandler, 1, 500);
											else 
												finish();
										}
									});
				          }
	                }else
	                {
	                	NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, ret, retData.msg);
	                }  
	    		  }else if (msg.what == 101) {//add reservation
	    			  // On success, the returned user name and mobile go with the house details to
	    			  // the success screen; a failure shows the notice and also closes this
	    			  // screen.
	    			  if (ret == 1 && retData.obj != null) {
	    				  MainDataMan.ParsedReservation retInfo = (MainDataMan.ParsedReservation)retData.obj;
	    				  Intent it = new Intent();
	    				  
						  it.putExtra("showlevel", 1);
						  it.putExtra("username", retInfo.user_realname);
						  it.putExtra("usermobile", retInfo.user_mobile);
						  it.putExtra("housename", mHouseName);
						  it.putExtra("houseclass", mHouseClass);
						  it.putExtra("housepic", mHousePic);
						  it.putExtra("housedata", mHouseData);
						  it.putExtra("houseid", mHouseId);
						  it.setClass(LoginActivity.this, ReserveSuccessActivity.class);
						  startActivity(it);
						  finish();
	    			  }else {
	    				  NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, ret, retData.msg);
	    				  finish();
	    			  }
	    		  }else if (msg.what == 102) {//apply cooperation
	    			if (ret == 1) {
	    		  	  PopupMenuMan.ShowToastText(LoginActivity.this, getString(R.string.house_cooperationok));
	    		  	  // Drops the cached cooperation list data after the new cooperation request
	    		  	  // succeeded.
	    		  	  MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData = null;
	    		  	  finish();
	    			  }else {
	    				  NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, ret, retData.msg);
	    				  finish();
	    			  }
	    		  }
	    	  }else {
	    		  // On transport failure the notice gets result 0 and no message.
	    		  NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, 0, null);
	          }
	      }else if (msg.what == 1) {
	    	  // dialog confirmed: send the pending reservation or cooperation request
	    	  PopupMenuMan.showPopupProgMenu(LoginActivity.this, R.id.loginRoot, getString(R.string.connect_loading));
	    	  // Uses the house id from the starting intent; tosell decides between the reservation
	    	  // and the cooperation request.
	    	  if (mIsToSell)
	    		  InterfaceAddReservation(mHouseId);
	    	  else
	    		  InterfaceApplyCooperation(mHouseId);
	      }
	      
	      super.handleMessage(msg);
	    }
	  };
}
