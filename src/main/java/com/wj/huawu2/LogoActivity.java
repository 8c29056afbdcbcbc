/*
 * Runs the startup screen as a chain of handler steps. Step 1 loads app data and asks the server
 * for the data version. The reply leads either to downloading out-of-date data types one at a time
 * (step 2, with replies tagged 101) or to loading cached data from files (step 3), and both paths
 * reach step 4, which logs in with the stored credentials. mVersionDataStates,
 * mVersionDataUpdateIndex and mNewVersionNo are set by StartVersionDataUpdate and advanced by
 * ContinueVersionDataDone, and the UpdateMenu popup shows the states. The login reply opens
 * RecommendActivity or PromotionActivity and finishes this activity.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class LogoActivity extends Activity
{
	/**
	 * Set in onCreate so onDestroy can log how long the screen stayed up.
	 */
	private long standStartTime = 0;
	private TextView			mLogoText		= null;

	/**
	 * Codes 1 to 4 are the local steps, scheduled through NetworkMan.WaitToStartTask. Codes 100 to
	 * 102 are NetworkMan replies, with the return code in arg1 and a MainDataMan.ParsedData in
	 * obj. Replies tagged 105 from InterfaceSoftAction match no branch. The no-argument Handler()
	 * binds to the looper of the thread that builds the activity, so every step runs there.
	 */
	final Handler				mHandler		= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														// All three reply kinds close the progress popup
														// first. Step 4 opens it before login, and it stays
														// open until this point.
														if (msg.what == 100 || msg.what == 101 || msg.what == 102)
														{
															PopupMenuMan.closePopupProgMenu();

															// Stays 0 when the connection fails, so
															// RetDefaultNotice then gets result 0 and a null
															// message.
															int result = 0;
															if (msg.arg1 == HttpDownloader.RET_OK)
															{
																MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
																result = retData.result;
																if (msg.what == 100)
																{
																	if (result == 1 && retData.obj != null)
																	{
																		// Kept globally. Its versions string is the single
																		// number that each saved per-type version is
																		// compared against.
																		MainDataMan.g_mainDataMan.m_newDataVersion = (MainDataMan.ParsedVersion) retData.obj;
																		if (StartVersionDataUpdate(MainDataMan.g_mainDataMan.m_newDataVersion.versions))
																		{
																			mLogoText.setText("正在更新版本数据。。。");
																			NetworkMan.WaitToStartTask(mHandler, 2, 500);
																		}
																		else
																		{
																			mLogoText.setText("正在初始化版本数据。。。");
																			NetworkMan.WaitToStartTask(mHandler, 3, 500);
																		}
																	}
																	else
																	{
																		mLogoText.setText("版本数据更新失败");
																		NetworkMan.RetDefaultNotice(LogoActivity.this, msg.arg1, result, retData.msg);
																	}
																}
																else if (msg.what == 101)
																{
																	// A refused slot is still reported to
																	// ContinueVersionDataDone, marked as failed, so the
																	// chain moves on to later slots.
																	boolean isOK = false;
																	if (result == 1)
																		isOK = true;
																	else
																		NetworkMan.RetDefaultNotice(LogoActivity.this, msg.arg1, result, retData.msg);
																	// If the static flag is off, the reply is dropped
																	// and no further slot is requested.
																	if (UpdateMenu.mIsUpdating)
																	{
																		if (ContinueVersionDataDone(isOK))
																		{
																			NetworkMan.WaitToStartTask(mHandler, 2, 500); // 继续版本数据更新
																		}
																	}
																}
																else if (msg.what == 102)
																{
																	if (result == 1 && retData.obj != null)
																	{
																		MainDataMan.ParsedLogin retInfo = (MainDataMan.ParsedLogin) retData.obj;
																		String companyName = retInfo.Company_name;
																		String storeName = retInfo.Store_name;
																		// A negative index means the company id is not in
																		// the cached company data. Both names then stay as
																		// the server sent them, which may be null.
																		int companyIndex = MainDataMan.g_mainDataMan.GetVersionDataIndexById(MainDataMan.VERSIONDATA_TYPE_COMPANY,
																				retInfo.CompanyID);
																		if (companyIndex >= 0)
																		{
																			if (companyName == null)
																			{
																				MainDataMan.VersionDataItem versionItem = MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_COMPANY);
																				if (versionItem != null)
																				{
																					companyName = versionItem.names[companyIndex];
																				}
																			}
																			if (storeName == null)
																			{
																				// Stores are looked up in the sub-data of the
																				// matched company, keyed by the store id as a
																				// string.
																				MainDataMan.VersionSubData storeData = MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(MainDataMan.VERSIONDATA_TYPE_COMPANY, companyIndex);
																				storeName = MainDataMan.g_mainDataMan.GetVersionSubDataNameById(storeData, ""
																						+ retInfo.WhereStoresID);
																			}
																		}
																		// The login type, name and password come from the
																		// stored login info, not from the reply.
																		MainDataMan.g_mainDataMan.SetUserLogin(LogoActivity.this,
																				MainDataMan.g_mainDataMan.m_loginInfo.loginType,
																				MainDataMan.g_mainDataMan.m_loginInfo.loginName,
																				MainDataMan.g_mainDataMan.m_loginInfo.loginPSW, retInfo.id, retInfo.RealName,
																				retInfo.CompanyID, retInfo.WhereStoresID, companyName, storeName, retInfo.grade_type);
																	}
																	else
																		NetworkMan.RetDefaultNotice(LogoActivity.this, msg.arg1, result, retData.msg);

																	Intent intent = new Intent();
																	// Runs after both success and refusal, so a refused
																	// login still leaves the logo screen. isLogin
																	// decides where the user goes.
																	if (MainDataMan.g_mainDataMan.m_loginInfo.isLogin)
																		intent.setClass(LogoActivity.this, RecommendActivity.class);
																	else
																		intent.setClass(LogoActivity.this, PromotionActivity.class);
																	startActivity(intent);
																	finish();
																}
															}
															else
															{
																mLogoText.setText("网络连接失败");
																NetworkMan.RetDefaultNotice(LogoActivity.this, msg.arg1, result, null);
																// A failed slot or login moves on as a refused one does.
																if (msg.what == 101 && UpdateMenu.mIsUpdating && ContinueVersionDataDone(false))
																	NetworkMan.WaitToStartTask(mHandler, 2, 500);
																else if (msg.what == 102)
																{
																	startActivity(new Intent(LogoActivity.this, PromotionActivity.class));
																	finish();
																}
															}
														}
														else if (msg.what == 1)
														{ // 加载用户配置
															// Runs before the two requests below, which read
															// fields of MainDataMan.g_mainDataMan.
															MainDataMan.InitAPPData(LogoActivity.this);
															mLogoText.setText("正在检查数据版本号。。。");
															InterfaceGetVersion();
															InterfaceSoftAction();
														}
														else if (msg.what == 2) // 开始版本数据更新
														{
															// Requests the slot already marked as updating by
															// StartVersionDataUpdate or ContinueVersionDataDone.
															// The slot index is turned into a server type code.
															InterfaceGetVersionData(GetVersionDataType(mVersionDataUpdateIndex));
														}
														else if (msg.what == 3) // 开始版本数据初始化
														{
															// Reached when no slot needs updating. The cached
															// data is loaded with flag true, and then login is
															// scheduled.
															MainDataMan.g_mainDataMan.ReadAllVersionDataFromFile(true);
															NetworkMan.WaitToStartTask(mHandler, 4, 500);
														}
														else if (msg.what == 4) // 开始登录
														{
															// All three stored values are needed. If any one is
															// null, login is skipped and the promotion screen
															// opens.
															if (MainDataMan.g_mainDataMan.m_loginInfo.loginName != null
																	&& MainDataMan.g_mainDataMan.m_loginInfo.loginPSW != null
																	&& MainDataMan.g_mainDataMan.m_loginInfo.loginType != null)
															{
																PopupMenuMan.showPopupProgMenu(LogoActivity.this, R.id.logoRoot, getString(R.string.connect_loginning));
																InterfaceLogin(MainDataMan.g_mainDataMan.m_loginInfo.loginName,
																		MainDataMan.g_mainDataMan.m_loginInfo.loginPSW,
																		MainDataMan.g_mainDataMan.m_loginInfo.loginType);
															}
															else
															{ // 没有配置
																Intent intent = new Intent();
																intent.setClass(LogoActivity.this, PromotionActivity.class);
																startActivity(intent);
																finish();
															}
														}
														// Runs for every message, including codes that no
														// branch handles.
														super.handleMessage(msg);
													}
												};

	/**
	 * The server's data version, with null or empty turned into "0". It is recorded for each type
	 * that downloads successfully.
	 */
	private String				mNewVersionNo	= null;
	private int[]				mVersionDataStates = null; // 0-初始化；1-下载中；2-已完成；3-已失败
	/**
	 * Index of the slot now downloading. It is left on the last slot handled once no slot remains.
	 */
	private int					mVersionDataUpdateIndex = 0;
	/**
	 * Created only when some slot needs an update. It stays null otherwise, which is why
	 * ContinueVersionDataDone checks it.
	 */
	private UpdateMenu			mUpdateMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.logo);
		MainDataMan.TrackPage("Logo", true);
		
		standStartTime = System.currentTimeMillis();

		mLogoText = (TextView) findViewById(R.id.logoInitText);

		TextView versionText = (TextView) findViewById(R.id.logoVersionText);
		versionText.setText(getString(R.string.logo_version) + MainDataMan.g_appVersion);

		// Starts the chain at step 1.
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	@Override
	protected void onDestroy()
	{
		MainDataMan.TrackPage("Logo", false);
		
		long standTime = System.currentTimeMillis() - standStartTime;
		System.out.println("logo stand: "+standTime);
		
		super.onDestroy();
	}
	
	private void InterfaceGetVersion()
	{
		String[] keys = { "adminid" };
		String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid };
		// The reply comes back to mHandler as code 100.
		NetworkMan network = new NetworkMan(mHandler, 100, 0);
		network.StartConnect("getversion", keys, values, null, 0);
	}

	private void InterfaceGetVersionData(int type)
	{
		String[] keys = { "adminid", "type" };
		// A zero-filled array as long as keys, as the other requests also pass.
		int[] isImages = new int[2];
		String[] values = { MainDataMan.g_mainDataMan.m_loginInfo.adminid, type + "" };
		// The third argument carries the requested type, unlike the other requests, which pass 0.
		NetworkMan network = new NetworkMan(mHandler, 101, type);
		network.StartConnect("getversiondata", keys, values, isImages, 0);
	}

	private void InterfaceLogin(String m, String psw, String type)
	{
		String[] keys = { "m", "p", "mobile_mark", "type", "souce" };
		int[] isImages = new int[5];
		// The device id from the content resolver is sent as mobile_mark, together with the fixed
		// value "2".
		String[] values = { m, psw, MainDataMan.GetMyAndroidID(getContentResolver()),
				type, "2" };
		NetworkMan network = new NetworkMan(mHandler, 102, 0);
		network.StartConnect("login", keys, values, isImages, 0);
	}
	
	private void InterfaceSoftAction()
	{		
		String[] keys = { "mobile_mark", "use_souce" };
		String[] values = { MainDataMan.GetMyAndroidID(getContentResolver()), "1" };
		NetworkMan network = new NetworkMan(mHandler, 105, 0);
		network.StartConnect("Soft_action", keys, values, null, 0);
	}

	/**
	 * Returns true only if some slot needs downloading, in which case the first such slot is
	 * already marked as updating. For example, if the saved versions match the new one for slots 0
	 * and 2 but not slot 3, the scan stops at slot 3: it is marked as updating and
	 * mVersionDataUpdateIndex becomes 3.
	 */
	private boolean StartVersionDataUpdate(String versionNo)
	{
		boolean bNeedUpdate = false;

		mNewVersionNo = versionNo;
		if (mNewVersionNo == null || mNewVersionNo.length() == 0)
			mNewVersionNo = "0";
		System.out.println("-- new version:" + mNewVersionNo);

		// The array is reused on a repeat call. The writes below reach index 8, so
		// UPDATE_ITEM_COUNT must be at least 9.
		if (mVersionDataStates == null)
			mVersionDataStates = new int[UpdateMenu.UPDATE_ITEM_COUNT];
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.houseNameVersion))
			mVersionDataStates[0] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[0] = UpdateMenu.STATE_TOUPDATE;
		mVersionDataStates[1] = UpdateMenu.STATE_UPDATED; // 该项始终视为已完成
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.companyVersion))
			mVersionDataStates[2] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[2] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.storeVersion))
			mVersionDataStates[3] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[3] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.areaVersion))
			mVersionDataStates[4] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[4] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.plateVersion))
			mVersionDataStates[5] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[5] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.priceVersion))
			mVersionDataStates[6] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[6] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.houseTypeVersion))
			mVersionDataStates[7] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[7] = UpdateMenu.STATE_TOUPDATE;
		if (mNewVersionNo.equals(MainDataMan.g_mainDataMan.m_saveDataVersion.railVersion))
			mVersionDataStates[8] = UpdateMenu.STATE_UPDATED;
		else
			mVersionDataStates[8] = UpdateMenu.STATE_TOUPDATE;

		for (int i = 0; i < mVersionDataStates.length; i++)
		{
			if (mVersionDataStates[i] == UpdateMenu.STATE_TOUPDATE)
			{
				mVersionDataStates[i] = UpdateMenu.STATE_UPDATING;
				bNeedUpdate = true;
				mVersionDataUpdateIndex = i;
				break;
			}
		}
		
		// The popup is shown only when downloads are pending. Otherwise the caller schedules step
		// 3.
		if (bNeedUpdate)
		{
			mUpdateMenu = new UpdateMenu();
			mUpdateMenu.showPopupUpdateMenu(LogoActivity.this, R.id.logoRoot, mVersionDataStates , new PopupMenuMan.ClickItemCallback()
			{
				@Override
				public void OnItemClick(int what, Object obj)
				{
					// When the update finishes or is stopped, settings are saved and login is
					// scheduled, and then the cached version data is reloaded with flag false.
					if (what == 1 || what == 0) // 更新完成、停止更新
					{
						MainDataMan.g_mainDataMan.SaveSettingsToFile(LogoActivity.this);
						NetworkMan.WaitToStartTask(mHandler, 4, 500); // 开始登录
						MainDataMan.g_mainDataMan.ReadAllVersionDataFromFile(false);
					}
				}
			});
		}

		return bNeedUpdate;
	}

	/**
	 * Closes the current slot and starts the next one. On success the slot is marked as updated
	 * and its type is stamped with mNewVersionNo; on failure it is marked as failed. It returns
	 * true only if a later slot still waiting to update was found and marked as updating. For
	 * example, if slot 3 succeeds and slot 4 is waiting, the index moves to 4 and the caller
	 * schedules step 2.
	 */
	private boolean ContinueVersionDataDone(boolean isOK)
	{
		boolean isContinue = false;
		if (mVersionDataUpdateIndex >= 0 && mVersionDataUpdateIndex < UpdateMenu.UPDATE_ITEM_COUNT)
		{
			if (isOK)
			{
				mVersionDataStates[mVersionDataUpdateIndex] = UpdateMenu.STATE_UPDATED;
				MainDataMan.g_mainDataMan.SetDataVersion(GetVersionDataType(mVersionDataUpdateIndex), mNewVersionNo);
			}
			else
				mVersionDataStates[mVersionDataUpdateIndex] = UpdateMenu.STATE_FAILED;
			
			// Scanning starts at the current index, which is no longer waiting to update, so
			// earlier slots are never revisited.
			for (int i = mVersionDataUpdateIndex; i < UpdateMenu.UPDATE_ITEM_COUNT; i++)
			{
				if (mVersionDataStates[i] == UpdateMenu.STATE_TOUPDATE)
				{
					mVersionDataStates[i] = UpdateMenu.STATE_UPDATING;
					isContinue = true;
					mVersionDataUpdateIndex = i;
					break;
				}
			}
			
			if (mUpdateMenu != null)
			{
				mUpdateMenu.UpdateStates(mVersionDataStates);
			}
		}
		return isContinue;
	}
	
	/**
	 * Maps a slot index to a server data type. For example, index 2 becomes
	 * VERSIONDATA_TYPE_COMPANY. Any index outside 0 to 8 returns 100.
	 */
	private int GetVersionDataType(int index)
	{
		int type = 100;
		if (index == 0)
			type = MainDataMan.VERSIONDATA_TYPE_HOUSE;
		else if (index == 1)
			type = MainDataMan.VERSIONDATA_TYPE_HOUSEFX;
		else if (index == 2)
			type = MainDataMan.VERSIONDATA_TYPE_COMPANY;
		else if (index == 3)
			type = MainDataMan.VERSIONDATA_TYPE_STORE;
		else if (index == 4)
			type = MainDataMan.VERSIONDATA_TYPE_AREA;
		else if (index == 5)
			type = MainDataMan.VERSIONDATA_TYPE_PLATE;
		else if (index == 6)
			type = MainDataMan.VERSIONDATA_TYPE_PRICE;
		else if (index == 7)
			type = MainDataMan.VERSIONDATA_TYPE_HOUSETYPE;
		else if (index == 8)
			type = MainDataMan.VERSIONDATA_TYPE_RAIL;

		return type;
	}
}
