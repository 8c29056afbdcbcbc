/*
 * Lets the logged-in agent edit their real name, mobile number and password, prefilled from
 * MainDataMan.g_mainDataMan.m_loginInfo, with company and store shown as text. The submit button
 * validates the fields, shows an uploading popup and sends "edit_store_user"; the reply returns to
 * mHandler as message 100. On success the new values are written into the stored login info and
 * the screen closes.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Register2Activity extends Activity {
	private EditText mRealnameEdit = null;
	private EditText mMobileEdit = null;
	private EditText mPSWEdit = null;
	private EditText mRePSWEdit = null;
	
	/**
	 * Set by the submit click and read later by the handler, so the stored login info matches
	 * exactly what was sent.
	 */
	private String mRealName = null;
	private String mMobileText = null;
	private String mPSWText = null;
	
	//网络请求回掉接口
	final Handler mHandler = new Handler(){
	      @Override
	      public void handleMessage(Message msg){
	    	  // Only tag 100 is handled; every message still passes to the base handler.
	    	  if( msg.what == 100 ){
	    		  PopupMenuMan.closePopupProgMenu();//关闭所有弹出消息提示
	    		  int result = 0;
    			  if( msg.arg1 == HttpDownloader.RET_OK ){
					  MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					  result = retData.result;
					
					  if( msg.what == 100 ){//修改资料返回
						  // The server notice is shown for every parsed reply, success or not.
						  NetworkMan.RetDefaultNotice( Register2Activity.this,msg.arg1,result,retData.msg );
			    		  // Result 1 means the edit succeeded; note that UpdateStoreLoginInfo
			    		  // takes mobile, password, then name.
			    		  if( result == 1 ){
		    			
			    			  //保持用户名和密码
			    			  MainDataMan.g_mainDataMan.UpdateStoreLoginInfo(mMobileText,mPSWText,mRealName);
			    			  Register2Activity.this.finish();
			    		  }
					  }
	    		  }else{
	    			  NetworkMan.RetDefaultNotice(Register2Activity.this, msg.arg1, result, null);
	    		  }
	    	  }
	    	  super.handleMessage(msg);
	      }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		
		RelativeLayout btnGroup = null;
		
		btnGroup = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
		
		RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		// This screen has no right-hand top action.
		topRBtnGroupView.setVisibility( View.GONE );
		
		TextView title = (TextView)findViewById(R.id.commonTopTitle);
		title.setText( R.string.register2_edit );
		
		TextView lText = (TextView)findViewById(R.id.commonTopLBtnText);
	    lText.setText( R.string.all_back );
		
	    btnGroup.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register2Activity.this.finish();
			}     	
	    });
	    
	    mRealnameEdit = (EditText)findViewById(R.id.register2RealnameEdit);
	    mMobileEdit = (EditText)findViewById(R.id.register2MobileEdit);
	    mPSWEdit = (EditText)findViewById(R.id.register2PSWEdit);//登陆密码
	    mRePSWEdit = (EditText)findViewById(R.id.register2RePSWEdit);
	    
	    TextView companyEdit = (TextView)findViewById(R.id.register2CompanyEdit);
	    TextView storeEdit = (TextView)findViewById(R.id.register2StoreEdit);

	    MainDataMan.LoginInfo loginInfo = MainDataMan.g_mainDataMan.m_loginInfo;
	    mRealnameEdit.setText( loginInfo.realName );
	    mMobileEdit.setText( loginInfo.loginName );
	    // The current password fills both fields, so submitting without touching them passes the
	    // match check.
	    mPSWEdit.setText( loginInfo.loginPSW );
	    mRePSWEdit.setText( loginInfo.loginPSW );
	    
	    companyEdit.setText( loginInfo.companyName );
	    storeEdit.setText( loginInfo.storeName );
	    
	    RelativeLayout registerView = (RelativeLayout) findViewById(R.id.register2Btnregister);
	    registerView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mMobileText = mMobileEdit.getText().toString();
				mRealName = mRealnameEdit.getText().toString();
				mPSWText = mPSWEdit.getText().toString();
				String rePSW = mRePSWEdit.getText().toString();
				
				// Checks run in order and the first failure shows a toast and stops; a password
				// needs at least 6 characters, so "12345" is rejected before the match is
				// compared.
				if( mMobileText.length() < 1 ){
					PopupMenuMan.ShowToastText(Register2Activity.this, "请输入手机号码");
				}else if( mRealName.length() < 1 ){
					PopupMenuMan.ShowToastText(Register2Activity.this, "请输入真实姓名");
				}else if( mPSWText.length() < 6 ){
					PopupMenuMan.ShowToastText(Register2Activity.this, "输入密码无效");
				}else if( !mPSWText.equals(rePSW) ){
					PopupMenuMan.ShowToastText(Register2Activity.this, "输入密码和确认密码不一致");
				}else{//提交修改
					ToStartRegister();
				}
			}
	    });
	}
	
	private void ToStartRegister(){
		//显示正在上传等待界面
		PopupMenuMan.showPopupProgMenu(Register2Activity.this,R.id.register2Root,
								getString(R.string.connect_uploading));
		InterfaceEditStoreUser( mRealName,mMobileText,mPSWText );//修改资料
	}
	
    //修改经纪人基本信息接口
    private void InterfaceEditStoreUser( String realName,String account,String psw ){
    	// Names pair with values by index: store_user carries the real name and m the mobile
    	// number; the types array is left at its default zeros.
    	String[] param_names = {"adminid","store_user","m","store_pwd"};
	    int[] param_valueTypes = new int[4];
	    String[] param_values = new String[4];
	    
	    //填充参数数据
	    param_values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
	    param_values[1] = realName;
	    param_values[2] = account;
	    param_values[3] = psw;
	    
	    //启动网络访问
	    NetworkMan netMan = new NetworkMan(mHandler,100,0);
		netMan.StartConnect( "edit_store_user",param_names,param_values,param_valueTypes,0 );
	}
}
