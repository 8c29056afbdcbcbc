/*
 * Shows one house's details from a server reply and lets the user follow the house, call or text
 * the agent, and send a reservation or cooperation request. onCreate reads the house id and name
 * from the launching Intent, binds the views and listeners, and, if an id is present, schedules
 * message 1 on mHandler. That branch opens a loading popup and sends the detail request. Its reply
 * comes back to the same handler as message 100, which fills the views and the room list and sets
 * mIsToSell, mUserMobile, mHouseClass, mHousePic and mHouseData. Those fields hold defaults until
 * then, so the buttons behave differently before and after the reply; reservation and cooperation
 * replies return as 101 and 102.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HouseDetailActivity extends Activity {

	/**
	 * Read from the "houseid" extra. When it is null no detail request is sent, the follow tap
	 * does nothing, and a logged-in reservation tap does nothing.
	 */
	private String mHouseId = null;
	/**
	 * Comes from the Intent, not from the reply. It is used as the top title and forwarded in the
	 * login and reserve-success intents.
	 */
	private String mHouseName = null;
	// 是否带看
	private boolean mIsToSee = false;

	private TextView mUpBarContactView = null;
	private TextView mUpBarPhoneView = null;

	private TextView mDnBarTimeView = null;
	private TextView mDnBarTextView = null;
	
	private ImageView mInfoPicView = null;
	private TextView mInfoNameView = null;
	private TextView mInfoClassView = null;
	private TextView mInfoSizeView = null;
	private TextView mInfoPriceView = null;
	
	private TextView mInfoDiscountView = null;
	private TextView mInfoDistributionInfoView = null;
	
	private RelativeLayout mInfoTab1BtnView = null;
	private RelativeLayout mInfoTab2BtnView = null;
	private RelativeLayout mInfoTab1Group = null;
	/**
	 * Unlike the other views, this one is assigned in InitListGroupView rather than directly in
	 * onCreate.
	 */
	private LinearLayout mInfoTab2Group = null;
	
	private TextView mInfoT1TimeView = null;
	private TextView mInfoT1ClassView = null;
	private TextView mInfoT1TextView = null;
	
	/**
	 * True when the profile already holds this id at start, or after a follow tap. It picks the
	 * right button text and decides whether that button gets a listener at all.
	 */
	private boolean mHasAttention = false;
	private TextView mTopRBtnText = null;
	
	/**
	 * Starts true and is replaced by house_tosale == 1 on the detail reply. Until then, the call
	 * button may send the count-only reservation and the down-bar dialog uses the reservation
	 * title.
	 */
	private boolean mIsToSell = true;
	/**
	 * Agent phone from the detail reply. It is null until then, and the call and SMS taps ignore a
	 * null or empty value.
	 */
	private String mUserMobile = null;
	
	/**
	 * These three are set from the detail reply and passed on to LoginActivity and
	 * ReserveSuccessActivity. They are still null if the user taps before the reply arrives.
	 */
	private String mHouseClass = null;
	private String mHousePic = null;
	private String mHouseData = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.housedetail);
		// Paired with the TrackPage(..., false) call in onDestroy.
		MainDataMan.TrackPage("HouseDetail", true);

		
		Intent intent = getIntent();
		mHouseId = intent.getStringExtra("houseid");
		mHouseName = intent.getStringExtra("housename");
		// The tosee flag and the profile lookup are read only when an id is present; without one
		// both stay false.
		if (mHouseId != null) {
			mIsToSee = intent.getBooleanExtra("tosee", false);
			
			if (MainDataMan.g_mainDataMan.IsHouseIdInProfile(mHouseId)) {
				mHasAttention = true;
			}
		}
		
		// 顶部条
		RelativeLayout topLBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopRBtnGroup);

		TextView topTitleText = (TextView) findViewById(R.id.commonTopTitle);
		topTitleText.setText(mHouseName);

		TextView topLBtnText = (TextView) findViewById(R.id.commonTopLBtnText);
		topLBtnText.setText(R.string.all_back);
		mTopRBtnText = (TextView) findViewById(R.id.commonTopRBtnText);
		
		if (mHasAttention) {
			mTopRBtnText.setText(R.string.house_hasattention);
		} else {
			mTopRBtnText.setText(R.string.house_attention);
			
			// The listener is attached only when the house is not yet followed at start. A house
			// already in the profile shows the followed text, and tapping it does nothing.
			topRBtnGroupView.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {		
	            	// Guards repeated taps: after the first success mHasAttention is true and
	            	// later taps do nothing. Without a house id there is nothing to follow.
	            	if (!mHasAttention && mHouseId != null) {
						MainDataMan.g_mainDataMan.AddHouseIdToProfile(mHouseId);
						
						// The add comes before the save, so the saved ids include this house.
						MainDataMan.g_mainDataMan.SaveProfileHouseIds(HouseDetailActivity.this);
						
						// 清除页面数据
						MainDataMan.g_mainDataMan.m_pageLocalData.myFavoriteListData = null;
						
						mHasAttention = true;
						mTopRBtnText.setText(R.string.house_hasattention);
						
						// 提示
						PopupMenuMan.ShowToastText(HouseDetailActivity.this, getString(R.string.house_attentionok));
					}
	            }});
		}
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {		
            	HouseDetailActivity.this.finish();
            }});
		
		
		// 底部条
		mUpBarContactView = (TextView) findViewById(R.id.houseDetailUpBarName);
		mUpBarPhoneView = (TextView) findViewById(R.id.houseDetailUpBarPhone);
		
		ImageView callPhoneView = (ImageView) findViewById(R.id.houseDetailUpBarBtnPhone);
		ImageView callSMSView = (ImageView) findViewById(R.id.houseDetailUpBarBtnSMS);
		
		callPhoneView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {		
            	// Before the detail reply mUserMobile is null, so the tap does nothing.
            	if ((mUserMobile != null) && (mUserMobile.length() > 0)) {
            		// android.intent.action.CALL places the call directly instead of opening the
            		// dialer, which Android allows only with the CALL_PHONE permission.
            		Intent phoneIntent = new Intent("android.intent.action.CALL", 
            				Uri.parse("tel:" + mUserMobile));  
					startActivity(phoneIntent);
					
					// 带看
					if (MainDataMan.g_mainDataMan.m_loginInfo.isLogin && mIsToSell && mHouseId != null) {
						InterfaceAddReservation(mHouseId, true);
					}
				}
            }});
		
		callSMSView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {		
            	if ((mUserMobile != null) && (mUserMobile.length() > 0)) {
            		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
            		// agent; nothing is sent by this code.
            		Uri smsToUri = Uri.parse("smsto:"+mUserMobile);   
            		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);      
            		startActivity(intent);      
				}
            }});
		
		RelativeLayout downBarBtnView = (RelativeLayout) findViewById(R.id.houseDetailDnBarBtn);
		downBarBtnView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {		
            	// Logged-in users with a house id confirm in a popup whose title depends on
            	// mIsToSell. Logged-out users go to LoginActivity with the house fields, which may
            	// still be null if the detail reply has not arrived.
            	if (MainDataMan.g_mainDataMan.m_loginInfo.isLogin) {
            		if (mHouseId != null) {
            			String titleText;
            			if (mIsToSell)
            				titleText = getString(R.string.house_reservesure);
            			else
            				titleText = getString(R.string.house_cooperation);
            			
        				PopupMenuMan.showPopupDialogMenu(HouseDetailActivity.this, R.id.houseDetailRoot, 
        						titleText, new PopupMenuMan.ClickItemCallback(){

									@Override
									public void OnItemClick(int what, Object obj) {
										// 上传...
										if (what == 0) {
											PopupMenuMan.showPopupProgMenu(HouseDetailActivity.this, 
													R.id.houseDetailRoot, getString(R.string.connect_uploading));
											
											if (mIsToSell)
												InterfaceAddReservation(mHouseId, false);
											else
												InterfaceApplyCooperation(mHouseId);
										}										
									}
						});
            		}
        		} else {
					// 未登录，需要登录
	            	Intent intent = new Intent();
					intent.putExtra("houseid", mHouseId);
					intent.putExtra("tosell", mIsToSell);
					
					intent.putExtra("housename", mHouseName);
					intent.putExtra("houseclass", mHouseClass);
					intent.putExtra("housepic", mHousePic);
					intent.putExtra("housedata", mHouseData);
					
	        		intent.setClass(HouseDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}});
		
		mDnBarTimeView = (TextView) findViewById(R.id.houseDetailDnBarTime);
		mDnBarTextView = (TextView) findViewById(R.id.houseDetailDnBarText);
		
		// 介绍
		mInfoPicView = (ImageView) findViewById(R.id.houseDetailInfoPicture);
		mInfoNameView = (TextView) findViewById(R.id.houseDetailInfoName);
		mInfoClassView = (TextView) findViewById(R.id.houseDetailInfoClass);
		mInfoSizeView = (TextView) findViewById(R.id.houseDetailInfoSize);
		mInfoPriceView = (TextView) findViewById(R.id.houseDetailInfoPrice);	
		
		mInfoDiscountView = (TextView) findViewById(R.id.houseDetailInfo2Discount);
		mInfoDistributionInfoView = (TextView) findViewById(R.id.houseDetailInfo2Text);
		
		mInfoTab1BtnView = (RelativeLayout) findViewById(R.id.houseDetailInfoTab1Btn);
		mInfoTab2BtnView = (RelativeLayout) findViewById(R.id.houseDetailInfoTab2Btn);
		
		mInfoTab1BtnView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {		            		
				SetInfoTab(0);
			}});
		
		mInfoTab2BtnView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	SetInfoTab(1);
			}});
		
		mInfoT1TimeView = (TextView) findViewById(R.id.houseDetailInfoT1Time);
		mInfoT1ClassView = (TextView) findViewById(R.id.houseDetailInfoT1Class);
		mInfoT1TextView = (TextView) findViewById(R.id.houseDetailInfoT1Text);
		
		mInfoTab1Group = (RelativeLayout) findViewById(R.id.houseDetailInfoTab1Group);
		
		// 户型列表
		InitListGroupView();
			
		// 默认显示的tab
		SetInfoTab(0);
			
		// 发送
		if (mHouseId != null)
			NetworkMan.WaitToStartTask(mHandler, 1, 500);

		IntentFilter filter = new IntentFilter();  
        filter.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
        // Registered once here and removed in onDestroy. Any "goto_recommend" broadcast
        // closes this page.
        this.registerReceiver(broadcastReceiver, filter);
	}
	protected void onDestroy() {
		MainDataMan.TrackPage("HouseDetail", false);
		
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(broadcastReceiver);
		
		// A start or reply still queued is dropped, so it does not run on the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override 
        public void onReceive(Context context, Intent intent) {
        	// Closes the page on every broadcast that matches the filter registered in onCreate.
        	HouseDetailActivity.this.finish();
        }
    };
	
	/**
	 * Builds the text shown in tab 1 as five groups. Each group is a header resource and a
	 * newline, then one label-plus-value line for each non-empty field, then a blank line (except
	 * after the last group). A header is written even when all its items are empty. For example, a
	 * house with only house_region set yields the group 1 header, the region line, a blank line,
	 * and then groups 2 to 5 as bare headers.
	 */
	private String GenerateHouseBuyInfo(MainDataMan.ParsedHouseDetail houseInfo) {
		StringBuffer buyInfo = new StringBuffer();
		
		buyInfo.append(this.getString(R.string.housebuy_group1));
		buyInfo.append("\n");
		if ((houseInfo.house_region != null) && (houseInfo.house_region.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy1_item1));
			buyInfo.append(houseInfo.house_region);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_by_underground != null) && (houseInfo.house_by_underground.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy1_item2));
			buyInfo.append(houseInfo.house_by_underground);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_by_viaduct != null) && (houseInfo.house_by_viaduct.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy1_item3));
			buyInfo.append(houseInfo.house_by_viaduct);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_by_speedway != null) && (houseInfo.house_by_speedway.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy1_item4));
			buyInfo.append(houseInfo.house_by_speedway);
			buyInfo.append("\n");
		}
		buyInfo.append("\n");
		
		buyInfo.append(this.getString(R.string.housebuy_group2));
		buyInfo.append("\n");
		// The area line prefers house_villa_area and uses house_flat_area only when the villa area
		// is null or empty. The line is left out when both are null or empty.
		if (((houseInfo.house_villa_area != null) && (houseInfo.house_villa_area.length() > 0)) ||
				(((houseInfo.house_flat_area != null) && (houseInfo.house_flat_area.length() > 0)))) {
			buyInfo.append(this.getString(R.string.housebuy2_item1));
			if ((houseInfo.house_villa_area != null) && (houseInfo.house_villa_area.length() > 0))
				buyInfo.append(houseInfo.house_villa_area);
			else
				buyInfo.append(houseInfo.house_flat_area);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_design != null) && (houseInfo.house_design.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy2_item2));
			buyInfo.append(houseInfo.house_design);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_fitment != null) && (houseInfo.house_fitment.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy2_item3));
			buyInfo.append(houseInfo.house_fitment);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_leixing != null) && (houseInfo.house_leixing.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy2_item4));
			buyInfo.append(houseInfo.house_leixing);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_lookout != null) && (houseInfo.house_lookout.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy2_item5));
			buyInfo.append(houseInfo.house_lookout);
			buyInfo.append("\n");
		}
		buyInfo.append("\n");
		
		buyInfo.append(this.getString(R.string.housebuy_group3));
		buyInfo.append("\n");
		if ((houseInfo.house_supermarket != null) && (houseInfo.house_supermarket.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy3_item1));
			buyInfo.append(houseInfo.house_supermarket);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_school != null) && (houseInfo.house_school.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy3_item2));
			buyInfo.append(houseInfo.house_school);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_sport != null) && (houseInfo.house_sport.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy3_item3));
			buyInfo.append(houseInfo.house_sport);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_restaurant != null) && (houseInfo.house_restaurant.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy3_item4));
			buyInfo.append(houseInfo.house_restaurant);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_hospital != null) && (houseInfo.house_hospital.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy3_item5));
			buyInfo.append(houseInfo.house_hospital);
			buyInfo.append("\n");
		}
		buyInfo.append("\n");
		
		buyInfo.append(this.getString(R.string.housebuy_group4));
		buyInfo.append("\n");
		if ((houseInfo.house_district_comparison != null) && (houseInfo.house_district_comparison.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy4_item1));
			buyInfo.append(houseInfo.house_district_comparison);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_product_comparison != null) && (houseInfo.house_product_comparison.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy4_item2));
			buyInfo.append(houseInfo.house_product_comparison);
			buyInfo.append("\n");
		}
		buyInfo.append("\n");
		
		
		buyInfo.append(this.getString(R.string.housebuy_group5));
		buyInfo.append("\n");
		if ((houseInfo.house_city_plan != null) && (houseInfo.house_city_plan.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy5_item1));
			buyInfo.append(houseInfo.house_city_plan);
			buyInfo.append("\n");
		}
		if ((houseInfo.house_scarceresources != null) && (houseInfo.house_scarceresources.length() > 0)) {
			buyInfo.append(this.getString(R.string.housebuy5_item2));
			// This last item adds no newline, so the text ends with this value or with the newline
			// after the group 5 header.
			buyInfo.append(houseInfo.house_scarceresources);
		}		
		
		return	buyInfo.toString();
	}
	
	
	
	/**
	 * Dispatches on msg.what. Message 1 starts the detail request. Messages 100, 101 and 102 are
	 * replies from the NetworkMan objects built with those codes in the Interface methods. In a
	 * reply, msg.arg1 is the status compared with HttpDownloader.RET_OK and msg.obj is a
	 * MainDataMan.ParsedData.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ((msg.what == 100) || (msg.what == 101) || (msg.what == 102)) {
				// 关闭进度条
				PopupMenuMan.closePopupProgMenu();
				
				// result stays 0 unless the status is RET_OK, and msg.obj is cast only in that
				// case. A failed request is reported with result 0 and a null message.
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
					result = ((MainDataMan.ParsedData) msg.obj).result;
				if (msg.arg1 == HttpDownloader.RET_OK) {
					if (msg.what == 100) {
						// Success needs result 1 and a non-null payload. Anything else goes to
						// RetDefaultNotice with the server's msg.
						if ((result == 1) && (((MainDataMan.ParsedData) msg.obj).obj != null)) {
							// 成功
							MainDataMan.ParsedHouseDetail retInfo = 
								(MainDataMan.ParsedHouseDetail) (((MainDataMan.ParsedData) msg.obj).obj);
							
							// 是否可卖
							if (retInfo.house_tosale == 1)
								mIsToSell = true;
							else
								mIsToSell = false;
							
							// The down-bar label for a sellable house is unit_tosee or
							// unit_distribution, chosen by the tosee extra; any other house shows
							// my_cooperation.
							if (mIsToSell) {
								if (mIsToSee)
									mDnBarTextView.setText(R.string.unit_tosee);
								else
									mDnBarTextView.setText(R.string.unit_distribution);
							} else {
    							mDnBarTextView.setText(R.string.my_cooperation);
    						}
							
							// 经纪人联系方式
							mUserMobile = retInfo.user_mobile;
							mUpBarPhoneView.setText(mUserMobile);
							String contactPerson = getString(R.string.house_contactperson) + retInfo.user_realname;
							mUpBarContactView.setText(contactPerson);
							
							// 剩余销售时间
							int leaveHours = MainDataMan.GetLeavedHoursFromNow(retInfo.house_sale_overtime);
							// Example: leaveHours 53 gives theDay 2 and theHours 5, shown as 2,
							// all_day, 5, all_hour.
							int theDay = leaveHours / 24;
							int theHours = leaveHours - theDay * 24;
							
							String leaveSaleTime = Integer.toString(theDay) + getString(R.string.all_day) + 
											Integer.toString(theHours) + getString(R.string.all_hour);
							mDnBarTimeView.setText(leaveSaleTime);
							
							// When loadBitmap returns false the image_load placeholder is shown.
							// When it returns true, the view is left to the loader.
							if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(mInfoPicView, retInfo.house_pic)) {
								mInfoPicView.setImageResource(R.drawable.image_load);
							}
							
							// 介绍
							mInfoNameView.setText(retInfo.house_name);
							// Joins district and section with " | ". "A" and "B" give "A | B";
							// only one of them gives that value alone; neither gives null, which
							// setText shows as empty text.
							String houseClassText = null;
							if (retInfo.house_district != null)
								houseClassText = retInfo.house_district;
							if (retInfo.house_Section != null) {
								if (houseClassText == null) {
									houseClassText = retInfo.house_Section;
								} else {
									houseClassText = houseClassText + " | " + retInfo.house_Section;
								}
							}
							// Kept so the login and reserve-success intents can forward them.
							mHouseClass = houseClassText;
							mHousePic = retInfo.house_pic;
							mHouseData = retInfo.house_data;
							
							mInfoClassView.setText(houseClassText);
							mInfoSizeView.setText(getString(R.string.house_size) + retInfo.house_less_area + 
									"-" + retInfo.house_most_area + getString(R.string.all_m2));
							mInfoPriceView.setText(getString(R.string.house_price) + retInfo.house_less_price + 
									"-" + retInfo.house_most_price + getString(R.string.all_wan));
							mInfoDiscountView.setText(retInfo.promote_rule);
							mInfoDistributionInfoView.setText(retInfo.fenxiao + getString(R.string.house_distributioninfo));
							
							mInfoT1TimeView.setText(getString(R.string.house_delivertime) + retInfo.house_sale_begintime);
							
							// Builds the tab 1 tags. houseinfo_school is added when house_school
							// is non-empty, then houseinfo_youzx or houseinfo_meizx depending on
							// whether house_fitment is non-empty, joined by " | ". So a school
							// value with no fitment gives the school text, " | ", then meizx; the
							// result is never null.
							String houseInfoText = null;
							if ((retInfo.house_school != null) && (retInfo.house_school.length() > 0))
								houseInfoText = getString(R.string.houseinfo_school);
							if ((retInfo.house_fitment != null) && (retInfo.house_fitment.length() > 0)) {
								if (houseInfoText == null) {
									houseInfoText = getString(R.string.houseinfo_youzx);
								} else {
									houseInfoText = houseInfoText + " | " + getString(R.string.houseinfo_youzx);
								}
							} else {
								if (houseInfoText == null) {
									houseInfoText = getString(R.string.houseinfo_meizx);
								} else {
									houseInfoText = houseInfoText + " | " + getString(R.string.houseinfo_meizx);
								}
							}
							mInfoT1ClassView.setText(houseInfoText);
							mInfoT1TextView.setText(GenerateHouseBuyInfo(retInfo));
							
							// 清空列表
							mListItems.clear();
							for (int i = 0; i < retInfo.roomList.size(); i++) {
								MainDataMan.ParsedHouseDetailRoom roomInfo = retInfo.roomList.get(i);
								
								ListItem item = new ListItem();
								item.name = roomInfo.example_name;
								item.layoutText = roomInfo.example_floor_layout;
								item.towardText = roomInfo.example_drawingroom;
								item.washroomText = roomInfo.example_toilet;
								item.zxbzText = roomInfo.example_decoration;
								item.priceText = roomInfo.total_minprice + "-" + 
										roomInfo.total_maxprice + getString(R.string.all_wan);
								item.roomImageUrl = roomInfo.room_image;
								
								mListItems.add(item);
							}
							// Adds one inflated row per item to mInfoTab2Group.
							ResetListGroupView();
						} else {
							NetworkMan.RetDefaultNotice(HouseDetailActivity.this, msg.arg1, result, 
									((MainDataMan.ParsedData) msg.obj).msg);
						}
					} else if (msg.what == 101) {
						// A successful reservation opens ReserveSuccessActivity. It passes the
						// agent name and mobile from this reply plus the house fields saved from
						// the detail reply.
						if ((result == 1) && (((MainDataMan.ParsedData) msg.obj).obj != null)) {
							MainDataMan.ParsedReservation retInfo = 
								(MainDataMan.ParsedReservation) (((MainDataMan.ParsedData) msg.obj).obj);							
							
							// 订购成功
							Intent intent = new Intent();
							intent.putExtra("username", retInfo.user_realname);
			        		intent.putExtra("usermobile", retInfo.user_mobile);
			        		
			        		intent.putExtra("housename", mHouseName);
			        		intent.putExtra("houseclass", mHouseClass);
			        		intent.putExtra("housepic", mHousePic);
			        		intent.putExtra("housedata", mHouseData);
			        		intent.putExtra("houseid", mHouseId);
			        		intent.setClass(HouseDetailActivity.this, ReserveSuccessActivity.class);
			        		
							startActivity(intent);
						} else {
							NetworkMan.RetDefaultNotice(HouseDetailActivity.this, msg.arg1, result, 
									((MainDataMan.ParsedData) msg.obj).msg);
						}
					} else if (msg.what == 102) {
						// Cooperation success needs only result 1, not a payload. Setting
						// myCooperationListData to null drops that stored list data.
						if (result == 1) {
							// 成功
							PopupMenuMan.ShowToastText(HouseDetailActivity.this, 
									getString(R.string.house_cooperationok));
							
							MainDataMan.g_mainDataMan.m_pageLocalData.myCooperationListData = null;
						} else {
							NetworkMan.RetDefaultNotice(HouseDetailActivity.this, msg.arg1, result, 
									((MainDataMan.ParsedData) msg.obj).msg);
						}				
					}
				} else {
					// 请求失败
					NetworkMan.RetDefaultNotice(HouseDetailActivity.this, msg.arg1, result, null);
				}
			} else if (msg.what == 1) {
				// 显示进度条
				PopupMenuMan.showPopupProgMenu(HouseDetailActivity.this, R.id.houseDetailRoot, 
						getString(R.string.connect_loading));
				
				// The reply to this request returns as message 100.
				InterfaceHouseDetail(mHouseId);
			}				
			
			// super.handleMessage runs for every message, after the branches above.
			super.handleMessage(msg);
		}
		
	};
	/**
	 * keyS and valueS are parallel arrays: each value pairs with the key at the same index.
	 * adminid comes from the current login info.
	 */
	private void InterfaceHouseDetail(String houseid) {
		String[] keyS = {
				"adminid", "houseid"
		};
		
		String[] valueS = {
				MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid
		};
		
		NetworkMan networkMan = new NetworkMan(mHandler, 100, 0);
		networkMan.StartConnect("housedetail", keyS, valueS, null, 0);
	}
	/**
	 * onlyCount picks the reply code. false uses 101, which handleMessage treats as a reservation
	 * and answers with the success page; true uses 110.
	 */
	private void InterfaceAddReservation(String houseid, boolean onlyCount) {
		String[] keyS = {
				"adminid", "houseid", "m"
		};
		
		String[] valueS = {
				MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid, 
				MainDataMan.g_mainDataMan.m_loginInfo.loginName
		};
		
		int RetWhat = 101;
		if (onlyCount)
			RetWhat = 110;
		
		NetworkMan networkMan = new NetworkMan(mHandler, RetWhat, 0);
		networkMan.StartConnect("addreservation", keyS, valueS, null, 0);
	}
	
	/**
	 * Uses the same keys and values as addreservation, but the reply comes back as 102.
	 */
	private void InterfaceApplyCooperation(String houseid) {
		String[] keyS = {
				"adminid", "houseid", "m"
		};
		
		String[] valueS = {
				MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid, 
				MainDataMan.g_mainDataMan.m_loginInfo.loginName
		};
		
		NetworkMan networkMan = new NetworkMan(mHandler, 102, 0);
		networkMan.StartConnect("applycooperation", keyS, valueS, null, 0);
	}
	
	/**
	 * 0 selects tab 1 and shows mInfoTab1Group. Any other value selects tab 2 and shows the room
	 * list.
	 */
	private void SetInfoTab(int type) {
		if (type == 0) {
			mInfoTab1BtnView.setSelected(true);
			mInfoTab2BtnView.setSelected(false);
			
			mInfoTab1Group.setVisibility(View.VISIBLE);
			mInfoTab2Group.setVisibility(View.GONE);
		} else {
			mInfoTab1BtnView.setSelected(false);
			mInfoTab2BtnView.setSelected(true);
			
			mInfoTab1Group.setVisibility(View.GONE);
			mInfoTab2Group.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Created in InitListGroupView, then cleared and refilled on each 100 reply.
	 */
	ArrayList<ListItem> mListItems = null;
	/**
	 * One room row, holding display strings already formatted by the 100 branch.
	 */
	class ListItem {
		// 户型名称
		String name = null;
		String layoutText = null;
		// 采光
		String towardText = null;
		// 卫生间
		String washroomText = null;
		//装修标准
		String zxbzText = null;
		// 总价
		String priceText = null;
		// 图片
		String roomImageUrl = null;
	}
	
	private void InitListGroupView() {
		mInfoTab2Group = (LinearLayout) findViewById(R.id.houseDetailInfoTab2Group);
		
		mListItems = new ArrayList<ListItem>();
	}
	
	/**
	 * For each item, inflates list_unit, adds it to mInfoTab2Group, fills its six text views and
	 * loads its picture, using the placeholder when loadBitmap returns false.
	 */
	private void ResetListGroupView() {
		LayoutInflater inflater = getLayoutInflater();
		
		int count = mListItems.size();
		for (int i = 0; i < count; i++) {
			ListItem itemInfo = mListItems.get(i);
			
			View layerView = inflater.inflate(R.layout.list_unit, null);
			mInfoTab2Group.addView(layerView);
			
			TextView nameView = (TextView) layerView.findViewById(R.id.listUnitName);
			TextView layoutView = (TextView) layerView.findViewById(R.id.listUnitLayout);
			TextView towardView = (TextView) layerView.findViewById(R.id.listUnitToward);
			TextView washroomView = (TextView) layerView.findViewById(R.id.listUnitWashroom);
			TextView zxbzView = (TextView) layerView.findViewById(R.id.listUnitZXBZ);
			TextView priceView = (TextView) layerView.findViewById(R.id.listUnitPrice);
			
			ImageView pictureView = (ImageView) layerView.findViewById(R.id.listUnitPicture);
			
			nameView.setText(itemInfo.name);
			layoutView.setText(itemInfo.layoutText);
			towardView.setText(itemInfo.towardText);
			washroomView.setText(itemInfo.washroomText);
			zxbzView.setText(itemInfo.zxbzText);
			priceView.setText(itemInfo.priceText);
			
			if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(pictureView, itemInfo.roomImageUrl)) {
				pictureView.setImageResource(R.drawable.image_load);
			}
			
			// Copied into a final local so each row's click listener shows that row's own image.
			final String roomImageUrl = itemInfo.roomImageUrl;
			RelativeLayout roomImageGroupView = (RelativeLayout) layerView.findViewById(R.id.listUnitImageGroup);
			roomImageGroupView.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	PopupMenuMan.showPopupPictureMenu(HouseDetailActivity.this, R.id.houseDetailRoot, roomImageUrl);
	            }});
		}
	}
}
