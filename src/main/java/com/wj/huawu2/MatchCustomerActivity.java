/*
 * Shows the customers that a server reports as matching a house and lets the user text or call
 * them. onCreate reads the search criteria and SMS text from the launching intent, wires the
 * header and the select-all and send-all buttons, and creates the empty lists. It then asks
 * NetworkMan to post message 1 to mHandler. The handler shows a progress popup and sends the
 * request through InterfaceMacthList. The reply comes back as message 100, which fills mListItems
 * and builds one row per item with ResetListGroupView. Rows and their select icons share indexes
 * with the item list, and every send path reads them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MatchCustomerActivity extends Activity {

	/**
	 * Search criteria taken from the intent extras; any of them may be null, except mRoom, which
	 * onCreate turns into an empty string.
	 */
	private String mHouseId = null;
	private String mTotalMinPrice = null;
	private String mTotalMaxPrice = null;
	private String mRoom = null;
	/**
	 * Message body offered by both the bulk and the single-row send; when it is null or empty,
	 * each send button only shows a toast.
	 */
	private String mSMSText = null;

	
	private ImageView mSelectAllIcon = null;
	private RelativeLayout mSelectAllView = null;
	private RelativeLayout mSendAllView = null;
	private ImageView mNoticeView = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchcustomer);
		
		MainDataMan.TrackPage("MatchCustomer", true);
		
		Intent intent = getIntent();
		mHouseId = intent.getStringExtra("houseid");
		mTotalMinPrice = intent.getStringExtra("totalminprice");
		mTotalMaxPrice = intent.getStringExtra("totalmaxprice");
		mRoom = intent.getStringExtra("room");
		mSMSText = intent.getStringExtra("smstext");
		if (mRoom == null) {
			mRoom = "";
		}
		
		RelativeLayout topLBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopRBtnGroup);
		topRBtnGroupView.setVisibility(View.GONE);
		TextView topTitleView = (TextView) findViewById(R.id.commonTopTitle);
		topTitleView.setText(R.string.match_title);
		TextView topLBtnView = (TextView) findViewById(R.id.commonTopLBtnText);
		topLBtnView.setText(R.string.all_back);

		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MatchCustomerActivity.this.finish();
			}
		});

		mNoticeView = (ImageView) findViewById(R.id.matchCustomerNotice);
		
		
		mSelectAllIcon = (ImageView) findViewById(R.id.matchCustomerAllSelectIcon);
		mSelectAllView = (RelativeLayout) findViewById(R.id.matchCustomerAllSelectGroup);
		mSelectAllView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new state is the opposite of the header icon, not of the rows. For example,
				// with 3 rows of which 1 is selected and the icon unselected, all 3 become
				// selected. Tapping single rows never updates this icon.
				boolean allselect = true;
				if (mSelectAllIcon.isSelected()) {
					allselect = false;
				}
				mSelectAllIcon.setSelected(allselect);
				for (int i = 0; i < mItemsSelectView.size(); i++) {
					if (mItemsSelectView.get(i).isSelected() != allselect) {
						mItemsSelectView.get(i).setSelected(allselect);
					}
				}
			}
		});
		mSendAllView = (RelativeLayout) findViewById(R.id.matchCustomerAllsendBtn);
		mSendAllView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no row selected the click does nothing, not even a toast.
				boolean hasSelect = false;
				for (int i = 0; i < mItemsSelectView.size(); i++) {
					if (mItemsSelectView.get(i).isSelected() == true) {
						hasSelect = true;
						break;
					}
				}
				if (hasSelect) {
					if (mSMSText != null && mSMSText.length() > 0) {
						PopupMenuMan.showPopupSendSMSMenu(MatchCustomerActivity.this, R.id.matchCustomerRoot, mSMSText, new PopupMenuMan.ClickItemCallback() {
							public void OnItemClick(int what, Object obj) {
								// Code 1 from the popup is treated as confirmation; any other code
								// sends nothing.
								if (what == 1) {
									System.out.println("send all sms:");
									SmsManager smsManager = SmsManager.getDefault();
									PendingIntent sentIntent = PendingIntent.getBroadcast(MatchCustomerActivity.this, 0, new Intent(), 0);
									for (int i = 0; i < mItemsSelectView.size(); i++) {
										// A row without a phone number is skipped, as in single send.
										if (mItemsSelectView.get(i).isSelected() && mListItems.get(i).phoneText != null && mListItems.get(i).phoneText.length() > 0) {
											String callMobile = mListItems.get(i).phoneText;
											System.out.println(">>" + callMobile);
											// Texts longer than a single SMS are sent in parts
											if (mSMSText.length() > 70) {
												List<String> msgs = smsManager.divideMessage(mSMSText);
												for (String msg : msgs) {
													smsManager.sendTextMessage(callMobile, null, msg, sentIntent, null);
												}
											} else {
												smsManager.sendTextMessage(callMobile, null, mSMSText, sentIntent, null);
											}
										}
									}
									PopupMenuMan.ShowToastText(MatchCustomerActivity.this, "短信群发完成");
								}
							}
						});
					} else {
						PopupMenuMan.ShowToastText(MatchCustomerActivity.this, "短信内容为空");
					}
				}
			}
		});
		
		InitListGroupView();
		
		// mRoom can no longer be null here, so the request is started only when a minimum price
		// was passed.
		if (mTotalMinPrice != null && mRoom != null) {
			NetworkMan.WaitToStartTask(mHandler, 1, 500);
		}
	}

	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("MatchCustomer", false);
		// A start or reply still queued is dropped, so it does not run on the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * Message 1 starts the request and message 100 carries its reply: arg1 is the transfer status
	 * and obj the parsed data, whose result of 1 means success.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					if (msg.what == 100) {
						if (result == 1) {
							boolean hasItems = false;
							if (retData.obj != null) {
								// The items are rebuilt from this reply before the rows are
								// created from them.
								mListItems.clear();
								MainDataMan.ParsedMatchItem retInfo = (MainDataMan.ParsedMatchItem) retData.obj;
								
								int counts = 0;
								if (retInfo.itemList != null) {
									counts = retInfo.itemList.size();
								}
	
								if (counts > 0) {
									hasItems = true;
								}
								for (int i = 0; i < counts; i++) {
									MainDataMan.ParsedMatchSubItem dataItem = retInfo.itemList.get(i);
									ListItem item = new ListItem();
									item.name = dataItem.customer_name;
									item.phoneText = dataItem.customer_phone;
									item.historyText = getString(R.string.match_history) + dataItem.house_name;
									item.dateText = getString(R.string.match_date) + dataItem.dktime;
									item.peoplePhone = retInfo.user_mobile;
									// Built as the match_people label, a space, the number, a
									// space, then the name. The number is also kept apart in
									// peoplePhone for the agent call and SMS buttons.
									item.peopleText = getString(R.string.match_people) + getString(R.string.all_space) + item.peoplePhone + getString(R.string.all_space) + retInfo.user_realnanme;
									mListItems.add(item);
								}
								ResetListGroupView();
							}
							// A successful reply with no data object or an empty item list shows
							// the notice image instead of the bulk controls.
							if (hasItems) {
								mSelectAllView.setVisibility(View.VISIBLE);
								mSendAllView.setVisibility(View.VISIBLE);
							} else {
								mNoticeView.setVisibility(View.VISIBLE);
							}	
						} else {
							NetworkMan.RetDefaultNotice(MatchCustomerActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					// result is still 0 here, because no parsed data is read on a failed transfer.
					NetworkMan.RetDefaultNotice(MatchCustomerActivity.this, msg.arg1, result, null);
				}
			} else if (msg.what == 1) {
				// The progress popup opened here is closed when message 100 arrives.
				PopupMenuMan.showPopupProgMenu(MatchCustomerActivity.this, R.id.matchCustomerRoot, getString(R.string.connect_loading));
				InterfaceMacthList(mTotalMinPrice, mTotalMaxPrice, mRoom, mHouseId);		
			}
			super.handleMessage(msg);
		}

	};

	
	
	/**
	 * Sends the six keys paired with values by index. A null price becomes an empty string, while
	 * room and houseid go through unchanged. "mobileNumber" carries the login name. The isImages
	 * array stays all zero. NetworkMan replies to mHandler with what 100.
	 */
	private void InterfaceMacthList(String total_minprice, String total_maxprice, String room, String houseid) {
		String[] keys = { "adminid", "total_minprice", "total_maxprice", "room", "houseid", "mobileNumber"};
		int[] isImages = new int[6];
		String[] values = new String[6];
		values[0] = MainDataMan.g_mainDataMan.m_loginInfo.adminid;
		if (total_minprice == null) {
			values[1] = "";
		} else {
			values[1] = total_minprice;
		}
		if (total_maxprice == null) {
			values[2] = "";
		} else {
			values[2] = total_maxprice;
		}
		values[3] = room;
		values[4] = houseid;
		values[5] = MainDataMan.g_mainDataMan.m_loginInfo.loginName;
		NetworkMan networkMan = new NetworkMan(mHandler, 100, 0);
		networkMan.StartConnect("macth_list", keys, values, isImages, 0);
	}
	
	
	private LinearLayout mListGroupView = null;
	/**
	 * Parallel lists: entry i of mItemsSelectView is the select icon of the row built from entry i
	 * of mListItems.
	 */
	ArrayList<ListItem> mListItems = null;
	ArrayList<ImageView> mItemsSelectView = null;
	class ListItem {
		public String name = null;
		public String phoneText = null;
		public String historyText = null;
		public String dateText = null;
		public String peopleText = null;
		public String peoplePhone = null;
	}

	
	/**
	 * Must run before any click or reply handler touches the lists, which is why onCreate calls it
	 * before starting the request.
	 */
	private void InitListGroupView() {
		mListGroupView = (LinearLayout) findViewById(R.id.matchCustomerListGroup);
		mListItems = new ArrayList<ListItem>();
		mItemsSelectView = new ArrayList<ImageView>();
	}
	
	/**
	 * Inflates one list_match row per item, appends it to mListGroupView and records its select
	 * icon. The row's text comes from the prebuilt ListItem strings.
	 */
	private void ResetListGroupView() {

		LayoutInflater inflater = getLayoutInflater();
		int count = mListItems.size();

		for (int i = 0; i < count; i++) {
			final ListItem itemInfo = mListItems.get(i);
			View layerView = (View) inflater.inflate(R.layout.list_match, null);
			mListGroupView.addView(layerView);
			

			TextView nameView = (TextView) layerView.findViewById(R.id.listMatchName);
			TextView phoneView = (TextView) layerView.findViewById(R.id.listMatchPhone);
			TextView historyView = (TextView) layerView.findViewById(R.id.listMatchHistory);
			TextView dateView = (TextView) layerView.findViewById(R.id.listMatchDate);
			TextView peopleView = (TextView) layerView.findViewById(R.id.listMatchPeopleInfo);
			final ImageView selectBtnView = (ImageView) layerView.findViewById(R.id.listMatchSelect);
			mItemsSelectView.add(selectBtnView);
			final ImageView smsBtnView = (ImageView) layerView.findViewById(R.id.listMatchBtnSMS);
			final ImageView phoneBtnView = (ImageView) layerView.findViewById(R.id.listMatchBtnPhone);
			final ImageView smsBtn2View = (ImageView) layerView.findViewById(R.id.listMatchBtn2SMS);
			final ImageView phoneBtn2View = (ImageView) layerView.findViewById(R.id.listMatchBtn2Phone);
			
			nameView.setText(itemInfo.name);
			phoneView.setText(itemInfo.phoneText);
			historyView.setText(itemInfo.historyText);
			dateView.setText(itemInfo.dateText);
			peopleView.setText(itemInfo.peopleText);
			
			// The numbers are copied into final locals so that each listener keeps the number of
			// its own row.
			final String userMobile = itemInfo.phoneText;
			layerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping anywhere on the row toggles only its select icon; the header
					// select-all icon is left as it is.
					selectBtnView.setSelected(!selectBtnView.isSelected());
					
				}
			});

			smsBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mSMSText != null && mSMSText.length() > 0) {
						PopupMenuMan.showPopupSendSMSMenu(MatchCustomerActivity.this, R.id.matchCustomerRoot, mSMSText, new PopupMenuMan.ClickItemCallback() {
							public void OnItemClick(int what, Object obj) {
								// An empty or null customer number closes the popup without
								// sending or showing a toast.
								if (what == 1 && userMobile != null && userMobile.length() > 0) {
									SmsManager smsManager = SmsManager.getDefault();
									PendingIntent sentIntent = PendingIntent.getBroadcast(MatchCustomerActivity.this, 0, new Intent(), 0);
									if (mSMSText.length() > 70) {
										List<String> msgs = smsManager.divideMessage(mSMSText);
										for (String msg : msgs) {
											smsManager.sendTextMessage(userMobile, null, msg, sentIntent, null);
										}
									} else {
										smsManager.sendTextMessage(userMobile, null, mSMSText, sentIntent, null);
									}
									PopupMenuMan.ShowToastText(MatchCustomerActivity.this, "短信发送完成");
								}
							}
						});
					} else {
						PopupMenuMan.ShowToastText(MatchCustomerActivity.this, "短信内容为空");
					}
				}
			});
			
			phoneBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (userMobile != null && userMobile.length() > 0) {
						// ACTION_CALL dials the customer directly instead of opening the dialer
						// first.
						Intent phoneIntent = new Intent("android.intent.action.CALL",  Uri.parse("tel:" + userMobile));
						MatchCustomerActivity.this.startActivity(phoneIntent);
					}
				}
			});

			final String peopleMobile = itemInfo.peoplePhone;
			smsBtn2View.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (peopleMobile != null && peopleMobile.length() > 0) {
						// Unlike the customer SMS button, this opens an SMS app addressed to the
						// agent's number instead of sending mSMSText.
						Uri smsToUri = Uri.parse("smsto:" + peopleMobile);
						Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						MatchCustomerActivity.this.startActivity(intent);
					}
				}
			});
			phoneBtn2View.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (peopleMobile != null && peopleMobile.length() > 0) {
						// Like the customer call, this dials the agent directly and is skipped
						// when peoplePhone is empty or null.
						Intent phoneIntent = new Intent("android.intent.action.CALL",  Uri.parse("tel:" + peopleMobile));
						MatchCustomerActivity.this.startActivity(phoneIntent);
					}
				}
			});
		}
	}
	
	
	
}
