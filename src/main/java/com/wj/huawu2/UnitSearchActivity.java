/*
 * Collects house-search filters from the user and sends them as one "requestsearch" POST. Price,
 * rail, area and type picks store numeric ids from version data, while room, hall and toilet picks
 * store the chosen text. School and ZX are two-image toggles that hold 0 or 1. Picking an area
 * opens SearchPlateActivity, whose result fills in the plate id. The search button shows a
 * progress popup and posts through NetworkMan; mHandler closes the popup, stores a returned list
 * in shared page data, and replaces this screen with HouseListActivity.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.huawu2.PopupMenuMan.ClickItemCallback;

import java.util.ArrayList;

public class UnitSearchActivity extends Activity {
	private TextView mPriceView = null; 
	private TextView mRoomView = null; 
	private TextView mHallView = null; 
	private TextView mToiletView = null; 
	private TextView mRailView = null; 
	private TextView mAreaView = null; 
	private TextView mTypeView = null; 
	
	private ImageView mSchoolSelect01 = null; 
	private ImageView mSchoolSelect02 = null; 
	private ImageView mZXSelect01 = null; 
	private ImageView mZXSelect02 = null; 
	
	/**
	 * Selected ids start at 0 and selected texts at null; null texts are sent as empty strings and
	 * a null plate id is sent as "0", so an untouched form still makes a complete request.
	 */
	private int mSelectPriceId = 0;
	private String mSelectRoomText = null;
	private String mSelectHallText = null;
	private String mSelectToiletText = null;
	private int mSelectRailId = 0;
	private int mSelectAreaId = 0;
	private String mSelectPlateId = null;
	private int mSelectTypeId = 0;
	private int mSelectSchoolValue = 0;
	private int mSelectZXValue = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unitsearch);
        // Marks the page as shown; onDestroy makes the matching call with false.
        MainDataMan.TrackPage("UnitSearch", true);
        
        RelativeLayout btnLGroup = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
        RelativeLayout btnRGroup = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
        // Only the left (back) button of the shared top bar is used here, so the right group is
        // hidden.
        btnRGroup.setVisibility(View.GONE);
        TextView title = (TextView)findViewById(R.id.commonTopTitle);
        title.setText(R.string.unit_search);
        TextView lText = (TextView)findViewById(R.id.commonTopLBtnText);
        lText.setText(R.string.all_back);
        btnLGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        mPriceView = (TextView)findViewById(R.id.unitSearchPriceText);
        RelativeLayout priceEditGroup = (RelativeLayout)findViewById(R.id.unitSearchPriceEditGroup);
        priceEditGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_PRICE);
            	// The menu opens only when the names list and the ids array both exist, because a
            	// pick maps a row index into both of them; otherwise a "no list data" toast is
            	// shown.
            	if (data != null && data.namesArray != null && data.ids != null)
            		DropDownListMenu(1, R.id.unitSearchPriceText, mPriceView, data.namesArray);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });
        
        mRoomView = (TextView)findViewById(R.id.unitSearchRoomText);
        RelativeLayout roomEditGroup = (RelativeLayout)findViewById(R.id.unitSearchRoomEditGroup);
        roomEditGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Room, hall and toilet lists are plain string lists with no ids, so only a null
            	// list blocks the menu.
            	ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataRoomList;
            	if (data != null)
            		DropDownListMenu(2, R.id.unitSearchRoomText, mRoomView, data);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });

        mHallView = (TextView)findViewById(R.id.unitSearchHallText);
        RelativeLayout hallEditGroup = (RelativeLayout)findViewById(R.id.unitSearchHallEditGroup);
        hallEditGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataHallList;
            	if (data != null)
            		DropDownListMenu(3, R.id.unitSearchHallText, mHallView, data);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });

        mToiletView = (TextView)findViewById(R.id.unitSearchWashroomText);
        RelativeLayout toiletEditGroup = (RelativeLayout)findViewById(R.id.unitSearchToiletEditGroup);
        toiletEditGroup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataToiletList;
            	if (data != null)
            		DropDownListMenu(4, R.id.unitSearchWashroomText, mToiletView, data);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });
        
        // Rail, area and type take clicks on the text view itself, not on a surrounding edit group
        // like price, room and toilet.
        mRailView = (TextView)findViewById(R.id.unitSearchRailText);
        mRailView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_RAIL);
            	if (data != null && data.namesArray != null && data.ids != null)
            		DropDownListMenu(5, R.id.unitSearchRailText, mRailView, data.namesArray);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });
        
        mAreaView = (TextView)findViewById(R.id.unitSearchAreaText);
        mAreaView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
            	if (data != null && data.namesArray != null && data.ids != null)
            		DropDownListMenu(6, R.id.unitSearchAreaText, mAreaView, data.namesArray);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });
        
        mTypeView = (TextView)findViewById(R.id.unitSearchTypeText);
        mTypeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_HOUSETYPE);
            	if (data != null && data.namesArray != null && data.ids != null)
            		DropDownListMenu(7, R.id.unitSearchTypeText, mTypeView, data.namesArray);
            	else
            		PopupMenuMan.ShowToastText(UnitSearchActivity.this, getString(R.string.all_nolistdata));
            }
        });

        mSchoolSelect01 = (ImageView)findViewById(R.id.unitSearchSchoolSelect1);
        mSchoolSelect02 = (ImageView)findViewById(R.id.unitSearchSchoolSelect2);
        mZXSelect01 = (ImageView)findViewById(R.id.unitSearchZXSelect1);
        mZXSelect02 = (ImageView)findViewById(R.id.unitSearchZXSelect2);
        
        LinearLayout schoolGroup1View = (LinearLayout)findViewById(R.id.unitSearchSchoolGroup1);
        schoolGroup1View.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SetSelectSchool(1);
            }
        });
        LinearLayout schoolGroup2View = (LinearLayout)findViewById(R.id.unitSearchSchoolGroup2);
        schoolGroup2View.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SetSelectSchool(0);
            }
        });
        LinearLayout zxGroup1View = (LinearLayout)findViewById(R.id.unitSearchZXGroup1);
        zxGroup1View.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SetSelectZX(1);
            }
        });
        LinearLayout zxGroup2View = (LinearLayout)findViewById(R.id.unitSearchZXGroup2);
        zxGroup2View.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SetSelectZX(0);
            }
        });
        // Default state: school is 0, which selects the second image, and ZX is 1, which selects
        // the first image.
        SetSelectSchool(0);
        SetSelectZX(1);
        
        RelativeLayout search2BtnView = (RelativeLayout)findViewById(R.id.unitSearchBtnSearch2);
        search2BtnView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The progress popup stays up until mHandler receives the what=100 reply and
                // closes it.
                PopupMenuMan.showPopupProgMenu(UnitSearchActivity.this, R.id.unitSearchRoot, getString(R.string.connect_loading)); 
                // Int selections are sent as decimal strings, e.g. mSelectRailId 0 becomes "0".
                // Argument order must match the parameter order of InterfaceRequestSearch2.
                InterfaceRequestSearch2(
                		"" + mSelectPriceId, 
                		mSelectRoomText, 
                		mSelectHallText, 
                		mSelectToiletText, 
                		"" + mSelectRailId, 
                		"" + mSelectTypeId, 
                		"" + mSelectSchoolValue, 
                		"" + mSelectZXValue, 
                		"" + mSelectAreaId, 
                		mSelectPlateId);
            }
        });

    }

    @Override
    protected void onDestroy() {
    	MainDataMan.TrackPage("UnitSearch", false);
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 6 matches the startActivityForResult call made when an area is picked. When
    	// plateid is missing, mSelectPlateId stays null (it was cleared at the area pick), so the
    	// request sends "0" for section.
    	if (resultCode == RESULT_OK && requestCode == 6) {
    		String plateid = data.getStringExtra("plateid");
    		String platename = data.getStringExtra("platename");
    		if (plateid != null) {
    			mSelectPlateId = plateid;
    			mAreaView.setText(platename);
    		}
    	}
    }
    
    private void InterfaceRequestSearch2(
    		String price, String room, String hall, String toliet, 
    		String track, String leixing, String school, String decoration,
    		String district, String section) {
    	// Keys and values are parallel arrays of 12 entries; each key is paired with the value at
    	// the same index, so both must be edited together.
    	String[] sendPostKeys = {
        	"adminid",
        	"price",
        	"room",
        	"hall",
        	"toliet",
        	"track",
        	"leixing",
        	"school",
        	"decoration",
        	"district",
        	"section",
        	"mobilenumer",
        };
        // The first and last values come from the shared login info, not from the form.
        String[] sendPostValues = {
        	MainDataMan.g_mainDataMan.m_loginInfo.adminid,
        	price,
        	room == null ? "" : room,
        	hall == null ? "" : hall,
        	toliet == null ? "" : toliet,
        	track,
        	leixing,
        	school,
        	decoration,
        	district,
        	section == null ? "0" : section,
        	MainDataMan.g_mainDataMan.m_loginInfo.loginName,
        };
        // The 100 passed here is the message what value that mHandler checks for to recognise this
        // reply.
        new NetworkMan(mHandler, 100, 1).StartConnect("requestsearch", sendPostKeys, sendPostValues, null, 0);
    }

    /**
     * The type code picks which field the chosen row updates: 1 price, 2 room, 3 hall, 4 toilet, 5
     * rail, 6 area, 7 type. The callback gets the row index in what and reads the list again from
     * the shared data when it runs.
     */
    private void DropDownListMenu(final int type, int rootResId, View anchor, ArrayList<String> dataList){
    	DropdownMenu dropmenu = new DropdownMenu();
    	int[] locations = new int[2];
		// getLocationOnScreen fills x and y; only the anchor's y, locations[1], is passed to
		// position the menu.
		anchor.getLocationOnScreen(locations);
    	dropmenu.showPopupDropListMenu(UnitSearchActivity.this, rootResId, locations[1], false, dataList, null,
                new ClickItemCallback() {
                    public void OnItemClick(final int what, final Object obj) {
                    	if (type == 1) {
                        	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_PRICE);
                        	// The row index must be valid for both the names list and the ids
                        	// array, since the stored id and the shown name come from the same
                        	// index.
                        	if (what >= 0 && what < data.namesArray.size() && what < data.ids.length) {
                        		// The view is only updated when the id changes; picking the
                        		// current price again leaves text and colour as they are.
                        		if (mSelectPriceId != data.ids[what]) {
                        			mSelectPriceId = data.ids[what];
                        			// Opaque dark grey, used by every field to show that a value
                        			// has been picked.
                        			mPriceView.setTextColor(0xff1f1f1f);
                                	mPriceView.setText(data.namesArray.get(what));
                        		}
                        	}
                    	}
                    	else if (type == 2) {
                    		ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataRoomList;
                        	if (what >= 0 && what < data.size()) {
                        		// The row's text itself is stored and later sent as the room
                        		// value.
                        		mSelectRoomText = data.get(what);
                        		mRoomView.setTextColor(0xff1f1f1f);
                            	mRoomView.setText(mSelectRoomText);
                        	}
                    	}
                    	else if (type == 3) {
                    		ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataHallList;
                        	if (what >= 0 && what < data.size()) {
                        		mSelectHallText = data.get(what);
                        		mHallView.setTextColor(0xff1f1f1f);
                            	mHallView.setText(mSelectHallText);
                        	}
                    	}
                    	else if (type == 4) {
                    		ArrayList<String> data = MainDataMan.g_mainDataMan.m_dataToiletList;
                        	if (what >= 0 && what < data.size()) {
                        		mSelectToiletText = data.get(what);
                        		mToiletView.setTextColor(0xff1f1f1f);
                            	mToiletView.setText(mSelectToiletText);
                        	}
                    	}
                    	else if (type == 5) {
                        	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_RAIL);
                        	if (what >= 0 && what < data.namesArray.size() && what < data.ids.length) {
                        		if (mSelectRailId != data.ids[what]) {
                        			mSelectRailId = data.ids[what];
                        			mRailView.setTextColor(0xff1f1f1f);
                                	mRailView.setText(data.namesArray.get(what));
                        		}
                        	}
                    	}
                    	else if (type == 6) {
                        	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA);
                        	if (what >= 0 && what < data.namesArray.size() && what < data.ids.length) {
                       			// Unlike the other id fields, area has no same-id check: any valid
                       			// pick resets the plate and opens the plate picker again.
                       			mSelectAreaId = data.ids[what];
                       			mAreaView.setTextColor(0xff1f1f1f);
                               	mAreaView.setText(data.namesArray.get(what));
                               	mSelectPlateId = null;
                               	//search plate, jump to SearchPlateActivity
                               	Intent intent = new Intent();
                                // The extras tell SearchPlateActivity the chosen area id and pass
                                // gotosearch as false; its reply arrives in onActivityResult with
                                // code 6.
                                intent.putExtra("gotosearch", false);
                           		intent.putExtra("areaid", mSelectAreaId);
                                intent.setClass(UnitSearchActivity.this, SearchPlateActivity.class);
                                startActivityForResult(intent, 6);
                        	}
                    	}
                    	else if (type == 7) {
                        	MainDataMan.VersionDataItem data = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_HOUSETYPE);
                        	if (what >= 0 && what < data.namesArray.size() && what < data.ids.length) {
                        		if (mSelectTypeId != data.ids[what]) {
                        			mSelectTypeId = data.ids[what];
                        			mTypeView.setTextColor(0xff1f1f1f);
                                	mTypeView.setText(data.namesArray.get(what));
                        		}
                        	}
                    	}
                    }
            }
    	); 
    }
    
    /**
     * Any nonzero value is treated as 1, e.g. SetSelectSchool(5) stores 1 and selects the first
     * image. Exactly one of the two images is selected afterwards.
     */
    private void SetSelectSchool(int value) {
    	if (value == 0)
    		mSelectSchoolValue = 0;
    	else
    		mSelectSchoolValue = 1;
    	if (mSelectSchoolValue == 0) {
    		mSchoolSelect01.setSelected(false);
    		mSchoolSelect02.setSelected(true);
    	}
    	else { 
    		mSchoolSelect01.setSelected(true);
    		mSchoolSelect02.setSelected(false);
    	}
    }
    
    /**
     * Same 0/1 normalisation and paired-image display as SetSelectSchool, applied to the ZX
     * toggle.
     */
    private void SetSelectZX(int value) {
    	if (value == 0)
    		mSelectZXValue = 0;
    	else
    		mSelectZXValue = 1;
    	if (mSelectZXValue == 0) {
    		mZXSelect01.setSelected(false);
    		mZXSelect02.setSelected(true);
    	}
    	else if (mSelectZXValue == 1) {
    		mZXSelect01.setSelected(true);
    		mZXSelect02.setSelected(false);
    	}
    }
    
	/**
	 * Receives the NetworkMan reply for the search request; only what == 100 is handled, and every
	 * message is still passed on to super.
	 */
	final Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	int retNum = 0;
	    	if (msg.what == 100) {
	            // The popup is closed first, so it goes away on success and on failure alike.
	            PopupMenuMan.closePopupProgMenu();
		    	if (msg.arg1 == HttpDownloader.RET_OK)
		    	{
	            	MainDataMan.ParsedData retData;
                    
	            	retData = (MainDataMan.ParsedData)msg.obj;
	            	// Here result 1 with a non-null payload counts as success.
	            	retNum = retData.result;
	            	if (msg.what == 100)
	            	{
	            		if (retNum == 1 && retData.obj != null)
	            		{
	            			// The list is handed over through shared page data rather than the
	            			// Intent; HouseListActivity gets only the fromrequest flag.
	            			MainDataMan.g_mainDataMan.m_pageLocalData.searchHouseListData = (ArrayList)retData.obj;
	            			Intent intent = new Intent();
	            			intent.putExtra("fromrequest", true);
	            			intent.setClass(UnitSearchActivity.this, HouseListActivity.class);
	            			startActivity(intent);
	            			// After a successful search, finish removes this screen, so going back
	            			// from the list skips the form.
	            			finish();
	            		}
	            		else
	            			NetworkMan.RetDefaultNotice(UnitSearchActivity.this, msg.arg1, retNum, retData.msg);
	            	}
		    	}
		    	else
		    	{
		    		// For a connection-level failure retNum is still 0 and no message is passed.
		    		NetworkMan.RetDefaultNotice(UnitSearchActivity.this, msg.arg1, retNum, null);
		    	}
	    	}
	        super.handleMessage(msg);
	    }
	};
}
