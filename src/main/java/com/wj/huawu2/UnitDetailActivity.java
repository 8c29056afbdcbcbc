/*
 * Shows one unit layout of a housing project and sends a reservation request for its house.
 * onCreate reads the example id, house name and match count from the launching intent, binds every
 * view and click listener, then hands mHandler, what-code 1 and 500 to NetworkMan.WaitToStartTask.
 * Message 1 shows a progress popup and sends the detail request. Its reply arrives as message 100,
 * which fills the views and stores house fields. The reserve button sends a request whose reply
 * arrives as 101; that reply opens the success screen with the stored fields, so later clicks
 * depend on the 100 reply having succeeded.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UnitDetailActivity extends Activity {
	
	/**
	 * Taken from the "exampleid" extra; when it is null, no detail request is ever started.
	 */
	private String mExampleId = null;
	private String mHouseName = null;
	/**
	 * Read from the "match" extra with 0 as default; it is only shown as text once the detail
	 * reply arrives.
	 */
	private int mMatch = 0;
	
	private TextView mDnBarTimeView = null;
	
	private RelativeLayout mInfoPicGroupView = null;
	private ImageView mInfoPicView = null;
	private TextView mInfoRoomView = null;
	private TextView mInfoSellNumView = null;
	private TextView mInfoSeeMatchView = null;
	
	private TextView mBaseInfoLabelView = null;
	private TextView mBaseInfo1View = null;
	private TextView mBaseInfo2View = null;
	private TextView mBaseInfo3View = null;
	private TextView mBaseInfo4View = null;
	private TextView mBaseInfo5View = null;
	private TextView mBaseInfo6View = null;
	private TextView mBaseInfo7View = null;
	private TextView mBaseInfo8View = null;
	private TextView mBaseInfo9View = null;
	private TextView mBaseInfo10View = null;
	private TextView mBaseInfo11View = null;
	private TextView mBaseInfo12View = null;
	private TextView mBaseInfo91View = null;
	private TextView mBaseInfo92View = null;
	
	private ImageView mHouseInfoPicView = null;
	private TextView mHouseInfoNameView = null;
	private TextView mHouseInfoClassView = null;
	private TextView mHouseInfoSizeView = null;
	private TextView mHouseInfoPriceView = null;
	private TextView mHouseInfoDiscountView = null;
	private TextView mHouseInfoDistributionInfoView = null;
	
	/**
	 * These stay null until a 100 reply with result 1 arrives, so clicks made earlier forward null
	 * extras.
	 */
	private String mTotalMinPrice = null;
	private String mTotalMaxPrice = null;
	private String mRoom = null;
	private String mHouseSMS = null;
	private String mUnitImageUrl = null;
	private String mHouseId = null;
	private String mHouseClass = null;
	private String mHousePic = null;
	private String mHouseData = null;
	
	/**
	 * Created with no looper argument while the activity is built, so it runs on the main thread;
	 * what 1 starts loading, 100 is the detail reply and 101 is the reservation reply.
	 */
	final Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 100 || msg.what == 101){
				// Both replies close the progress popup first, whatever their outcome.
				PopupMenuMan.closePopupProgMenu();
				// Stays 0 when the download itself failed, and that 0 is what the failure notice
				// receives.
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK){
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if (msg.what == 100){
						// Success needs both result 1 and a non-null payload; anything else goes
						// to the default notice with the server message.
						if (result == 1 && retData.obj != null){
							MainDataMan.ParsedUnitDetail retInfo = (MainDataMan.ParsedUnitDetail)retData.obj;
							mTotalMinPrice = retInfo.total_minprice;
							mTotalMaxPrice = retInfo.total_maxprice;
							mRoom = retInfo.room;
							mHouseSMS = retInfo.house_sms;
							mUnitImageUrl = retInfo.room_image;
							mHouseId = retInfo.house_id;
							// Splits the hours left into days and hours: 50 hours gives theDay 2
							// and theHours 2. A negative value such as -5 gives 0 days and -5
							// hours, because integer division truncates toward zero.
							int leaveHours = MainDataMan.GetLeavedHoursFromNow(retInfo.house_sale_overtime);
							int theDay = leaveHours/24;
							int theHours = leaveHours - theDay*24;
							mDnBarTimeView.setText(theDay + getString(R.string.all_day) + theHours + getString(R.string.all_hour));
							// When loadBitmap returns false, the placeholder is shown; when it
							// returns true, the image is left to the loader.
							if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(mInfoPicView, retInfo.room_image)) {
								mInfoPicView.setImageResource(R.drawable.image_load);
				        	}
							mInfoRoomView.setText(retInfo.example_name);
							mInfoSellNumView.setText(retInfo.example_salenum + getString(R.string.all_tao));
							mInfoSeeMatchView.setText(mMatch + "");
							mBaseInfoLabelView.setText(getString(R.string.unitinfobase));
							mBaseInfo1View.setText(getString(R.string.unitinfo1) + retInfo.house_address);
							mBaseInfo2View.setText(getString(R.string.unitinfo2) + retInfo.house_average_price + getString(R.string.all_yuanm2));
							mBaseInfo3View.setText(getString(R.string.unitinfo3) + retInfo.example_floor_layout);
							mBaseInfo4View.setText(getString(R.string.unitinfo4) + retInfo.example_decoration);
							mBaseInfo5View.setText(getString(R.string.unitinfo5) + retInfo.example_all_area + getString(R.string.all_mi));
							mBaseInfo6View.setText(getString(R.string.unitinfo6) + retInfo.example_toilet);
							mBaseInfo7View.setText(getString(R.string.unitinfo7) + retInfo.example_cabinet);
							mBaseInfo8View.setText(getString(R.string.unitinfo8) + retInfo.example_appliance);
							mBaseInfo9View.setText(getString(R.string.unitinfo9) + retInfo.example_drawingroom);
							mBaseInfo10View.setText(getString(R.string.unitinfo10) + retInfo.example_master_bedroom);
							mBaseInfo11View.setText(getString(R.string.unitinfo12) + retInfo.example_bath);
							mBaseInfo12View.setText(getString(R.string.unitinfo13) + retInfo.example_floorstuff);
							mBaseInfo91View.setText(getString(R.string.unit_size) + retInfo.total_area + getString(R.string.all_m2));
							// The price range is built from total_minprice and total_maxprice
							// joined by a hyphen, the same values later passed to the match
							// screen.
							mBaseInfo92View.setText(getString(R.string.unit_singleprice) + retInfo.total_minprice + "-" + retInfo.total_maxprice + getString(R.string.all_wan));
							
							if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(mHouseInfoPicView, retInfo.house_pic)) {
								mHouseInfoPicView.setImageResource(R.drawable.image_load);
				        	}
							mHouseInfoNameView.setText(retInfo.house_name);
							// Joins district and section: with both present it gives "district |
							// section", with one only that one, and with neither the class view
							// receives null.
							String strHouseClass = null;
							if (retInfo.house_district != null){
								strHouseClass = retInfo.house_district;
							}
							if (retInfo.house_Section != null){
								if (strHouseClass == null){
									strHouseClass = retInfo.house_Section;
								}else{
									strHouseClass += " | " + retInfo.house_Section;
								}
							}
							// Kept so the 101 reply can forward house class, picture and data to
							// the success screen.
							mHouseClass = strHouseClass;
							mHousePic = retInfo.house_pic;
							mHouseData = retInfo.house_data;
							mHouseInfoClassView.setText(strHouseClass);
							mHouseInfoSizeView.setText(getString(R.string.house_size) + retInfo.house_less_area + "-" + retInfo.house_most_area + getString(R.string.all_m2));
							mHouseInfoPriceView.setText(getString(R.string.house_price) + retInfo.house_less_price + "-" + retInfo.house_most_price + getString(R.string.all_wan));
							// Wrapping in <u> makes Html.fromHtml render the discount underlined;
							// any markup inside house_discount is interpreted as well.
							mHouseInfoDiscountView.setText(Html.fromHtml("<u>" + retInfo.house_discount + "</u>"));
							mHouseInfoDistributionInfoView.setText(retInfo.fenxiao + getString(R.string.house_distributioninfo));
						}else{
							NetworkMan.RetDefaultNotice(UnitDetailActivity.this, msg.arg1, result, retData.msg);
						}
					}else if (msg.what == 101){
						// The success intent combines the user name and mobile from this reply
						// with mHouseName from the launching intent and the house fields stored by
						// the 100 reply.
						if (result == 1 && retData.obj != null){
							MainDataMan.ParsedReservation retInfo = (MainDataMan.ParsedReservation)retData.obj;
							Intent resultIntent = new Intent();
							resultIntent.putExtra("username", retInfo.user_realname);
							resultIntent.putExtra("usermobile", retInfo.user_mobile);
							resultIntent.putExtra("housename", mHouseName);
							resultIntent.putExtra("houseclass", mHouseClass);
							resultIntent.putExtra("housepic", mHousePic);
							resultIntent.putExtra("housedata", mHouseData);
							resultIntent.putExtra("houseid", mHouseId);
							resultIntent.setClass(UnitDetailActivity.this,  ReserveSuccessActivity.class);
			                startActivity(resultIntent);
						}else{
							NetworkMan.RetDefaultNotice(UnitDetailActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}else{
					// Download failure: the notice gets the arg1 code, a result of 0 and no server
					// message.
					NetworkMan.RetDefaultNotice(UnitDetailActivity.this, msg.arg1, result, null);
				}
			}else if (msg.what == 1){
				// The popup opened here is closed by the 100 branch when the reply arrives.
				PopupMenuMan.showPopupProgMenu(UnitDetailActivity.this, R.id.unitDetailRoot,
						getString(R.string.connect_loading));
				InterfaceUnitDetail(mExampleId);
			}
			// Called after every message, including ones with what-codes this handler ignores.
			super.handleMessage(msg);
    	}
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unitdetail);
        
        // Paired with the false call in onDestroy.
        MainDataMan.TrackPage("UnitDetail", true);
        
        Intent intent = getIntent();
        mExampleId = intent.getStringExtra("exampleid");
        mHouseName = intent.getStringExtra("housename");
        mMatch = intent.getIntExtra("match", 0);
        
        RelativeLayout commonTopLBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopLBtnGroup);
        RelativeLayout commonTopRBtnGroupView = (RelativeLayout) findViewById(R.id.commonTopRBtnGroup);
        // Only the left button is used; the right group is hidden for this screen.
        commonTopRBtnGroupView.setVisibility(View.GONE);
        TextView commonTopTitleView = (TextView) findViewById(R.id.commonTopTitle);
        commonTopTitleView.setText(mHouseName);
        
        TextView commonTopLBtnTextView = (TextView) findViewById(R.id.commonTopLBtnText);
        commonTopLBtnTextView.setText(R.string.all_back);
        // The left "back" button just finishes the activity.
        commonTopLBtnGroupView.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				finish();
 			}
 		});
        
        mInfoPicGroupView = (RelativeLayout) findViewById(R.id.unitDetailInfoImageGroup);
        mInfoPicView = (ImageView) findViewById(R.id.unitDetailInfoPicture);
        mInfoRoomView = (TextView) findViewById(R.id.unitDetailInfoRoom);
        mInfoSellNumView = (TextView) findViewById(R.id.unitDetailInfoSellNum);
        mInfoSeeMatchView = (TextView) findViewById(R.id.unitDetailInfoSeeMatchNum);
        
        mBaseInfoLabelView = (TextView) findViewById(R.id.unitDetailInfoBaseLabel);
        mBaseInfo1View = (TextView) findViewById(R.id.unitDetailInfoBase11);
        mBaseInfo2View = (TextView) findViewById(R.id.unitDetailInfoBase12);
        mBaseInfo3View = (TextView) findViewById(R.id.unitDetailInfoBase21);
        mBaseInfo4View = (TextView) findViewById(R.id.unitDetailInfoBase22);
        mBaseInfo5View = (TextView) findViewById(R.id.unitDetailInfoBase31);
        mBaseInfo6View = (TextView) findViewById(R.id.unitDetailInfoBase32);
        mBaseInfo7View = (TextView) findViewById(R.id.unitDetailInfoBase41);
        mBaseInfo8View = (TextView) findViewById(R.id.unitDetailInfoBase42);
        mBaseInfo9View = (TextView) findViewById(R.id.unitDetailInfoBase51);
        mBaseInfo10View = (TextView) findViewById(R.id.unitDetailInfoBase52);
        mBaseInfo11View = (TextView) findViewById(R.id.unitDetailInfoBase61);
        mBaseInfo12View = (TextView) findViewById(R.id.unitDetailInfoBase62);
        mBaseInfo91View = (TextView) findViewById(R.id.unitDetailInfoBase91);
        mBaseInfo92View = (TextView) findViewById(R.id.unitDetailInfoBase92);
        
        mHouseInfoPicView = (ImageView) findViewById(R.id.unitDetailHouseInfoPicture);
        mHouseInfoNameView = (TextView) findViewById(R.id.unitDetailHouseInfoName);
        mHouseInfoClassView = (TextView) findViewById(R.id.unitDetailHouseInfoClass);
        mHouseInfoSizeView = (TextView) findViewById(R.id.unitDetailHouseInfoSize);
        mHouseInfoPriceView = (TextView) findViewById(R.id.unitDetailHouseInfoPrice);
        mHouseInfoDiscountView = (TextView) findViewById(R.id.unitDetailHouseInfo2Discount);
        mHouseInfoDistributionInfoView = (TextView) findViewById(R.id.unitDetailHouseInfo2Text);
        
        RelativeLayout seeMatchGroupView = (RelativeLayout) findViewById(R.id.unitDetailInfoSeeGroup);
        // Opens MatchCustomerActivity with the house id, price range, room and SMS text from the
        // detail reply; before that reply all five extras are null.
        seeMatchGroupView.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				Intent priceMatchIntent = new Intent();
 				priceMatchIntent.putExtra("houseid", mHouseId);
 				priceMatchIntent.putExtra("totalminprice", mTotalMinPrice);
 				priceMatchIntent.putExtra("totalmaxprice", mTotalMaxPrice);
 				priceMatchIntent.putExtra("room", mRoom);
 				priceMatchIntent.putExtra("smstext", mHouseSMS);
 				priceMatchIntent.setClass(UnitDetailActivity.this,  MatchCustomerActivity.class);
                startActivity(priceMatchIntent);
 			}
 		});
        
        RelativeLayout dnBarBtnView = (RelativeLayout) findViewById(R.id.unitDetailDnBarBtn);
        dnBarBtnView.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				// Clicks do nothing unless the user is logged in and a detail reply has set
 				// mHouseId. Otherwise a confirm dialog is shown, and only choice 0 shows the
 				// upload popup and sends the request.
 				if (MainDataMan.g_mainDataMan.m_loginInfo.isLogin && mHouseId != null){
 					PopupMenuMan.showPopupDialogMenu(UnitDetailActivity.this, R.id.unitDetailRoot,
 							getString(R.string.house_reservesure), new PopupMenuMan.ClickItemCallback(){
 						public void OnItemClick(int index, Object obj) {
 							if (index == 0){
 								PopupMenuMan.showPopupProgMenu(UnitDetailActivity.this, R.id.unitDetailRoot,
 	    								getString(R.string.connect_uploading));
 								InterfaceAddReservation(mHouseId);
 							}
 						}
 					});
 				}
 			}
 		});
        
        mDnBarTimeView = (TextView) findViewById(R.id.unitDetailDnBarTime);
        
        // mUnitImageUrl is null until the detail loads, so an early tap passes null to the picture
        // popup.
        mInfoPicGroupView.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View arg0) {
 				PopupMenuMan.showPopupPictureMenu(UnitDetailActivity.this, R.id.unitDetailRoot, mUnitImageUrl);
 			}
 		});
        
        // Without an example id, no request is started and the views keep their layout defaults.
        if (mExampleId != null){
        	NetworkMan.WaitToStartTask(mHandler, 1, 500);
        }
    }
    
    @Override
	protected void onDestroy() {
    	MainDataMan.TrackPage("UnitDetail", false);
		// A start or reply still queued is dropped, so it does not run on the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
    /**
     * Sends the admin id, the example id and the login name as "mobileNumber"; the reply is
     * delivered to mHandler as what 100.
     */
    private void InterfaceUnitDetail(String exampleid){
    	String[] namesArray = {"adminid", "example_id", "mobileNumber"};
		String[] valuesArray = {MainDataMan.g_mainDataMan.m_loginInfo.adminid, exampleid, MainDataMan.g_mainDataMan.m_loginInfo.loginName};
		NetworkMan networkMan = new NetworkMan(mHandler, 100, 0);
		networkMan.StartConnect("house_leixing_detail", namesArray, valuesArray, null, 0);
    }
    
    /**
     * Sends the admin id, the house id and the login name under "m"; the reply is delivered to
     * mHandler as what 101.
     */
    private void InterfaceAddReservation(String houseid){
    	String[] namesArray = {"adminid", "houseid", "m"};
		String[] valuesArray = {MainDataMan.g_mainDataMan.m_loginInfo.adminid, houseid, MainDataMan.g_mainDataMan.m_loginInfo.loginName};
		NetworkMan networkMan = new NetworkMan(mHandler, 101, 0);
		networkMan.StartConnect("addreservation", namesArray, valuesArray, null, 0);
    }
}
