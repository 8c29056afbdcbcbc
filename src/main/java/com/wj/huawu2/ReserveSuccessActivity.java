/*
 * Shows the confirmation page after a customer viewing is booked. It reads customer and property
 * details from the launching intent, fills the summary views, and wires buttons to call the
 * customer, email the property materials, or move on to the recommend page. On first creation it
 * schedules message 1 to m_handler, which composes the booking notice and texts it to the
 * customer's number. The email request's reply also returns through m_handler, under what 100.
 * m_toSendAction is set only by the recommend button, and it makes onDestroy broadcast
 * ACTION_GOTO_RECOMMEND.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReserveSuccessActivity extends Activity {

	/**
	 * Read from the "showlevel" extra. 0 hides the recommend button, and any other value shows it
	 * and attaches its click handler.
	 */
	private int m_isShowLevel = 0;									// 向上分销按钮是否显示
	private String m_userName = null;								// 客户姓名
	private String m_userMobile = null;								// 客户电话
	private String m_houseName = null;								// 楼盘名称
	private String m_houseClass = null;								// 楼盘分类
	private String m_housePic = null;								// 楼盘图片
	/**
	 * A value of length 0 or 1 counts as no downloadable material, so the email dialog is only
	 * offered when this is longer than one character.
	 */
	private String m_houseData = null;								// 楼盘资料
	private String m_houseId = null;								// 楼盘ID
	
	private ImageView m_infoPicView = null;							// 楼盘简介_图片
	private TextView m_infoNameView = null;							// 楼盘简介_名称
	private TextView m_infoClassView = null;						// 楼盘简介_分类
	private TextView m_infoText1View = null;						// 楼盘简介_信息1
	private TextView m_infoText2View = null;						// 楼盘简介_信息2
	private TextView m_infoText3View = null;						// 楼盘简介_信息3
	
	/**
	 * Set just before finish() by the recommend button, so onDestroy knows to broadcast. The back
	 * button leaves it false.
	 */
	private boolean m_toSendAction = false;							// 在退出界面的时候发送广播

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservesuccess);
		
		MainDataMan.TrackPage("ReserveSuccess", true);
		
		// 取参数
		final Intent intent = this.getIntent();
		m_isShowLevel = intent.getIntExtra("showlevel", 0);
		m_userName = intent.getStringExtra("username");
		m_userMobile = intent.getStringExtra("usermobile");
		m_houseName = intent.getStringExtra("housename");
		m_houseClass = intent.getStringExtra("houseclass");
		m_housePic = intent.getStringExtra("housepic");
		m_houseData = intent.getStringExtra("housedata");
		m_houseId = intent.getStringExtra("houseid");

		// 公共部分
		final RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
		final RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
		final TextView topTitleView = (TextView)findViewById(R.id.commonTopTitle);
		final TextView topLBtnTextView = (TextView)findViewById(R.id.commonTopLBtnText);
		
		topRBtnGroupView.setVisibility(View.GONE); 
		topTitleView.setText(R.string.house_reservesuccess);
		topLBtnTextView.setText(R.string.all_back);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back reports RESULT_OK to the caller even though nothing was chosen here.
				ReserveSuccessActivity.this.setResult(Activity.RESULT_OK);
				ReserveSuccessActivity.this.finish();
			}
		});

		// 楼盘简介
		m_infoPicView = (ImageView)findViewById(R.id.reserveSuccessInfoPicture);
		m_infoNameView = (TextView)findViewById(R.id.reserveSuccessInfoName);
		m_infoClassView = (TextView)findViewById(R.id.reserveSuccessInfoClass);
		m_infoText1View = (TextView)findViewById(R.id.reserveSuccessInfoText1);
		m_infoText2View = (TextView)findViewById(R.id.reserveSuccessInfoText2);
		m_infoText3View = (TextView)findViewById(R.id.reserveSuccessInfoText3);
		
		// 按钮事件
		final ImageView contactView = (ImageView)findViewById(R.id.reserveSuccessBtnContact);
		contactView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null or empty number makes the button do nothing. Otherwise ACTION_CALL dials
				// at once, without the dialer confirmation, which Android allows only with the
				// CALL_PHONE permission.
				if(m_userMobile != null && m_userMobile.length() > 0) {
					//直接拨号
					Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + m_userMobile));
					ReserveSuccessActivity.this.startActivity(phoneIntent);
				}
			}
		});
		
		final ImageView downloadView = (ImageView)findViewById(R.id.reserveSuccessBtnDownload);
		downloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_houseData != null && m_houseData.length() > 1) {
					PopupMenuMan.showPopupInputDialogMenu(ReserveSuccessActivity.this, R.id.reserveSuccessRoot,
							getString(R.string.all_notice_email),
							new PopupMenuMan.ClickItemCallback() {
						public void OnItemClick(int what, Object data) {
							// Only callback code 0 is acted on, and its data is cast to the
							// entered text.
							if(what == 0) {
								boolean bValidText = false;
								String emailAddr = (String)data;
								if(emailAddr != null) {
									if(emailAddr.length() > 0) {
										// A null or empty address is rejected without calling
										// isEmail. Any other text is valid only if
										// MainDataMan.isEmail accepts it.
										bValidText = true && MainDataMan.isEmail(emailAddr);
									}
								}
								
								if(bValidText) {
									// The progress popup stays up until the what 100 branch of
									// m_handler closes it when the reply arrives.
									PopupMenuMan.showPopupProgMenu(ReserveSuccessActivity.this, R.id.reserveSuccessRoot,
											getString(R.string.connect_uploading));
									InterfaceEmailTo(m_houseId, emailAddr);
								} else {
									PopupMenuMan.ShowToastText(ReserveSuccessActivity.this, "邮箱地址格式错误");
								}
							}
						}
					});
				} else {
					PopupMenuMan.ShowToastText(ReserveSuccessActivity.this, "该楼盘没有可下载资料");
				}
			}
		});
		
		// 向上分销
		ImageView highlevelView = (ImageView)findViewById(R.id.reserveSuccessBtnHighlevel);
		if(m_isShowLevel == 0) {
			highlevelView.setVisibility(View.GONE);
		} else {
			highlevelView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ReserveSuccessActivity.this, RecommendActivity.class);
					ReserveSuccessActivity.this.startActivity(intent);
					
					m_toSendAction = true;
					ReserveSuccessActivity.this.finish();
				}
			});
		}
		
		// 更新页面数据
		if(AsyncImageLoader.g_asyncImageLoader.loadBitmap(m_infoPicView, m_housePic) == false) {
			m_infoPicView.setImageResource(R.drawable.image_load);
		}
		m_infoNameView.setText(m_houseName);
		m_infoClassView.setText(m_houseClass);
		
		final MainDataMan.LoginInfo loginInfo = MainDataMan.g_mainDataMan.m_loginInfo;
		String infoStr = "";
		// With companyId above 0 the line starts with company plus store name, otherwise with the
		// register_gr string. For example, companyId 0 gives register_gr + all_maohao + realName +
		// all_space + loginName.
		if(loginInfo.companyId > 0) {
			infoStr = infoStr + loginInfo.companyName + loginInfo.storeName;
		} else {
			infoStr = infoStr + getString(R.string.register_gr);
		}
		infoStr = infoStr + getString(R.string.all_maohao) + loginInfo.realName
				+ getString(R.string.all_space) + loginInfo.loginName;
		m_infoText1View.setText(infoStr);
		
		infoStr = getString(R.string.house_reservecontact) + m_userName
		+ getString(R.string.all_space) + m_userMobile;
		m_infoText2View.setText(infoStr);
		
		m_infoText3View.setText("");
		
		// 清空网络数据
		MainDataMan.g_mainDataMan.m_pageLocalData.myDistributionListData = null;
		
		// 延时后发送预约短信; a page recreated after rotation has sent it already
		if(savedInstanceState == null) {
			// Runs only when there is no saved state, so the SMS is not resent on recreation.
			// Message 1 reaches the what 1 branch of m_handler after the 500 delay.
			NetworkMan.WaitToStartTask(m_handler, 1, 500);
		}
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("ReserveSuccess", false);
		
		// 发出界面关闭通知
		if(m_toSendAction) {
			Intent intent = new Intent();
			intent.setAction(MainDataMan.ACTION_GOTO_RECOMMEND);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	// 接口_把房源资料发送到邮箱
	private void InterfaceEmailTo(String houseid, String emailAddr)
	{
		// Keys and values pair up by position. The "mobile" field carries the login name.
		String[] keys = {"adminid", "houseid", "email", "mobile"};
		String[] values = {MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid, emailAddr,
			MainDataMan.g_mainDataMan.m_loginInfo.loginName};
		
		// The reply is delivered to m_handler with what 100.
		NetworkMan networkMan = new NetworkMan(m_handler, 100, 0);
		networkMan.StartConnect("emailto", keys, values, null, 0);
	}

	final Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			// Email reply: the popup closes first. A RET_OK download with result 1 shows the
			// success toast. Any other result, or a failed download, goes to RetDefaultNotice; the
			// server message is passed only when parsed data exists, and retResult stays 0 on a
			// failed download.
			if(msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int retResult = 0;
				if(msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData mainData = (MainDataMan.ParsedData)msg.obj;
					retResult = mainData.result;
					if(msg.what == 100) {
						if(retResult == 1) {
							PopupMenuMan.ShowToastText(ReserveSuccessActivity.this, getString(R.string.all_email_ok));
						} else {
							NetworkMan.RetDefaultNotice(ReserveSuccessActivity.this, msg.arg1, retResult, mainData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(ReserveSuccessActivity.this, msg.arg1, retResult, null);
				}
			} else if(msg.what == 1) {
				// 给客户发送预约短信
				if(m_userMobile != null && m_userMobile.length() > 0) {
					final MainDataMan.LoginInfo loginInfo = MainDataMan.g_mainDataMan.m_loginInfo;
					
					SimpleDateFormat mysdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");    
			        String nowTime = mysdf.format(new java.util.Date());
					
					// Built from the same company/store or register_gr prefix as the info line,
					// then the agent's login name and real name, the property name in angle
					// brackets, and the current time formatted as yyyy-MM-dd HH:mm.
					String text = (loginInfo.companyId > 0 ? loginInfo.companyName + loginInfo.storeName : getString(R.string.register_gr)) + "手机号为：" + loginInfo.loginName
							+ "的 " + loginInfo.realName + "预约了<" + m_houseName
							+ ">的客户带看，请尽快联系\n" + nowTime;
					
					SmsManager smsManager = SmsManager.getDefault();    
					// One broadcast PendingIntent with an empty intent is shared by every part
					// sent below.
					PendingIntent sendPI = PendingIntent.getBroadcast(ReserveSuccessActivity.this, 0, new Intent(), 0);    
					// A single SMS holding Chinese characters carries at most 70 characters.
					// Longer text is split by divideMessage, and each part is sent as its own
					// message to the same number.
					if (text.length() > 70)
					{
						List<String> msgs = smsManager.divideMessage(text);
						for (String themsg : msgs)
						{
							smsManager.sendTextMessage(m_userMobile, null, themsg, sendPI, null);
						}
					} else
					{
						smsManager.sendTextMessage(m_userMobile, null, text, sendPI, null);
					}
					
					// The toast appears once the send calls return, not when delivery is
					// confirmed.
					PopupMenuMan.ShowToastText(ReserveSuccessActivity.this, "短信发送完成");
				}
			}
			super.handleMessage(msg);
		}
	};


}
