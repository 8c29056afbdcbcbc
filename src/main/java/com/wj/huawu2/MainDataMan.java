/*
 * Holds the app-wide state of a house-listing client in one shared object, g_mainDataMan: the
 * login session, the user's saved house IDs, the versioned lookup tables and the per-page list
 * caches. InitAPPData creates it, reads the key=value settings file and the SQLite house-ID row;
 * CloseAPPData saves settings, logs out and drops every member. Server replies go through
 * ParseGetData, which reads result and msg and then passes the JSON to one Parse method chosen by
 * interface name. Lookup tables are parent lists (house, company, area, price, house type, rail).
 * The child types (house FX, store, plate) are merged into the parents' child lists, so a parent
 * table must be parsed before its children.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDataMan {
	
	/**
	 * Default for ParsedData.result. ParseGetData also forces it when the reply is not valid JSON
	 * or lacks the result or msg key.
	 */
	public static final int RESULT_PARSE_ERROR = 10;
	
	public static final String ACTION_GOTO_RECOMMEND = "goto_recommend";
	public static final String ACTION_CLOSE_HOUSESEARCH = "close_housesearch";
	public static final int NETDATA_ONEPAGE_COUNT = 15;
	
	/**
	 * The type codes run without gaps from 1 to VERSIONDATA_TYPE_COUNT. ReadAllVersionDataFromFile
	 * loops over that range, and the if-chains in this class map each code to a field, a file name
	 * or a version string. Types 2, 4 and 6 hold children of types 1, 3 and 5 and have no table of
	 * their own.
	 */
	public static final int VERSIONDATA_TYPE_COUNT = 9;
	public static final int VERSIONDATA_TYPE_HOUSE = 1;
	public static final int VERSIONDATA_TYPE_HOUSEFX = 2;
	public static final int VERSIONDATA_TYPE_COMPANY = 3;
	public static final int VERSIONDATA_TYPE_STORE = 4;
	public static final int VERSIONDATA_TYPE_AREA = 5;
	public static final int VERSIONDATA_TYPE_PLATE = 6;
	public static final int VERSIONDATA_TYPE_PRICE = 7;
	public static final int VERSIONDATA_TYPE_HOUSETYPE = 8;
	public static final int VERSIONDATA_TYPE_RAIL = 9;
	
	/**
	 * Result of ParseGetData. result is the server's code or RESULT_PARSE_ERROR, and msg is the
	 * server text. obj is the interface-specific object; it stays null for interfaces with no
	 * extra data or when parsing fails.
	 */
	class ParsedData {
		int result = RESULT_PARSE_ERROR;
		String msg = null;
		Object obj = null;
	}
	
	/**
	 * Session state filled by SetUserLogin and reset by SetUserLogout. loginName survives logout,
	 * so the settings file and the track-time row can still be keyed by it.
	 */
	class LoginInfo {
		boolean isLogin = false;
		String loginName = null;
		String loginPSW = null;
		String loginType = "1";
		String adminid = "0";
		String realName = null;
		int companyId = 0;
		int storeId = 0;
		String companyName = null;
		String storeName = null;
		int grade_type = 1; // 2:fuzeren 3:dianzhang
		
		/**
		 * trackLastTime is the newest track time stored for this user at login. trackNewTime is
		 * the newest time seen on the first page of the latest track list. trackNum counts track
		 * rows newer than trackLastTime; ParseTrackList keeps the last two up to date.
		 */
		String trackLastTime = null;
		String trackNewTime = null;
		int trackNum = 0;
		
		public boolean IsGradeFuzeren() {
			return (grade_type == 2);
		}
		public boolean IsGradeDianzhang() {
			return (grade_type == 3);
		}
	}
	
	/**
	 * Keeps the saved house IDs twice: as a list for lookups and as comma-joined text for the
	 * database. AddHouseIdToProfile, ClearHouseIdFromProfile and SetProfileHouseIdFromString keep
	 * the two in step.
	 */
	class ProfileInfo {
		ArrayList<String> addedHouseIds = new ArrayList<String>();
		String addedHouseIdsText = null;
	}
	
	/**
	 * Version string of each lookup table as last saved. These are read from and written to the
	 * settings file, and cleared per type when that table's file is missing.
	 */
	class DataVersion {
		String houseNameVersion = null;
		String houseFXVersion = null;
		String companyVersion = null;
		String storeVersion = null;
		String areaVersion = null;
		String plateVersion = null;
		String priceVersion = null;
		String houseTypeVersion = null;
		String railVersion = null;
	}
	
	/**
	 * Single shared instance, created by InitAPPData on its first call. CloseAPPData keeps it but
	 * empties its members, and ParseTrackList reads it directly.
	 */
	public static MainDataMan g_mainDataMan = null;
	
	public static String g_appVersion = "1.38";

	public LoginInfo m_loginInfo = new LoginInfo();
	public ProfileInfo m_profileInfo = new ProfileInfo();
	public DataVersion m_saveDataVersion = new DataVersion();
	public ParsedVersion m_newDataVersion = null;
	
	/**
	 * FILE_SETTINGS lives in FileUtils.APPDIR on external storage. FILE_PRIVATE names the
	 * SharedPreferences file that holds the password.
	 */
	private final String FILE_SETTINGS = "settings.txt";
	private final String FILE_PRIVATE = "huawu2";
	/**
	 * One file per type code, holding the raw JSON reply for that table. SaveVersionDataToFile
	 * writes it and ReadAllVersionDataFromFile parses it again.
	 */
	private final String VERSIONDATA_NAME_HOUSENAME = "housename.txt";
	private final String VERSIONDATA_NAME_HOUSEFX = "housefx.txt";
	private final String VERSIONDATA_NAME_COMPANY = "company.txt";
	private final String VERSIONDATA_NAME_STORE = "store.txt";
	private final String VERSIONDATA_NAME_AREA = "area.txt";
	private final String VERSIONDATA_NAME_PLATE = "plate.txt";
	private final String VERSIONDATA_NAME_PRICE = "price.txt";
	private final String VERSIONDATA_NAME_HOUSETYPE = "housetype.txt";
	private final String VERSIONDATA_NAME_RAIL = "rail.txt";
	
	/**
	 * Device ID cached by GetMyAndroidID after its first call, for the life of the process.
	 */
	private static String mAndroidId = null;
	
	/**
	 * Child list of one parent entry. ids and names are parallel lists of strings, so index i of
	 * each describes the same child.
	 */
	class VersionSubData {
		ArrayList<String> ids = null;
		ArrayList<String> names = null;
	}
	
	/**
	 * One lookup table. ids, names and childs are parallel arrays of equal length, so an index
	 * from GetVersionDataIndexById also indexes names and childs. childs exists only for house,
	 * company and area. namesArray is a list copy of names, built only for area, price, house type
	 * and rail.
	 */
	class VersionDataItem {
		int[] ids = null;
		String[] names = null;
		ArrayList<String> namesArray = null;
		VersionSubData[] childs = null;
	}
	
	/**
	 * Parsed tables for the six parent types. Each is null until loaded from file or from an
	 * update reply, and CloseAPPData sets it back to null.
	 */
	private VersionDataItem m_dataHouse = null;
	private VersionDataItem m_dataCompany = null;
	private VersionDataItem m_dataArea = null;
	private VersionDataItem m_dataPrice = null;
	private VersionDataItem m_dataHouseType = null;
	private VersionDataItem m_dataRail = null;
	
	/**
	 * Picker values built by InitAPPData as strings: rooms and halls 1 to 10, toilets 0 to 5.
	 */
	public ArrayList<String> m_dataRoomList = null;
	public ArrayList<String> m_dataHallList = null;
	public ArrayList<String> m_dataToiletList = null;
	
	public MainDataMan() {
	}
	
	/**
	 * Marks the session as logged in and copies every field. The track time is read from the
	 * database by login name, so the new-item count in ParseTrackList starts from what this user
	 * last saw.
	 */
	public void SetUserLogin(Activity theActivity, String inLoginType, 
			String inLoginName, String inLoginPSW, String inAdminid, String inRealName, 
			int inCompanyId, int inStoreId, 
			String inCompanyName, String inStoreName, int inGradeType) {
		m_loginInfo.isLogin = true;
		m_loginInfo.loginType = inLoginType;
		m_loginInfo.loginName = inLoginName;
		m_loginInfo.loginPSW = inLoginPSW;
		m_loginInfo.adminid = inAdminid;
		m_loginInfo.realName = inRealName;
		m_loginInfo.companyId = inCompanyId;
		m_loginInfo.storeId = inStoreId;
		m_loginInfo.companyName = inCompanyName;
		m_loginInfo.storeName = inStoreName;
		m_loginInfo.grade_type = inGradeType;
		m_loginInfo.trackLastTime = ReadTrackTimeFromDB(theActivity, inLoginName);
	}
	
	/**
	 * Resets the session to its defaults but keeps loginName, which the track-time write below
	 * still needs. The newest track time is stored only if a first track page was parsed during
	 * the session. To keep the password and login type in the settings, call SaveSettingsToFile
	 * before this, as CloseAPPData does.
	 */
	public void SetUserLogout(Activity theActivity) {
		m_loginInfo.isLogin = false;
		m_loginInfo.loginType = "1";
		m_loginInfo.loginPSW = null;
		m_loginInfo.adminid = "0";
		m_loginInfo.realName = null;
		m_loginInfo.companyId = 0;
		m_loginInfo.storeId = 0;
		m_loginInfo.companyName = null;
		m_loginInfo.storeName = null;
		m_loginInfo.grade_type = 1;
		
		if (m_loginInfo.trackNewTime != null)
			WriteTrackTimeToDB(theActivity, m_loginInfo.loginName, m_loginInfo.trackNewTime);
		
		m_loginInfo.trackLastTime = null;
		m_loginInfo.trackNewTime = null;
		m_loginInfo.trackNum = 0;
	}
	
	/**
	 * Replaces the account details after a profile change. isLogin, loginType, grade_type and the
	 * track fields are left as they are.
	 */
	public void UpdateLoginInfo(String inLoginName, String inLoginPSW, String inAdminid, String inRealName, 
								int inCompanyId, int inStoreId, String inCompanyName, String inStoreName) {
		m_loginInfo.loginName = inLoginName;
		m_loginInfo.loginPSW = inLoginPSW;
		m_loginInfo.adminid = inAdminid;
		m_loginInfo.realName = inRealName;
		m_loginInfo.companyId = inCompanyId;
		m_loginInfo.storeId = inStoreId;
		m_loginInfo.companyName = inCompanyName;
		m_loginInfo.storeName = inStoreName;
	}
	
	public void UpdateStoreLoginInfo(String inLoginName, String inLoginPSW, String inRealName) {
		m_loginInfo.loginName = inLoginName;
		m_loginInfo.loginPSW = inLoginPSW;
		m_loginInfo.realName = inRealName;
	}
	
	/**
	 * Linear scan over the saved list. A null or empty ID reports true, which makes
	 * AddHouseIdToProfile ignore it.
	 */
	public boolean IsHouseIdInProfile(String id) {
		if (id == null || id.length() <= 0)
			return true;
		for (int index = 0; index < m_profileInfo.addedHouseIds.size(); index++) {
			if (id.equals(m_profileInfo.addedHouseIds.get(index))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds only new, non-empty IDs, and appends the same ID to the comma text. With text "5" and
	 * id "9" the text becomes "5,9"; with no text it becomes "9". Nothing reaches the database
	 * until SaveProfileHouseIds.
	 */
	public void AddHouseIdToProfile(String id) {
		if (IsHouseIdInProfile(id) == false) {
			m_profileInfo.addedHouseIds.add(id);
			
			if (m_profileInfo.addedHouseIdsText != null && m_profileInfo.addedHouseIdsText.length() >= 1) {
				m_profileInfo.addedHouseIdsText = m_profileInfo.addedHouseIdsText + "," + id;
			}
			else {
				m_profileInfo.addedHouseIdsText = id;
			}
		}
	}
	
	public void ClearHouseIdFromProfile() {
		m_profileInfo.addedHouseIds.clear();
		m_profileInfo.addedHouseIdsText = null;
	}
	
	/**
	 * Writes the comma text to the single row of the myattention table. The text may be null after
	 * ClearHouseIdFromProfile.
	 */
	public void SaveProfileHouseIds(Activity theActivity) {
		WriteHouseIdsToDB(theActivity, m_profileInfo.addedHouseIdsText);
	}
	
	/**
	 * Stores a new version string for one type; unknown codes are ignored. Nothing is written to
	 * disk until SaveSettingsToFile.
	 */
	public void SetDataVersion(int dataType, String inValue) {
		if (dataType == VERSIONDATA_TYPE_HOUSE) m_saveDataVersion.houseNameVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_HOUSEFX) m_saveDataVersion.houseFXVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_COMPANY) m_saveDataVersion.companyVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_STORE) m_saveDataVersion.storeVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_AREA) m_saveDataVersion.areaVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_PLATE) m_saveDataVersion.plateVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_PRICE) m_saveDataVersion.priceVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) m_saveDataVersion.houseTypeVersion = inValue;
		else if (dataType == VERSIONDATA_TYPE_RAIL) m_saveDataVersion.railVersion = inValue;
	}
	
	/**
	 * Maps a type code to its parsed table. House FX, store and plate return null because their
	 * entries exist only as child lists inside house, company and area. Unknown codes also give
	 * null.
	 */
	public VersionDataItem GetVersionData(int dataType) {
		VersionDataItem dataItem = null;
		if (dataType == VERSIONDATA_TYPE_HOUSE) dataItem = m_dataHouse;
		else if (dataType == VERSIONDATA_TYPE_HOUSEFX) dataItem = null; // no fx
		else if (dataType == VERSIONDATA_TYPE_COMPANY) dataItem = m_dataCompany;
		else if (dataType == VERSIONDATA_TYPE_STORE) dataItem = null; // no store
		else if (dataType == VERSIONDATA_TYPE_AREA) dataItem = m_dataArea;
		else if (dataType == VERSIONDATA_TYPE_PLATE) dataItem = null; // no plate
		else if (dataType == VERSIONDATA_TYPE_PRICE) dataItem = m_dataPrice;
		else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) dataItem = m_dataHouseType;
		else if (dataType == VERSIONDATA_TYPE_RAIL) dataItem = m_dataRail;
		return dataItem;
	}
	
	/**
	 * Returns the child list of one parent entry, using an index from GetVersionDataIndexByName or
	 * GetVersionDataIndexById. For area these are the plates, for company the stores. An
	 * out-of-range index, a table without children or an unloaded table gives null.
	 */
	public VersionSubData GetVersionSubDataByIndex(int parentDataType, int childIndex) {
		VersionDataItem dataItem = GetVersionData(parentDataType);
		if (dataItem != null) {
			if (dataItem.childs != null && childIndex >= 0 && childIndex < dataItem.childs.length) {
				return dataItem.childs[childIndex];
			}
		}
		return null;
	}
	
	/**
	 * Returns the index of the first entry whose name equals itemText exactly. Empty text, an
	 * unloaded table or no match gives -1.
	 */
	public int GetVersionDataIndexByName(int dataType, String itemText) {
		if (itemText == null || itemText.length() < 1)
			return -1;
		VersionDataItem dataItem = GetVersionData(dataType);
		if (dataItem != null) {
			if (dataItem.names != null) {
				for (int index = 0; index < dataItem.names.length; index++) {
					if (itemText.equals(dataItem.names[index])) {
						return index;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same scan by numeric ID. IDs of zero or below return -1 at once, so entries whose ID failed
	 * to parse and stayed 0 are never matched.
	 */
	public int GetVersionDataIndexById(int dataType, int itemId) {
		if (itemId <= 0)
			return -1;
		VersionDataItem dataItem = GetVersionData(dataType);
		if (dataItem != null) {
			if (dataItem.ids != null) {
				for (int index = 0; index < dataItem.ids.length; index++) {
					if (itemId == dataItem.ids[index]) {
						return index;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the parallel name of the first matching ID. It gives null in the cases where
	 * GetVersionDataIndexById gives -1.
	 */
	public String GetVersionDataNameById(int dataType, int itemId) {
		if (itemId <= 0)
			return null;
		VersionDataItem dataItem = GetVersionData(dataType);
		if (dataItem != null) {
			if (dataItem.ids != null) {
				for (int index = 0; index < dataItem.ids.length; index++) {
					if (itemId == dataItem.ids[index]) {
						return dataItem.names[index];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Looks up a child name by its string ID within one VersionSubData. A missing list, a null ID
	 * or no match gives null.
	 */
	public String GetVersionSubDataNameById(VersionSubData dataItem, String itemId) {
		if (itemId == null || dataItem == null || dataItem.ids == null)
			return null;
		for (int index = 0; index < dataItem.ids.size(); index++) {
			if (itemId.equals(dataItem.ids.get(index))) {
				return dataItem.names.get(index);
			}
		}
		return null;
	}
	
	/**
	 * Adds a company, and optionally one of its stores, to the loaded company table; other type
	 * codes, a non-positive ID or a null name are refused. A new company grows the three parallel
	 * arrays by one. With 3 companies, len becomes 4, the old entries are copied to indexes 0-2,
	 * and the new one goes to index 3 with empty child lists. A store is appended only when both
	 * its ID and name are given, and is not checked against existing stores.
	 */
	public boolean AddToVersionData(int dataType, int itemId, String itemName, String subItemId, String subItemName) {
		if (itemId <= 0 || itemName == null || dataType != VERSIONDATA_TYPE_COMPANY)
			return false;
		VersionDataItem dataItem = GetVersionData(dataType);
		if (dataItem != null) {
			int findIndex = GetVersionDataIndexById(dataType, itemId);
			if (findIndex < 0) {
				int len = 1;
				if (dataItem.ids != null)
					len = dataItem.ids.length + 1;
				int[] newids = new int[len];
				String[] newnames = new String[len];
				VersionSubData[] newchilds = new VersionSubData[len];
				if (len > 1) {
					System.arraycopy(dataItem.ids, 0, newids, 0, len - 1);
					System.arraycopy(dataItem.names, 0, newnames, 0, len - 1);
					for (int index = 0; index < len - 1; index++)
						newchilds[index] = dataItem.childs[index];
				}
				newids[len - 1] = itemId;
				newnames[len - 1] = itemName;
				newchilds[len - 1] = new VersionSubData();
				newchilds[len - 1].ids = new ArrayList<String>();
				newchilds[len - 1].names = new ArrayList<String>();
				dataItem.ids = newids;
				dataItem.names = newnames;
				dataItem.childs = newchilds;
				
				findIndex = len - 1;
			}
			if (findIndex >= 0 && dataItem.childs[findIndex] != null) {
				if (subItemId != null && subItemName != null) {
					dataItem.childs[findIndex].ids.add(subItemId);
					dataItem.childs[findIndex].names.add(subItemName);
				}
			}
			// True once the company exists, whether or not a store was added. False only when the
			// company table is not loaded.
			return true;
		}
		return false;
	}
	
	/**
	 * Reads key=value lines from the settings file into the session and version fields. LoginName
	 * and LoginPSW fill only fields that are still null, so values already in memory win; the
	 * other keys always overwrite. Returns false when external storage or the file is missing,
	 * leaving every field except the password untouched.
	 */
	private boolean ReadSettingsFromFile(Context context) {
		byte[] buffer = null;
		// The password is kept in the app's private preferences, not in the shared settings file.
		if (m_loginInfo.loginPSW == null)
			m_loginInfo.loginPSW = context.getSharedPreferences(FILE_PRIVATE, Context.MODE_PRIVATE).getString("LoginPSW", null);
		if (FileUtils.isSDAvailable() == false)
			return false;
		String fpath = FileUtils.APPDIR + FILE_SETTINGS;
		buffer = FileUtils.readBufferFromSD(fpath);
		if (buffer == null)
			return false;
		String strText = null;
		String strKey = null;
		String strValue = null;
		int posIndex = 0;
		int lineStart = 0;
		int textLen = buffer.length;
		boolean isEOL = false;
		System.out.println("read settings file: " + FILE_SETTINGS);
		// Scans the raw bytes for line feeds (10). At the last byte the index jumps to textLen, so
		// the final line is handled like the others, with or without a trailing line feed, and the
		// loop then ends.
		for (int index = 0; index < textLen; index++) {
			isEOL = false;
			if (index >= textLen - 1) {
				index = textLen;
				isEOL = true;
			}
			else if (buffer[index] == 10) {
				isEOL = true;
			}
			if (isEOL) {
				int nextLineStart = index + 1;
				// The line length leaves out the line feed and a carriage return (13) just before
				// it. On the last line the terminator can remain inside the text, and the trim
				// below removes it. Lines of 3 bytes or fewer are skipped.
				int lineLen = index - lineStart;
				if (lineLen > 0) {
					if (buffer[index-1] == 13) {
						lineLen--;
					}
				}
				if (lineLen > 3) {
					strText = new String(buffer, lineStart, lineLen);
					posIndex = strText.indexOf("=");
					// The key must have at least one character before the first '='. Everything
					// after that '=' is the value, so a value may itself contain '='. For
					// "LoginType = 2" the key is "LoginType" and the value "2" after trimming.
					if (posIndex > 0) {
						strKey = strText.substring(0, posIndex);
						strKey = strKey.trim();
						strValue = strText.substring(posIndex + 1, strText.length());
						strValue = strValue.trim();
						// Empty values and the text null are skipped. SaveSettingsToFile's string
						// concatenation writes a null field as the text null, so that field stays
						// null when read back.
						if (strValue.length() > 0 && "null".equalsIgnoreCase(strValue) == false) {
							if ("LoginName".equals(strKey)) {
								if (m_loginInfo.loginName == null)
									m_loginInfo.loginName = strValue;
							}
							else if ("LoginPSW".equals(strKey)) {
								if (m_loginInfo.loginPSW == null)
									m_loginInfo.loginPSW = strValue;
							}
							else if ("LoginType".equals(strKey)) {
								m_loginInfo.loginType = strValue;
							}
							else if ("HouseNameVersion".equals(strKey)) {
								m_saveDataVersion.houseNameVersion = strValue;
							}
							else if ("HouseFXVersion".equals(strKey)) {
								m_saveDataVersion.houseFXVersion = strValue;
							}
							else if ("CompanyVersion".equals(strKey)) {
								m_saveDataVersion.companyVersion = strValue;
							}
							else if ("StoreVersion".equals(strKey)) {
								m_saveDataVersion.storeVersion = strValue;
							}
							else if ("AreaVersion".equals(strKey)) {
								m_saveDataVersion.areaVersion = strValue;
							}
							else if ("PlateVersion".equals(strKey)) {
								m_saveDataVersion.plateVersion = strValue;
							}
							else if ("PriceVersion".equals(strKey)) {
								m_saveDataVersion.priceVersion = strValue;
							}
							else if ("HouseTypeVersion".equals(strKey)) {
								m_saveDataVersion.houseTypeVersion = strValue;
							}
							else if ("RailVersion".equals(strKey)) {
								m_saveDataVersion.railVersion = strValue;
							}
						}
					}
				}
				isEOL = false;
				lineStart = nextLineStart;
			}
		}
		System.out.println("-- v1:" + m_saveDataVersion.houseNameVersion 
				+ " v2:" + m_saveDataVersion.houseFXVersion 
				+ " v3:" + m_saveDataVersion.companyVersion 
				+ " v4:" + m_saveDataVersion.storeVersion 
				+ " v5:" + m_saveDataVersion.areaVersion 
				+ " v6:" + m_saveDataVersion.plateVersion);
		return true;
	}
	
	/**
	 * Stores the password in private preferences, then rewrites the whole settings file in the
	 * key=value form, with CRLF line endings, that ReadSettingsFromFile expects. A null password
	 * goes through putString(null), which SharedPreferences treats as removing the entry. Returns
	 * false without writing the file when external storage is unavailable.
	 */
	public boolean SaveSettingsToFile(Context context) {
		context.getSharedPreferences(FILE_PRIVATE, Context.MODE_PRIVATE).edit().putString("LoginPSW", m_loginInfo.loginPSW).commit();
		if (FileUtils.isSDAvailable() == false)
			return false;
		System.out.println("save settings file: " + FILE_SETTINGS);
		StringBuffer buffer = new StringBuffer();
		buffer.append("LoginName=" + m_loginInfo.loginName + "\r\n");
		buffer.append("LoginType=" + m_loginInfo.loginType + "\r\n");
		buffer.append("HouseNameVersion=" + m_saveDataVersion.houseNameVersion + "\r\n");
		buffer.append("HouseFXVersion=" + m_saveDataVersion.houseFXVersion + "\r\n");
		buffer.append("CompanyVersion=" + m_saveDataVersion.companyVersion + "\r\n");
		buffer.append("StoreVersion=" + m_saveDataVersion.storeVersion + "\r\n");
		buffer.append("AreaVersion=" + m_saveDataVersion.areaVersion + "\r\n");
		buffer.append("PlateVersion=" + m_saveDataVersion.plateVersion + "\r\n");
		buffer.append("PriceVersion=" + m_saveDataVersion.priceVersion + "\r\n");
		buffer.append("HouseTypeVersion=" + m_saveDataVersion.houseTypeVersion + "\r\n");
		buffer.append("RailVersion=" + m_saveDataVersion.railVersion + "\r\n");
		String bufferStr = buffer.toString();
		String fpath = FileUtils.APPDIR + FILE_SETTINGS;
		return FileUtils.write2SDFromBuffer(fpath, bufferStr);
	}
	
	/**
	 * Maps a type code to its file name. Unknown codes give null, and callers then skip the read
	 * or write.
	 */
	private String getVersionDataFileName(int dataType) {
		String fName = null;
		if (dataType == VERSIONDATA_TYPE_HOUSE) fName = VERSIONDATA_NAME_HOUSENAME;
		else if (dataType == VERSIONDATA_TYPE_HOUSEFX) fName = VERSIONDATA_NAME_HOUSEFX;
		else if (dataType == VERSIONDATA_TYPE_COMPANY) fName = VERSIONDATA_NAME_COMPANY;
		else if (dataType == VERSIONDATA_TYPE_STORE) fName = VERSIONDATA_NAME_STORE;
		else if (dataType == VERSIONDATA_TYPE_AREA) fName = VERSIONDATA_NAME_AREA;
		else if (dataType == VERSIONDATA_TYPE_PLATE) fName = VERSIONDATA_NAME_PLATE;
		else if (dataType == VERSIONDATA_TYPE_PRICE) fName = VERSIONDATA_NAME_PRICE;
		else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) fName = VERSIONDATA_NAME_HOUSETYPE;
		else if (dataType == VERSIONDATA_TYPE_RAIL) fName = VERSIONDATA_NAME_RAIL;
		return fName;
	}
	
	/**
	 * Writes the raw reply text rather than the parsed table, so reading it back means parsing it
	 * again with ParseGetVersionData.
	 */
	private boolean SaveVersionDataToFile(int dataType, String bufferStr) {
		if (FileUtils.isSDAvailable() == false)
			return false;
		String fname = getVersionDataFileName(dataType);
		if (fname == null)
			return false;
		System.out.println("save version data: " + fname);
		String fpath = FileUtils.APPDIR + fname;
		return FileUtils.write2SDFromBuffer(fpath, bufferStr);
	}
	
	/**
	 * Loads each table from its saved JSON file in ascending type order. Company is therefore
	 * parsed before store and area before plate, and child rows find their parents. Type 2 is
	 * always skipped here. With needReload false, tables already in memory are kept. Returns false
	 * only when external storage is unavailable.
	 */
	public boolean ReadAllVersionDataFromFile(boolean needReload) {
		if (FileUtils.isSDAvailable() == false)
			return false;
		byte[] buffer = null;
		String fpath = null;
		String strText = null;
		JSONObject jsonKey = null;
		for (int dataType = 1; dataType <= VERSIONDATA_TYPE_COUNT; dataType++) {
			if (dataType == VERSIONDATA_TYPE_HOUSEFX)
				continue;
			if (needReload == false) {
				// an already loaded item also skips the child data type that follows it
				if (dataType == VERSIONDATA_TYPE_HOUSE && m_dataHouse != null) { dataType++; continue; }
				if (dataType == VERSIONDATA_TYPE_COMPANY && m_dataCompany != null) { dataType++; continue; }
				if (dataType == VERSIONDATA_TYPE_AREA && m_dataArea != null) { dataType++; continue; }
				if (dataType == VERSIONDATA_TYPE_PRICE && m_dataPrice != null) continue;
				if (dataType == VERSIONDATA_TYPE_HOUSETYPE && m_dataHouseType != null) continue;
				if (dataType == VERSIONDATA_TYPE_RAIL && m_dataRail != null) continue;
			}
			String fname = getVersionDataFileName(dataType);
			if (fname == null)
				continue;
			fpath = FileUtils.APPDIR + fname;
			buffer = FileUtils.readBufferFromSD(fpath);
			// A read or parse error leaves dataItem null, which then replaces any table held
			// before. Store and plate assign no field: parsing them only appends children to the
			// company or area table already in memory.
			if (buffer != null) {
				strText = null;
				VersionDataItem dataItem = null;
				try {
					strText = new String(buffer, "utf-8");
					jsonKey = new JSONObject(strText);
					dataItem = ParseGetVersionData(jsonKey, dataType);
				}
				catch (UnsupportedEncodingException e) {
		            System.out.println("Encoding error: " + fname + " : " + e.getMessage());
				}
				catch (JSONException e) {
					System.out.println("parse json error: " + fname + " : " + e.getMessage());
				}
				if (dataType == VERSIONDATA_TYPE_HOUSE) m_dataHouse = dataItem;
				else if (dataType == VERSIONDATA_TYPE_COMPANY) m_dataCompany = dataItem;
				else if (dataType == VERSIONDATA_TYPE_AREA) m_dataArea = dataItem;
				else if (dataType == VERSIONDATA_TYPE_PRICE) m_dataPrice = dataItem;
				else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) m_dataHouseType = dataItem;
				else if (dataType == VERSIONDATA_TYPE_RAIL) m_dataRail = dataItem;
			}
			else {
				// No file exists for this type, so its saved version string is cleared and the
				// next SaveSettingsToFile writes it as null.
				if (dataType == VERSIONDATA_TYPE_HOUSE) m_saveDataVersion.houseNameVersion = null;
				else if (dataType == VERSIONDATA_TYPE_HOUSEFX) m_saveDataVersion.houseFXVersion = null;
				else if (dataType == VERSIONDATA_TYPE_COMPANY) m_saveDataVersion.companyVersion = null;
				else if (dataType == VERSIONDATA_TYPE_STORE) m_saveDataVersion.storeVersion = null;
				else if (dataType == VERSIONDATA_TYPE_AREA) m_saveDataVersion.areaVersion = null;
				else if (dataType == VERSIONDATA_TYPE_PLATE) m_saveDataVersion.plateVersion = null;
				else if (dataType == VERSIONDATA_TYPE_PRICE) m_saveDataVersion.priceVersion = null;
				else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) m_saveDataVersion.houseTypeVersion = null;
				else if (dataType == VERSIONDATA_TYPE_RAIL) m_saveDataVersion.railVersion = null;
			}
		}
		return true;
	}
	
	/**
	 * Drops the per-user list caches and the track filters. The promotion, search and favourite
	 * lists and all page numbers are kept.
	 */
	public void LogoutForLocalData() {
		m_pageLocalData.requestSearchListData = null;
		m_pageLocalData.mDKLogListData = null;
		m_pageLocalData.mTrackListData = null;
		m_pageLocalData.myDistributionListData = null;
		m_pageLocalData.myCooperationListData = null;
		m_pageLocalData.trackListName = null;
		m_pageLocalData.trackListState = null;
		m_pageLocalData.trackListZJName = null;
		m_pageLocalData.trackListHouseName = null;
		m_pageLocalData.trackListTime1 = null;
		m_pageLocalData.trackListTime2 = null;
		m_pageLocalData.trackListAreaId = null;
		m_pageLocalData.trackListBroadId = null;
		m_pageLocalData.mSeelogIsFilterHouse = true;
		m_pageLocalData.mSeelogFilterText = null;
	}
	
	/**
	 * Checks whether a list already holds a house ID. The direction flag changes only the scan
	 * order, not the answer; a descending scan reaches the last appended items first. A
	 * non-positive ID or a null list gives false.
	 */
	public static boolean IsItemInLocalHouseList(ArrayList<ParsedHouseListItem> houseList, int itemId, boolean byTimeAsc) {
		if (itemId > 0 && houseList != null) {
			int count = houseList.size();
			if (byTimeAsc) {
				for (int index = 0; index < count; index++) {
					ParsedHouseListItem houseItem = houseList.get(index);
					if (houseItem.house_id == itemId) {
						return true;
					}
				}
			}
			else {
				for (int index = count - 1; index >= 0; index--) {
					ParsedHouseListItem houseItem = houseList.get(index);
					if (houseItem.house_id == itemId) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Parses one server reply. result and msg are read first and are required. If either key is
	 * missing, or the text is not JSON, the handler sets result to RESULT_PARSE_ERROR and obj
	 * stays null. Otherwise dataType names the interface and picks the Parse method. arg0 is used
	 * only by getversiondata, as the table type, and an unknown name is logged with obj left null.
	 */
	public ParsedData ParseGetData(String jsonText, String dataType, int arg0) {
		ParsedData retData = new ParsedData();
		try {
			JSONObject jsonKey = new JSONObject(jsonText);
			retData.result = JSONGetInt(jsonKey, "result", RESULT_PARSE_ERROR);
			retData.msg = JSONGetString(jsonKey, "msg");
			
			if ("login".equals(dataType)) {
				retData.obj = ParseLogin(jsonKey);
			}
			else if ("registration".equals(dataType)) {
				retData.obj = ParseRegister(jsonKey, 0);
			}
			else if ("modifyregister".equals(dataType)) {
				retData.obj = ParseRegister(jsonKey, 1);
			}
			else if ("houselist".equals(dataType) || "search".equals(dataType)) {
				retData.obj = ParseHouseList(jsonKey, 0);
			}
			else if ("myfavorite".equals(dataType) || "cooperationlist".equals(dataType)) {
				retData.obj = ParseHouseList(jsonKey, 1);
			}
			else if ("reservation_list".equals(dataType)) {
				retData.obj = ParseHouseList(jsonKey, 2);
			}
			else if ("indexhouseinfo".equals(dataType)) {
				retData.obj = ParseIndexHouseInfo(jsonKey);
			}
			else if ("housedetail".equals(dataType)) {
				retData.obj = ParseHouseDetail(jsonKey);
			}
			else if ("requestsearch".equals(dataType)) {
				retData.obj = ParseHouseList(jsonKey, 4);
			}
			else if ("smartsearch".equals(dataType)) {
				retData.obj = ParseRequestSearch(jsonKey);
			}
			else if ("house_leixing_detail".equals(dataType)) {
				retData.obj = ParseUnitDetail(jsonKey);
			}
			else if ("dklog_list".equals(dataType)) {
				retData.obj = ParseDKLogList(jsonKey);
			}
			else if ("macth_list".equals(dataType)) {
				retData.obj = ParseMatchList(jsonKey);
			}
			else if ("orderresult".equals(dataType)) {
				retData.obj = ParseTrackList(jsonKey);
			}
			else if ("order_detail".equals(dataType)) {
				retData.obj = ParseTrackDetail(jsonKey);
			}
			else if ("addreservation".equals(dataType)) {
				retData.obj = ParseReservation(jsonKey);
			}
			else if ("addnewdk".equals(dataType) || "applycooperation".equals(dataType)
					|| "emailto".equals(dataType) || "Soft_action".equals(dataType)
					|| "edit_store_user".equals(dataType)) {
				// no additional data
			}
			else if ("addstore".equals(dataType)) {
				retData.obj = ParseNewStore(jsonKey);
			}
			else if ("store_report".equals(dataType)) {
				retData.obj = ParseStoreReportList(jsonKey);
			}
			else if ("house_report".equals(dataType)) {
				retData.obj = ParseHouseReportList(jsonKey, true);
			}
			else if ("reg_report".equals(dataType)) {
				retData.obj = ParseHouseReportList(jsonKey, false);
			}
			else if ("store_statistics".equals(dataType)) {
				retData.obj = ParseReportStatus(jsonKey);
			}
			else if ("getversion".equals(dataType)) {
				retData.obj = ParseGetVersion(jsonKey);
			}
			else if ("getversiondata".equals(dataType)) {
				retData.obj = ParseGetVersionData(jsonKey, arg0);
				if (UpdateMenu.mIsUpdating && retData.result == 1) {
					if (arg0 == VERSIONDATA_TYPE_HOUSE) m_dataHouse = (VersionDataItem) retData.obj;
					else if (arg0 == VERSIONDATA_TYPE_HOUSEFX) ;
					else if (arg0 == VERSIONDATA_TYPE_COMPANY) m_dataCompany = (VersionDataItem) retData.obj;
					else if (arg0 == VERSIONDATA_TYPE_STORE) ; // no use
					else if (arg0 == VERSIONDATA_TYPE_AREA) m_dataArea = (VersionDataItem) retData.obj;
					else if (arg0 == VERSIONDATA_TYPE_PLATE) ; // no use
					else if (arg0 == VERSIONDATA_TYPE_PRICE) m_dataPrice = (VersionDataItem) retData.obj;
					else if (arg0 == VERSIONDATA_TYPE_HOUSETYPE) m_dataHouseType = (VersionDataItem) retData.obj;
					else if (arg0 == VERSIONDATA_TYPE_RAIL) m_dataRail = (VersionDataItem) retData.obj;
					SaveVersionDataToFile(arg0, jsonText);
				}
			} else {
				System.out.println("parse json: unknow interface : " + dataType);
			}
		} catch (JSONException e) {
            retData.result = RESULT_PARSE_ERROR;
            System.out.println("parse json error: " + e.getMessage());
		}
		return retData;
	}
	
	/**
	 * Reads a required string: org.json throws JSONException when the key is missing. A JSON null,
	 * which getString renders as the text null, becomes a Java null in any letter case.
	 */
	private static String JSONGetString(JSONObject jObj, String key) throws JSONException {
		String retString = jObj.getString(key);
		if ("null".equalsIgnoreCase(retString))
			retString = null;
		return retString;
	}
	
	/**
	 * Reads a required key as text and converts it with ParseInt. "12" gives 12, while null or
	 * non-numeric text such as "1.5" gives defValue. A missing key still throws.
	 */
	private static int JSONGetInt(JSONObject jObj, String key, int defValue) throws JSONException {
		String tmpString = JSONGetString(jObj, key);
		if (tmpString != null)
			return ParseInt(tmpString, defValue);
		return defValue;
	}
	
	/**
	 * Login or registration reply. grade_type follows LoginInfo, where IsGradeFuzeren checks for 2
	 * and IsGradeDianzhang for 3.
	 */
	class ParsedLogin {
		int grade_type = 1;
		String id = null;
		String RealName = null;
		int CompanyID = 0;
		int WhereStoresID = 0;
		String Company_name = null;
		String Store_name = null;
	}
	
	/**
	 * grade_type is required at top level and becomes 0 when it is not numeric. The data object is
	 * optional; once present, id and RealName are required. The IDs and the names sit in separate
	 * try blocks, so a missing name keeps the IDs already read, while a missing CompanyID also
	 * skips WhereStoresID.
	 */
	private ParsedLogin ParseLogin(JSONObject jsonKey) throws JSONException {
		ParsedLogin retObj = new ParsedLogin();
		retObj.grade_type = JSONGetInt(jsonKey, "grade_type", 0);
		JSONObject jObj = null;
		try {
			jObj = jsonKey.getJSONObject("data");
		} catch (JSONException e) {
		}
		if (jObj != null) {
			retObj.id = JSONGetString(jObj, "id");
			retObj.RealName = JSONGetString(jObj, "RealName");
			try {
				retObj.CompanyID = JSONGetInt(jObj, "CompanyID", 0);
				retObj.WhereStoresID = JSONGetInt(jObj, "WhereStoresID", 0);
			} catch (JSONException e1) {
			}
			try {
				retObj.Company_name = JSONGetString(jObj, "Company_name");
				retObj.Store_name = JSONGetString(jObj, "Store_name");
			} catch (JSONException e1) {
			}
		}
		return retObj;
	}
	
	/**
	 * Type 0 (registration) requires a data value holding the new ID; type 1 (profile change)
	 * reads none. companyid and storeid are optional and stay 0 when absent or not numeric.
	 */
	private ParsedLogin ParseRegister(JSONObject jsonKey, int type) throws JSONException {
		ParsedLogin retObj = new ParsedLogin();
		if (type == 0) {
			retObj.id = JSONGetString(jsonKey, "data");
		}
			
		try {
			retObj.CompanyID = JSONGetInt(jsonKey, "companyid", 0);
		} catch (JSONException e) {}
		try {
			retObj.WhereStoresID = JSONGetInt(jsonKey, "storeid", 0);
		} catch (JSONException e) {}
		return retObj;
		
	}
	
	/**
	 * Row of a house list. Fields that a given list type does not send stay null. isNewData starts
	 * true and is not changed in this class.
	 */
	class ParsedHouseListItem {
		int house_id = 0;
		String house_name = null;
		String house_less_price = null;
		String house_most_price = null;
		String house_less_area = null;
		String house_most_area = null;
		String house_district = null;
		String house_Section = null;
		String house_leixing = null;
		String house_discount = null;
		String fenxiao = null;
		String house_pic = null;
		String house_address = null;
		String house_data = null;
		String promote_rule = null;
		String deposit_num = null;
		String apply_num = null;
		boolean isNewData = true;
	}
	
	/**
	 * Builds house rows from the data array. A missing array gives an empty list, and a row with a
	 * missing key is logged and skipped. Types 0 and 4 also read the top price, district, section,
	 * type and fenxiao. Types 1 and 2 read the address and a promote rule cleaned by
	 * ParsePromoteRule, and type 2 adds the deposit and apply counts.
	 */
	private ArrayList<ParsedHouseListItem> ParseHouseList(JSONObject jsonKey, int houseType) throws JSONException {
		ArrayList<ParsedHouseListItem> itemList = new ArrayList<ParsedHouseListItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedHouseListItem item = new ParsedHouseListItem();
					item.house_id = JSONGetInt(jObj, "house_id", 0);
					item.house_name = JSONGetString(jObj, "house_name");
					item.house_less_price = JSONGetString(jObj, "house_less_price");
					if (houseType == 0 || houseType == 4)
						item.house_most_price = JSONGetString(jObj, "house_most_price");
					item.house_less_area = JSONGetString(jObj, "house_less_area");
					item.house_most_area = JSONGetString(jObj, "house_most_area");
					
					if (houseType == 0 || houseType == 4) {
						item.house_district = JSONGetString(jObj, "house_district");
						item.house_Section = JSONGetString(jObj, "house_Section");
						item.house_leixing = JSONGetString(jObj, "house_leixing");
						item.fenxiao = JSONGetString(jObj, "fenxiao");
					}
					else if (houseType == 1 || houseType == 2) {
						item.house_address = JSONGetString(jObj, "house_address");
						item.promote_rule = ParsePromoteRule(JSONGetString(jObj, "promote_rule"));
						if (houseType == 2) {
							item.deposit_num = JSONGetString(jObj, "deposit_num");
							item.apply_num = JSONGetString(jObj, "apply_num");
						}
					}
					item.house_pic = JSONGetString(jObj, "house_pic");
					itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse house list error: " + e.getMessage());
				}
			}
		}
		return itemList;
	}
	
	/**
	 * A missing data object throws here and fails the whole reply in ParseGetData. Every listed
	 * key inside it is required.
	 */
	private ParsedHouseListItem ParseIndexHouseInfo(JSONObject jsonKey) throws JSONException {
		ParsedHouseListItem retObj = new ParsedHouseListItem();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.house_id = JSONGetInt(jObj, "house_id", 0);
			retObj.house_name = JSONGetString(jObj, "house_name");
			retObj.house_less_price = JSONGetString(jObj, "house_less_price");
			retObj.house_most_price = JSONGetString(jObj, "house_most_price");
			retObj.house_less_area = JSONGetString(jObj, "house_less_area");
			retObj.house_most_area = JSONGetString(jObj, "house_most_area");
			retObj.house_district = JSONGetString(jObj, "house_district");
			retObj.house_Section = JSONGetString(jObj, "house_Section");
			retObj.house_leixing = JSONGetString(jObj, "house_leixing");
			retObj.house_discount = JSONGetString(jObj, "house_discount");
			retObj.fenxiao = JSONGetString(jObj, "fenxiao");
			retObj.house_pic = JSONGetString(jObj, "house_pic");
			retObj.house_data = JSONGetString(jObj, "house_data");
		}
		return retObj;
	}
	
	/**
	 * One floor plan of a house detail, read from the top-level roomdata array.
	 */
	class ParsedHouseDetailRoom {
		String example_id = null;
		String example_name = null;
		String example_floor_layout = null;
		String example_drawingroom = null;
		String example_toilet = null;
		String example_decoration = null;
		String total_minprice = null;
		String total_maxprice = null;
		String room_image = null;
	}
	
	class ParsedHouseDetail {
		String house_id = null;
		String house_name = null;
		String house_less_price = null;
		String house_most_price = null;
		String house_less_area = null;
		String house_most_area = null;
		String house_district = null;
		String house_Section = null;
		String house_discount = null;
		String house_sale_begintime = null;
		String house_sale_overtime = null;
		String house_data = null;
		int house_tosale = 0;
		String promote_rule = null;
		String fenxiao = null;
		String house_pic = null;
		String user_realname = null;
		String user_mobile = null;
		String house_region = null;
		String house_by_underground = null;
		String house_by_viaduct = null;
		String house_by_speedway = null;
		String house_flat_area = null;
		String house_villa_area = null;
		String house_design = null;
		String house_fitment = null;
		String house_leixing = null;
		String house_lookout = null;
		String house_supermarket = null;
		String house_school = null;
		String house_sport = null;
		String house_restaurant = null;
		String house_hospital = null;
		String house_district_comparison = null;
		String house_product_comparison = null;
		String house_city_plan = null;
		String house_scarceresources = null;
		ArrayList<ParsedHouseDetailRoom> roomList = null;
	}
	
	/**
	 * data and every listed key in it are required; a missing one throws and fails the reply. Sale
	 * times are cut to their first 10 characters, and the promote rule is cleaned by
	 * ParsePromoteRule. roomdata is read from the reply's top level, not from data. When it is
	 * absent the room list stays empty, and a bad room is logged and skipped.
	 */
	private ParsedHouseDetail ParseHouseDetail(JSONObject jsonKey) throws JSONException {
		ParsedHouseDetail retObj = new ParsedHouseDetail();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.house_id = JSONGetString(jObj, "house_id");
			retObj.house_name = JSONGetString(jObj, "house_name");
			retObj.house_less_price = JSONGetString(jObj, "house_less_price");
			retObj.house_most_price = JSONGetString(jObj, "house_most_price");
			retObj.house_less_area = JSONGetString(jObj, "house_less_area");
			retObj.house_most_area = JSONGetString(jObj, "house_most_area");
			retObj.house_district = JSONGetString(jObj, "house_district");
			retObj.house_Section = JSONGetString(jObj, "house_Section");
			retObj.house_discount = JSONGetString(jObj, "house_discount");
			retObj.house_sale_begintime = ParseDateFromTime(JSONGetString(jObj, "house_sale_begintime"), false);
			retObj.house_sale_overtime = ParseDateFromTime(JSONGetString(jObj, "house_sale_overtime"), false);
			retObj.house_data = JSONGetString(jObj, "house_data");
			retObj.house_tosale = JSONGetInt(jObj, "house_tosale", 0);
			retObj.promote_rule = ParsePromoteRule(JSONGetString(jObj, "promote_rule"));
			retObj.fenxiao = JSONGetString(jObj, "fenxiao");
			retObj.house_pic = JSONGetString(jObj, "house_pic");
			retObj.user_realname = JSONGetString(jObj, "user_realnanme"); // no final 'e'
			retObj.user_mobile = JSONGetString(jObj, "user_mobile");
			retObj.house_region = JSONGetString(jObj, "house_region");
			retObj.house_by_underground = JSONGetString(jObj, "house_by_underground");
			retObj.house_by_viaduct = JSONGetString(jObj, "house_by_viaduct");
			retObj.house_by_speedway = JSONGetString(jObj, "house_by_speedway");
			retObj.house_flat_area = JSONGetString(jObj, "house_flat_area");
			retObj.house_villa_area = JSONGetString(jObj, "house_villa_area");
			retObj.house_design = JSONGetString(jObj, "house_design");
			retObj.house_fitment = JSONGetString(jObj, "house_fitment");
			retObj.house_leixing = JSONGetString(jObj, "house_leixing");
			retObj.house_lookout = JSONGetString(jObj, "house_lookout");
			retObj.house_supermarket = JSONGetString(jObj, "house_supermarket");
			retObj.house_school = JSONGetString(jObj, "house_school");
			retObj.house_sport = JSONGetString(jObj, "house_sport");
			retObj.house_restaurant = JSONGetString(jObj, "house_restaurant");
			retObj.house_hospital = JSONGetString(jObj, "house_hospital");
			retObj.house_district_comparison = JSONGetString(jObj, "house_district_comparison");
			retObj.house_product_comparison = JSONGetString(jObj, "house_product_comparison");
			retObj.house_city_plan = JSONGetString(jObj, "house_city_plan");
			retObj.house_scarceresources = JSONGetString(jObj, "house_scarceresources");
			retObj.roomList = new ArrayList<ParsedHouseDetailRoom>();
			JSONArray data = null;
			try {
				data = jsonKey.getJSONArray("roomdata");
			} catch (JSONException e) {
			}
			if (data != null) {
				System.out.println("count:" + data.length());
				for (int index = 0; index < data.length(); index++) {
					try {
						JSONObject jObj2 = data.getJSONObject(index);
						ParsedHouseDetailRoom item = new ParsedHouseDetailRoom();
						item.example_id = JSONGetString(jObj2, "example_id");
						item.example_name = JSONGetString(jObj2, "example_name");
						item.example_floor_layout = JSONGetString(jObj2, "example_floor_layout"); 
						item.example_drawingroom = JSONGetString(jObj2, "example_drawingroom"); 
						item.example_toilet = JSONGetString(jObj2, "example_toilet");
						item.example_decoration = JSONGetString(jObj2, "example_decoration");
						item.total_minprice = JSONGetString(jObj2, "total_minprice");
						item.total_maxprice = JSONGetString(jObj2, "total_maxprice");
						item.room_image = JSONGetString(jObj2, "room_image");
						retObj.roomList.add(item);
					} catch (JSONException e) {
						System.out.println("parse house detail room list error: " + e.getMessage());
					}
				}
			}
		}
		return retObj;
	}
	
	/**
	 * Row of a smartsearch result. match holds the numeric match value, 0 when it is not numeric.
	 */
	class ParsedUnitListItem {
		String house_id = null;
		String example_id = null;
		String house_name = null;
		String house_district = null;
		String house_Section = null;
		String house_pic = null;
		String room = null;
		String hall = null;
		String toliet = null;
		String total_minprice = null;
		String total_maxprice = null;
		String total_area = null;
		String example_type = null;
		String fenxiao = null;
		int match = 0;
		String house_sms = null;
		String room_image = null;
	}
	
	/**
	 * Same pattern as ParseHouseList. A missing data array gives an empty list, and a row missing
	 * any listed key is logged and dropped.
	 */
	private ArrayList<ParsedUnitListItem> ParseRequestSearch(JSONObject jsonKey) throws JSONException {
		ArrayList<ParsedUnitListItem> itemList = new ArrayList<ParsedUnitListItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedUnitListItem item = new ParsedUnitListItem();
					item.house_id = JSONGetString(jObj, "house_id");
					item.example_id = JSONGetString(jObj, "example_id");
					item.house_name = JSONGetString(jObj, "house_name");
					item.house_district = JSONGetString(jObj, "house_district");
					item.house_Section = JSONGetString(jObj, "house_Section");
					item.house_pic = JSONGetString(jObj, "house_pic");
					item.room = JSONGetString(jObj, "room");
					item.hall = JSONGetString(jObj, "hall");
					item.toliet = JSONGetString(jObj, "toliet");
					item.total_minprice = JSONGetString(jObj, "total_minprice");
					item.total_maxprice = JSONGetString(jObj, "total_maxprice");
					item.total_area = JSONGetString(jObj, "total_area");
					item.example_type = JSONGetString(jObj, "example_type");
					item.fenxiao = JSONGetString(jObj, "fenxiao");
					item.match = JSONGetInt(jObj, "match", 0);
					item.house_sms = JSONGetString(jObj, "house_sms");
					item.room_image = JSONGetString(jObj, "room_image");
					itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse unit list error: " + e.getMessage());
				}
			}
		}
		return itemList;
	}
	
	/**
	 * Unit-type detail. Unlike ParseHouseDetail, sale times are kept in full and match stays text.
	 */
	class ParsedUnitDetail {
		String house_id = null;
		String house_name = null;
		String house_less_price = null;
		String house_most_price = null;
		String house_less_area = null;
		String house_most_area = null;
		String house_district = null;
		String house_Section = null;
		String house_leixing = null;
		String house_discount = null;
		String house_address = null;
		String house_pic = null;
		String house_sale_begintime = null;
		String house_sale_overtime = null;
		String house_sms = null;
		String house_average_price = null;
		String house_data = null;
		String example_id = null;
		String example_name = null;
		String example_floor_layout = null;
		String example_drawingroom = null;
		String example_all_area = null;
		String example_master_bedroom = null;
		String example_toilet = null;
		String example_decoration = null;
		String example_cabinet = null;
		String example_bath = null;
		String example_appliance = null;
		String example_floorstuff = null;
		String example_salenum = null;
		String room = null;
		String total_minprice = null;
		String total_maxprice = null;
		String total_area = null;
		String fenxiao = null;
		String match = null;
		String room_image = null;
	}
	
	/**
	 * Every listed key inside data is required, so one missing field fails the whole reply.
	 */
	private ParsedUnitDetail ParseUnitDetail(JSONObject jsonKey) throws JSONException {
		ParsedUnitDetail retObj = new ParsedUnitDetail();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.house_id = JSONGetString(jObj, "house_id");
			retObj.house_name = JSONGetString(jObj, "house_name");
			retObj.house_less_price = JSONGetString(jObj, "house_less_price");
			retObj.house_most_price = JSONGetString(jObj, "house_most_price");
			retObj.house_less_area = JSONGetString(jObj, "house_less_area");
			retObj.house_most_area = JSONGetString(jObj, "house_most_area");
			retObj.house_district = JSONGetString(jObj, "house_district");
			retObj.house_Section = JSONGetString(jObj, "house_Section");
			retObj.house_leixing = JSONGetString(jObj, "house_leixing");
			retObj.house_discount = JSONGetString(jObj, "house_discount");
			retObj.house_address = JSONGetString(jObj, "house_address");
			retObj.house_pic = JSONGetString(jObj, "house_pic");
			retObj.house_sale_begintime = JSONGetString(jObj, "house_sale_begintime");
			retObj.house_sale_overtime = JSONGetString(jObj, "house_sale_overtime");
			retObj.house_sms = JSONGetString(jObj, "house_sms");
			retObj.house_average_price = JSONGetString(jObj, "house_average_price");
			retObj.house_data = JSONGetString(jObj, "house_data");
			retObj.example_id = JSONGetString(jObj, "example_id");
			retObj.example_name = JSONGetString(jObj, "example_name");
			retObj.example_floor_layout = JSONGetString(jObj, "example_floor_layout");
			retObj.example_drawingroom = JSONGetString(jObj, "example_drawingroom");
			retObj.example_all_area = JSONGetString(jObj, "example_all_area");
			retObj.example_master_bedroom = JSONGetString(jObj, "example_master_bedroom");
			retObj.example_toilet = JSONGetString(jObj, "example_toilet");
			retObj.example_decoration = JSONGetString(jObj, "example_decoration");
			retObj.example_cabinet = JSONGetString(jObj, "example_cabinet");
			retObj.example_bath = JSONGetString(jObj, "example_bath");
			retObj.example_appliance = JSONGetString(jObj, "example_appliance");
			retObj.example_floorstuff = JSONGetString(jObj, "example_floorstuff");
			retObj.example_salenum = JSONGetString(jObj, "example_salenum");
			retObj.room = JSONGetString(jObj, "room");
			retObj.total_minprice = JSONGetString(jObj, "total_minprice");
			retObj.total_maxprice = JSONGetString(jObj, "total_maxprice");
			retObj.total_area = JSONGetString(jObj, "total_area");
			retObj.fenxiao = JSONGetString(jObj, "fenxiao");
			retObj.match = JSONGetString(jObj, "match");
			retObj.room_image = JSONGetString(jObj, "room_image");
		}
		return retObj;
	}
	
	class ParsedDKLogItem {
		String id = null;
		String house_name = null;
		String house_district = null;
		String house_section = null;
		String room = null;
		String hall = null;
		String toliet = null;
		String house_price = null;
		String customer_name = null;
		String customer_phone = null;
		String dktime = null;
		String house_district_name = null;
		String house_Section_name = null;
		String house_price_name = null;
	}
	
	/**
	 * Rows missing any key are logged and skipped. dktime goes through ParseDateFromTime with
	 * formatHHMM true, so 16 characters are kept.
	 */
	private ArrayList<ParsedDKLogItem> ParseDKLogList(JSONObject jsonKey) throws JSONException {
		ArrayList<ParsedDKLogItem> itemList = new ArrayList<ParsedDKLogItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedDKLogItem item = new ParsedDKLogItem();
					item.id = JSONGetString(jObj, "id");
					item.house_name = JSONGetString(jObj, "house_name");
					item.house_district = JSONGetString(jObj, "house_district");
					item.house_section = JSONGetString(jObj, "house_section");
					item.room = JSONGetString(jObj, "room");
					item.hall = JSONGetString(jObj, "hall");
					item.toliet = JSONGetString(jObj, "toliet");
					item.house_price = JSONGetString(jObj, "house_price");
					item.customer_name = JSONGetString(jObj, "customer_name");
					item.customer_phone = JSONGetString(jObj, "customer_phone");
					item.dktime = ParseDateFromTime(JSONGetString(jObj, "dktime"), true);
					item.house_district_name = JSONGetString(jObj, "house_district_name");
					item.house_Section_name = JSONGetString(jObj, "house_Section_name");
					item.house_price_name = JSONGetString(jObj, "house_price_name");
					itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse dk log list error: " + e.getMessage());
				}
			}
		}
		return itemList;
	}
	
	class ParsedMatchSubItem {
		String customer_name = null;
		String customer_phone = null;
		String dktime = null;
		String house_name = null;
	}
	
	/**
	 * Match reply. itemList merges the rows from data and data1, and the contact fields come from
	 * data2.
	 */
	class ParsedMatchItem {
		String user_realnanme = null;
		String user_mobile = null;
		ArrayList<ParsedMatchSubItem> itemList = null;
	}
	
	/**
	 * data and data1 are each optional, and their customer keys differ: customersname and
	 * customersmobile versus customer_name and customer_phone. Rows from both land in one list,
	 * data first. data2 is required: getJSONObject throws when it is missing, and the whole reply
	 * fails.
	 */
	private ParsedMatchItem ParseMatchList(JSONObject jsonKey) throws JSONException {
		ParsedMatchItem retObj = new ParsedMatchItem();
		retObj.itemList = new ArrayList<ParsedMatchSubItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e1) {
		}
		if (data != null) {
			System.out.println("count1:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedMatchSubItem item = new ParsedMatchSubItem();
					item.house_name = JSONGetString(jObj, "house_name");
					item.customer_name = JSONGetString(jObj, "customersname");
					item.customer_phone = JSONGetString(jObj, "customersmobile");
					item.dktime = ParseDateFromTime(JSONGetString(jObj, "dktime"), false);
					retObj.itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse match list data error: " + e.getMessage());
				}
			}
		}
		data = null;
		try {
			data = jsonKey.getJSONArray("data1");
		} catch (JSONException e1) {
		}
		if (data != null) {
			System.out.println("count2:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedMatchSubItem item = new ParsedMatchSubItem();
					item.house_name = JSONGetString(jObj, "house_name");
					item.customer_name = JSONGetString(jObj, "customer_name");
					item.customer_phone = JSONGetString(jObj, "customer_phone");
					item.dktime = ParseDateFromTime(JSONGetString(jObj, "dktime"), false);
					retObj.itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse match list data1 error: " + e.getMessage());
				}
			}
		}
		JSONObject jObj = jsonKey.getJSONObject("data2");
		if (jObj != null) {
			retObj.user_realnanme = JSONGetString(jObj, "user_realnanme");
			retObj.user_mobile = JSONGetString(jObj, "user_mobile");
		}
		return retObj;
	}
	
	/**
	 * Track list row. sign_time is optional; when present, it is the time used to count new items.
	 */
	class ParsedTrackItem {
		String id = null;
		String person = null;
		String state = null;
		String levels = null;
		String house_name = null;
		String RealName = null;
		String datetime = null;
		String sign_time = null;
	}
	
	/**
	 * Parses track rows and counts those newer than the user's stored trackLastTime. The
	 * timestamps are compared as strings with compareTo, which orders them correctly only while
	 * all share one fixed-width format. With no stored time, every row that has a time counts.
	 */
	private ArrayList<ParsedTrackItem> ParseTrackList(JSONObject jsonKey) throws JSONException {
		ArrayList<ParsedTrackItem> itemList = new ArrayList<ParsedTrackItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e) {
		}
		if (data != null) {
			int changedNum = 0;
			String lastTime = g_mainDataMan.m_loginInfo.trackLastTime;
			String newTime = null;
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedTrackItem item = new ParsedTrackItem();
					item.id = JSONGetString(jObj, "id");
					item.person = JSONGetString(jObj, "person");
					item.state = JSONGetString(jObj, "state");
					item.levels = JSONGetString(jObj, "levels");
					item.house_name = JSONGetString(jObj, "house_name");
					item.RealName = JSONGetString(jObj, "RealName");
					item.datetime = JSONGetString(jObj, "datetime");
					// A missing sign_time throws, and the exception is swallowed, so the row is
					// kept with sign_time null.
					try {
						item.sign_time = JSONGetString(jObj, "sign_time");
					} catch (JSONException e) {
					}
					itemList.add(item);
					// Example: with two rows timed after trackLastTime and one before it,
					// changedNum is 2 and newTime is the greatest of the three times.
					String nowTime = item.datetime;
					if (item.sign_time != null) nowTime = item.sign_time;
					if (nowTime != null) {
						if (lastTime == null) changedNum++;
						else if (nowTime.compareTo(lastTime) > 0) {
							changedNum++;
						}
						if (newTime == null) newTime = nowTime;
						else if (nowTime.compareTo(newTime) > 0) {
							newTime = nowTime;
						}
					}
				} catch (JSONException e) {
					System.out.println("parse track list error: " + e.getMessage());
				}
			}
			// Page 1 restarts the count and records the newest time, which SetUserLogout later
			// saves; later pages only add to the count. With 2 new rows on page 1 and 1 on page 2,
			// trackNum ends at 3. trackListPageNo must be set before the reply is parsed.
			if (g_mainDataMan.m_pageLocalData.trackListPageNo == 1) g_mainDataMan.m_loginInfo.trackNum = changedNum;
			else g_mainDataMan.m_loginInfo.trackNum += changedNum;
			if (g_mainDataMan.m_pageLocalData.trackListPageNo == 1) g_mainDataMan.m_loginInfo.trackNewTime = newTime;
		}
		return itemList;
	}
	
	class ParsedTrackDetail {
		String customer_name = null;
		String customer_phone = null;
		String house_name = null;
		String realname = null;
		String mobilenumber = null;
		String company_store = null;
		String room = null;
		String dktime = null;
		String order_time = null;
		String state = null;
	}
	
	/**
	 * data and every listed key are required. dktime and order_time are cut to 10 characters.
	 */
	private ParsedTrackDetail ParseTrackDetail(JSONObject jsonKey) throws JSONException {
		ParsedTrackDetail retObj = new ParsedTrackDetail();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.customer_name = JSONGetString(jObj, "customer_name");
			retObj.customer_phone = JSONGetString(jObj, "customer_phone");
			retObj.house_name= JSONGetString(jObj, "house_name");
			retObj.realname = JSONGetString(jObj, "realname");
			retObj.mobilenumber = JSONGetString(jObj, "mobilenumber");
			retObj.company_store = JSONGetString(jObj, "company_store");
			retObj.room = JSONGetString(jObj, "room");
			retObj.dktime = ParseDateFromTime(JSONGetString(jObj, "dktime"), false);
			retObj.order_time = ParseDateFromTime(JSONGetString(jObj, "order_time"), false);
			retObj.state = JSONGetString(jObj, "state");
		}
		return retObj;
	}
	
	class ParsedReservation {
		String user_realname = null;
		String user_mobile = null;
	}
	
	/**
	 * data is optional; when it is present, both keys are required.
	 */
	private ParsedReservation ParseReservation(JSONObject jsonKey) throws JSONException {
		ParsedReservation retObj = new ParsedReservation();
		JSONObject jObj = null;
		try {
			jObj = jsonKey.getJSONObject("data");
		} catch (JSONException e) {
		}
		if (jObj != null) {
			retObj.user_realname = JSONGetString(jObj, "user_realnanme"); // no final 'e'
			retObj.user_mobile = JSONGetString(jObj, "user_mobile");
		}
		return retObj;
	}
	
	class ParsedNewStore {
		String company = null;
		int companyid = 0;
		String store = null;
		String storeid = null;
	}
	
	/**
	 * data is required. Only the store name and ID are read, so company and companyid keep their
	 * defaults.
	 */
	private ParsedNewStore ParseNewStore(JSONObject jsonKey) throws JSONException {
		ParsedNewStore retObj = new ParsedNewStore();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.store = JSONGetString(jObj, "store_name");
			retObj.storeid = JSONGetString(jObj, "store_id");
		}
		return retObj;
	}
	
	class ParsedReportStatus {
		String reg_num = null;
		String visit_num = null;
		String order_num = null;
	}
	
	/**
	 * The counts are read from the top level of the reply, and all three keys are required.
	 */
	private ParsedReportStatus ParseReportStatus(JSONObject jsonKey) throws JSONException {
		ParsedReportStatus retObj = new ParsedReportStatus();
		retObj.reg_num = JSONGetString(jsonKey, "reg_num");
		retObj.visit_num = JSONGetString(jsonKey, "visit_num");
		retObj.order_num = JSONGetString(jsonKey, "order_num");
		return retObj;
	}
	
	class ParsedStoreReportItem {
		String CompanyID = null;
		String WhereStoresID = null;
		String company_name = null;
		String store_name = null;
		String reg_count = null;
		String house_count = null;
		String qy_count = null;
	}
	
	/**
	 * Rows come from the array under the key date. A missing array gives an empty list, and a bad
	 * row is logged and skipped.
	 */
	private ArrayList<ParsedStoreReportItem> ParseStoreReportList(JSONObject jsonKey) throws JSONException {
		ArrayList<ParsedStoreReportItem> itemList = new ArrayList<ParsedStoreReportItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("date");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					ParsedStoreReportItem item = new ParsedStoreReportItem();
					item.CompanyID = JSONGetString(jObj, "CompanyID");
					item.WhereStoresID = JSONGetString(jObj, "WhereStoresID");
					item.company_name = JSONGetString(jObj, "company_name");
					item.store_name = JSONGetString(jObj, "store_name");
					item.reg_count = JSONGetString(jObj, "reg_count");
					item.house_count = JSONGetString(jObj, "house_count");
					item.qy_count = JSONGetString(jObj, "qy_count");
					itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse store report ranking error: " + e.getMessage());
				}
			}
		}
		return itemList;
	}
	
	class ParsedHouseReportItem {
		String house_name = null;
		String house_count = null;
		String order_count = null;
		String qy_count = null;
	}
	
	/**
	 * isHouse true (house_report) names each row by house_name, false (reg_report) by RealName;
	 * both end up in house_name.
	 */
	private ArrayList<ParsedHouseReportItem> ParseHouseReportList(JSONObject jsonKey, boolean isHouse) throws JSONException {
		ArrayList<ParsedHouseReportItem> itemList = new ArrayList<ParsedHouseReportItem>();
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("date");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			for (int index = 0; index < data.length(); index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					String count1 = JSONGetString(jObj, "house_count");
					String count2 = JSONGetString(jObj, "order_count");
					String count3 = JSONGetString(jObj, "qy_count");
					ParsedHouseReportItem item = new ParsedHouseReportItem();
					if (isHouse)
						item.house_name = JSONGetString(jObj, "house_name");
					else
						item.house_name = JSONGetString(jObj, "RealName");
					item.house_count = count1;
					item.order_count = count2;
					item.qy_count = count3;
					itemList.add(item);
				} catch (JSONException e) {
					System.out.println("parse house report ranking error: " + e.getMessage());
				}
			}
		}
		return itemList;
	}
	
	/**
	 * Reply of getversion. versions and softversions start as "0" but take whatever the server
	 * sends, null included.
	 */
	class ParsedVersion {
		String versions = "0";
		String softversions = "0";
		String softversionsurl = null;
	}
	
	private ParsedVersion ParseGetVersion(JSONObject jsonKey) throws JSONException {
		ParsedVersion retObj = new ParsedVersion();
		JSONObject jObj = jsonKey.getJSONObject("data");
		if (jObj != null) {
			retObj.versions = JSONGetString(jObj, "versions");
			retObj.softversions = JSONGetString(jObj, "softversions");
			retObj.softversionsurl = JSONGetString(jObj, "softversionsurl");
		}		
		return retObj;
	}
	
	/**
	 * Turns one table reply into a VersionDataItem. Parent types size their parallel arrays to the
	 * row count and fill them by index, so a failing row leaves 0, null and, for house, company
	 * and area, a null child. Child types allocate no arrays and return an empty item. Each child
	 * row is appended to m_dataHouse, m_dataCompany or m_dataArea, which must already be loaded.
	 * An empty or missing data array gives an item with null arrays.
	 */
	private VersionDataItem ParseGetVersionData(JSONObject jsonKey, int dataType) throws JSONException {
		VersionDataItem dataItem = new VersionDataItem();
		
		JSONArray data = null;
		try {
			data = jsonKey.getJSONArray("data");
		} catch (JSONException e) {
		}
		if (data != null) {
			System.out.println("count:" + data.length());
			int count = data.length();
			if (count > 0) {
				if (dataType != VERSIONDATA_TYPE_HOUSEFX && dataType != VERSIONDATA_TYPE_STORE
					&& dataType != VERSIONDATA_TYPE_PLATE) {
					dataItem.ids = new int[count];
					dataItem.names = new String[count];
					if (dataType == VERSIONDATA_TYPE_HOUSE || dataType == VERSIONDATA_TYPE_COMPANY
						|| dataType == VERSIONDATA_TYPE_AREA) {
						dataItem.childs = new VersionSubData[count];
					}
				}
			}
			if (dataType == VERSIONDATA_TYPE_AREA
				|| dataType == VERSIONDATA_TYPE_PRICE
				|| dataType == VERSIONDATA_TYPE_HOUSETYPE
				|| dataType == VERSIONDATA_TYPE_RAIL) {
				dataItem.namesArray = new ArrayList<String>();
			}
			for (int index = 0; index < count; index++) {
				try {
					JSONObject jObj = data.getJSONObject(index);
					// Each house row starts with empty child lists, ready for
					// AddHouseFXToHouseName.
					if (dataType == VERSIONDATA_TYPE_HOUSE) {
						dataItem.ids[index] = JSONGetInt(jObj, "house_id", 0);
						dataItem.names[index] = JSONGetString(jObj, "house_name");
						dataItem.childs[index] = new VersionSubData();
						dataItem.childs[index].ids = new ArrayList<String>();
						dataItem.childs[index].names = new ArrayList<String>();
					}
					else if (dataType == VERSIONDATA_TYPE_HOUSEFX) {
						// Each house FX row names its house by info_id and is appended to that
						// house's children.
						String tmpName = JSONGetString(jObj, "example_name");
						String tmpId = JSONGetString(jObj, "example_id");
						int houseId = JSONGetInt(jObj, "info_id", 0);
						AddHouseFXToHouseName(houseId, tmpId, tmpName);
					}
					else if (dataType == VERSIONDATA_TYPE_COMPANY) {
						dataItem.ids[index] = JSONGetInt(jObj, "id", 0);
						dataItem.names[index] = JSONGetString(jObj, "company_name");
						dataItem.childs[index] = new VersionSubData();
						dataItem.childs[index].ids = new ArrayList<String>();
						dataItem.childs[index].names = new ArrayList<String>();
					}
					else if (dataType == VERSIONDATA_TYPE_STORE) {
						// Each store row names its company by companyid and is appended to that
						// company's children.
						String tmpName =  JSONGetString(jObj, "store_name");
						String tmpId = JSONGetString(jObj, "id");
						int companyId = JSONGetInt(jObj, "companyid", 0);
						AddStoreToCompany(companyId, tmpId, tmpName);
					}
					else if (dataType == VERSIONDATA_TYPE_AREA) {
						dataItem.ids[index] = JSONGetInt(jObj, "id", 0);
						dataItem.names[index] = JSONGetString(jObj, "name");
						dataItem.namesArray.add(dataItem.names[index]);
						dataItem.childs[index] = new VersionSubData();
						dataItem.childs[index].ids = new ArrayList<String>();
						dataItem.childs[index].names = new ArrayList<String>();
					}
					else if (dataType == VERSIONDATA_TYPE_PLATE) {
						// Each plate row holds an area id and a nested list of plates. Every plate
						// is appended to that area's children, and a bad plate is logged without
						// dropping the rest of the list.
						int areid = JSONGetInt(jObj, "id", 0);
						JSONArray plateArr = null;
						try {
							plateArr = jObj.getJSONArray("list");
						} catch (JSONException e) {
						}
						if (plateArr != null) {
							int areacount = plateArr.length();
							for (int k = 0; k < areacount; k++) {
								try {
									JSONObject jObj2 = plateArr.getJSONObject(k);
									AddPlateToArea(areid, JSONGetString(jObj2, "id"), JSONGetString(jObj2, "name"));
								} catch (JSONException e) {
									System.out.println("parse version sub-data error: " + e.getMessage());
								}
							}
						}
					}
					else if (dataType == VERSIONDATA_TYPE_PRICE) {
						dataItem.ids[index] = JSONGetInt(jObj, "id", 0);
						dataItem.names[index] = JSONGetString(jObj, "name");
						dataItem.namesArray.add(dataItem.names[index]);
					}
					else if (dataType == VERSIONDATA_TYPE_HOUSETYPE) {
						dataItem.ids[index] = JSONGetInt(jObj, "id", 0);
						dataItem.names[index] = JSONGetString(jObj, "name");
						dataItem.namesArray.add(dataItem.names[index]);
					}
					else if (dataType == VERSIONDATA_TYPE_RAIL) {
						dataItem.ids[index] = JSONGetInt(jObj, "id", 0);
						dataItem.names[index] = JSONGetString(jObj, "name");
						dataItem.namesArray.add(dataItem.names[index]);
					}
				} catch (JSONException e) {
					System.out.println("parse version data error: " + e.getMessage());
				}
			}
		}
		return dataItem;
	}
	
	/**
	 * Cache of the last parent ID and its index, so consecutive children of the same house skip
	 * the linear search. Stores and plates below use the same pattern.
	 */
	private int lastAddHouseFXHouseId = 0;
	private int lastAddHouseFXHouseIndex = 0;
	
	/**
	 * Appends one child to the house with ID inId. The cached index is used only while it is in
	 * range and still holds inId, which covers a table replaced since the last call. Otherwise a
	 * linear scan finds the house and refreshes the cache. A child whose house is not in the table
	 * is dropped, and false is returned.
	 */
	private boolean AddHouseFXToHouseName(int inId, String inAddId, String inAddName) {
		if (m_dataHouse == null || m_dataHouse.ids == null || m_dataHouse.childs == null)
			return false;
		if (inId == lastAddHouseFXHouseId) {
			if (lastAddHouseFXHouseIndex >= 0 && lastAddHouseFXHouseIndex < m_dataHouse.childs.length
					&& m_dataHouse.ids[lastAddHouseFXHouseIndex] == inId) {
				m_dataHouse.childs[lastAddHouseFXHouseIndex].ids.add(inAddId);
				m_dataHouse.childs[lastAddHouseFXHouseIndex].names.add(inAddName);
				return true;
			}
		}
		for (int index = 0; index < m_dataHouse.ids.length; index++) {
			if (m_dataHouse.ids[index] == inId) {
				m_dataHouse.childs[index].ids.add(inAddId);
				m_dataHouse.childs[index].names.add(inAddName);
				lastAddHouseFXHouseId = inId;
				lastAddHouseFXHouseIndex = index;
				return true;
			}
		}
		return false;
	}
	
	private int lastAddStoreCompanyId = 0;
	private int lastAddStoreCompanyIndex = 0;
	
	/**
	 * Same scheme as AddHouseFXToHouseName, for stores under companies.
	 */
	private boolean AddStoreToCompany(int inId, String inAddId, String inAddName) {
		if (m_dataCompany == null || m_dataCompany.ids == null || m_dataCompany.childs == null)
			return false;
		if (inId == lastAddStoreCompanyId) {
			if (lastAddStoreCompanyIndex >= 0 && lastAddStoreCompanyIndex < m_dataCompany.childs.length
					&& m_dataCompany.ids[lastAddStoreCompanyIndex] == inId) {
				m_dataCompany.childs[lastAddStoreCompanyIndex].ids.add(inAddId);
				m_dataCompany.childs[lastAddStoreCompanyIndex].names.add(inAddName);
				return true;
			}
		}
		for (int index = 0; index < m_dataCompany.ids.length; index++) {
			if (m_dataCompany.ids[index] == inId) {
				m_dataCompany.childs[index].ids.add(inAddId);
				m_dataCompany.childs[index].names.add(inAddName);
				lastAddStoreCompanyId = inId;
				lastAddStoreCompanyIndex = index;
				return true;
			}
		}
		return false;
	}
	
	private int lastAddPlateAreaId = 0;
	private int lastAddPlateAreaIndex = 0;
	
	/**
	 * Same scheme, for plates under areas.
	 */
	private boolean AddPlateToArea(int inId, String inAddId, String inAddName) {
		if (m_dataArea == null || m_dataArea.ids == null || m_dataArea.childs == null)
			return false;
		if (inId == lastAddPlateAreaId) {
			if (lastAddPlateAreaIndex >= 0 && lastAddPlateAreaIndex < m_dataArea.childs.length
					&& m_dataArea.ids[lastAddPlateAreaIndex] == inId) {
				m_dataArea.childs[lastAddPlateAreaIndex].ids.add(inAddId);
				m_dataArea.childs[lastAddPlateAreaIndex].names.add(inAddName);
				return true;
			}
		}
		for (int index = 0; index < m_dataArea.ids.length; index++) {
			if (m_dataArea.ids[index] == inId) {
				m_dataArea.childs[index].ids.add(inAddId);
				m_dataArea.childs[index].names.add(inAddName);
				lastAddPlateAreaId = inId;
				lastAddPlateAreaIndex = index;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns defValue for null and for any text Integer.parseInt rejects, such as "1.5", " 7" or
	 * a number outside int range.
	 */
	public static int ParseInt(String inValue, int defValue) {
		if (inValue != null) {
			try {
				defValue = Integer.parseInt(inValue);
			} catch (Exception e) {}
		}
		return defValue;
	}
	
	/**
	 * Boolean.parseBoolean does not throw. Any non-null text other than true, in any letter case,
	 * gives false, so defValue is returned only for null.
	 */
	public static boolean ParseBool(String inValue, boolean defValue) {
		if (inValue != null) {
			try {
				defValue = Boolean.parseBoolean(inValue);
			} catch (Exception e) {}
		}
		return defValue;
	}
	
	/**
	 * Keeps the first 16 characters when formatHHMM is set, otherwise the first 10. For a
	 * yyyy-MM-dd HH:mm:ss timestamp this keeps everything up to the minutes, or just the date
	 * part. Shorter text and null come back unchanged.
	 */
	private static String ParseDateFromTime(String time, boolean formatHHMM) {
		if (formatHHMM) {
			if (time != null && time.length() > 16) {
				return time.substring(0, 16);
			}
		}
		else {
			if (time != null && time.length() > 10) {
				return time.substring(0, 10);
			}
		}
		return time;
	}
	
	/**
	 * Keeps the text after the last line feed, then cuts it at the first <br /> tag. For
	 * "a\nbcd<br />x" the line feed is at 1, so the text becomes "bcd<br />x" (from lastIndex +
	 * 1). The tag at 3 then leaves "bcd". A line feed among the last two characters is ignored,
	 * and text of 2 characters or fewer is returned as given.
	 */
	private static String ParsePromoteRule(String promote) {
		String doPromote = promote;
		if (promote != null && promote.length() > 2) {
			int lastIndex = promote.lastIndexOf("\n");
			if (lastIndex >= 0 && lastIndex < promote.length()-2) {
				doPromote = promote.substring(lastIndex + 2 - 1);
			}
		}
		if (doPromote != null && doPromote.length() > 6) {
			int tagIndex = doPromote.indexOf("<br />");
			if (tagIndex >= 0) {
				doPromote = doPromote.substring(0, tagIndex);
			}
		}
		return doPromote;
	}

	/**
	 * Returns characters 5 to 9, the MM-dd part of a yyyy-MM-dd text. Text of 10 characters or
	 * fewer, or null, comes back unchanged.
	 */
	public static String ParseDateNoYearFromTime(String time) {
		if (time != null && time.length() > 10) {
			return time.substring(5, 10);
		}
		return time;
	}
	
	/**
	 * Whole hours, rounded down, from now until the start of the given yyyy-MM-dd day in the
	 * default time zone. Text that is not exactly 10 characters, text that cannot be parsed, or a
	 * day already begun gives 0. Example: 36.5 hours remaining gives 36.
	 */
	public static int GetLeavedHoursFromNow(String overtime) {
		int leaveHours = 0;
		if (overtime != null && overtime.length() == 10) {
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
			long endTime = 0;
			try {
				endTime = sDate.parse(overtime).getTime();
			} catch (ParseException e) {
			}
			if (endTime > 0) {
				long leaveTime = endTime - System.currentTimeMillis();
				if (leaveTime > 0) {
					leaveHours = (int) (leaveTime / 3600000);
				}
			}
		}
		return leaveHours;
	}
	
	/**
	 * Returns the part after the last '/', so "a/b.jpg" gives "b.jpg". Null when the text is
	 * shorter than 2 characters or has no '/' after its first character.
	 */
	public static String GetFileName(String picUrl) {
		if (picUrl != null && picUrl.length() > 1) {
			int index = picUrl.lastIndexOf("/");
			if (index > 0) {
				return picUrl.substring(index + 1);
			}
		}
		return null;
	}
	
	/**
	 * Returns the extension with its dot, so "b.jpg" gives ".jpg". A name whose only dot is its
	 * first character, such as ".cfg", gives null.
	 */
	public static String GetFileExtension(String urlName) {
		if (urlName != null && urlName.length() > 1) {
			int index = urlName.lastIndexOf(".");
			if (index > 0) {
				return urlName.substring(index);
			}
		}
		return null;
	}
	
	/**
	 * The regex must match the whole text: word characters optionally joined by -, + or ., then @,
	 * then a domain of word characters joined by - or ., with at least one dot before the last
	 * part.
	 */
	public static boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * Reads the secure device ID once and caches it for the process. When the system returns null,
	 * a fixed fallback string is cached instead and reused on later calls.
	 */
	public static String GetMyAndroidID(ContentResolver cr) {
		if (mAndroidId == null) {
			String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID); // "android_id"
			if (androidId != null) {
				mAndroidId = androidId;
			}
			else {
				mAndroidId = "10001000";
				System.out.println("android id:" + androidId);
			}
		}
		return mAndroidId;
	}
	
	/**
	 * Per-page caches and paging state kept across activities. List page numbers start at 1, and
	 * trackListPageNo also tells ParseTrackList whether to restart its count.
	 */
	class PageLocalData {
		ParsedHouseListItem promotionIndexData = null;
		ArrayList<ParsedHouseListItem> promotionListData = null;
		ArrayList<ParsedHouseListItem> searchHouseListData = null;
		ArrayList<ParsedUnitListItem> requestSearchListData = null;
		ArrayList<ParsedHouseListItem> myFavoriteListData = null;
		ArrayList<ParsedHouseListItem> myDistributionListData = null;
		ArrayList<ParsedHouseListItem> myCooperationListData = null;
		ArrayList<ParsedDKLogItem> mDKLogListData = null;
		ArrayList<ParsedTrackItem> mTrackListData = null;
		boolean promotionListHasMore = false;
		int promotionListPageNo = 1;
		boolean myDistributionListHasMore = false;
		int myDistributionListPageNo = 1;
		boolean trackListHasMore = false;
		int trackListPageNo = 1;
		String trackListName = null;
		String trackListState = null;
		String trackListZJName = null;
		String trackListHouseName = null;
		String trackListTime1 = null;
		String trackListTime2 = null;
		String trackListAreaId = null;
		String trackListBroadId = null;
		boolean mSeelogIsFilterHouse = true;
		String mSeelogFilterText = null;
	}
	
	public PageLocalData m_pageLocalData = new PageLocalData();
	
	/**
	 * Reads the houseids column of row id 1 in myattention, or null when that row is absent. The
	 * database is opened and closed on each call.
	 */
	private String ReadHouseIdsFromDB(Activity theActivity) {
		String houseIds = null;
		DatabaseHelper dbHelper = new DatabaseHelper(theActivity, "huawu2"); 
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDB.query("myattention", new String[] {"houseids"},
				"id=?", new String[] {"1"}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			houseIds = cursor.getString(0);
		}
		cursor.close();
		sqliteDB.close();
		System.out.println("DB: read house ids: " + houseIds);
		return houseIds;
	}
	
	/**
	 * Keeps myattention to one row: if any row exists, row id 1 is updated; otherwise a row with
	 * id 1 is inserted.
	 */
	private void WriteHouseIdsToDB(Activity theActivity, String houseIds) {
		System.out.println("DB: mod house ids.");
		DatabaseHelper dbHelper = new DatabaseHelper(theActivity, "huawu2"); 
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqliteDB.rawQuery("SELECT houseids FROM myattention", null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("houseids", houseIds);
			sqliteDB.update("myattention", values, "id=?", new String[] {"1"});
		}
		else {
			values.put("id", 1);
			values.put("houseids", houseIds);
			sqliteDB.insert("myattention", null, values);
		}
		cursor.close();
		sqliteDB.close();
	}
	
	/**
	 * Rebuilds the list from comma text so it matches addedHouseIdsText. "5,9" gives the entries
	 * "5" and "9", and null leaves both empty.
	 */
	private void SetProfileHouseIdFromString(String houseIdsStr) {
		m_profileInfo.addedHouseIds.clear();
		m_profileInfo.addedHouseIdsText = houseIdsStr;
		if (houseIdsStr != null) {
			String[] arrStr = houseIdsStr.split(",");
        	for (int i = 0; i < arrStr.length; i++) {
        		m_profileInfo.addedHouseIds.add(arrStr[i]);
        	}
		}
	}
	
	/**
	 * Returns the stored utime for this name from trackcustomer, or null if the user has no row.
	 * If several rows match, the first is used.
	 */
	public String ReadTrackTimeFromDB(Activity theActivity, String inTrackName) {
		String utime = null;
		DatabaseHelper dbHelper = new DatabaseHelper(theActivity, "huawu2"); 
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDB.query("trackcustomer", new String[] {"utime"},
				"name=?", new String[] {inTrackName}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			utime = cursor.getString(0);
		}
		cursor.close();
		sqliteDB.close();
		System.out.println("DB: read track time: " + utime);
		return utime;
	}
	
	/**
	 * Updates the row for this name when one exists, otherwise inserts one, so each name keeps a
	 * single time.
	 */
	public void WriteTrackTimeToDB(Activity theActivity, String inTrackName, String utime) {
		System.out.println("DB: mod track time.");
		DatabaseHelper dbHelper = new DatabaseHelper(theActivity, "huawu2"); 
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqliteDB.query("trackcustomer", new String[] {"utime"}, 
				"name=?", new String[] {inTrackName}, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("utime", utime);
			sqliteDB.update("trackcustomer", values, "name=?", new String[] {inTrackName});
		}
		else {
			values.put("name", inTrackName);
			values.put("utime", utime);
			sqliteDB.insert("trackcustomer", null, values);
		}
		cursor.close();
		sqliteDB.close();
	}
	
	/**
	 * Converts dp to pixels with the density set by InitAPPData, adding 0.5 before truncating. 11
	 * dp at scale 1.5 is 16.5, plus 0.5 is 17.0, so 17 pixels. Before InitAPPData the scale is
	 * 1.0.
	 */
	public static int dip2px(int dpValue) {
		return (int) (dpValue * gDPScale + 0.5f);
	}
	
	/**
	 * SDK level parsed from the Build.VERSION.SDK string. Screen size and scale keep these
	 * defaults until the first InitAPPData.
	 */
	public static final int gSDKAPILevel = Integer.valueOf(Build.VERSION.SDK).intValue();
	public static int gScreenWidth = 320;
	public static int gScreenHeight = 480;
	public static float gDPScale = 1.0f;
	public static int gPageCounts = 0;
	
	/**
	 * Tracks pages created minus pages destroyed and logs the running total. Callers must report
	 * both events for the count to stay balanced.
	 */
	public static void TrackPage(String pageName, boolean isCreate) {
		if (isCreate) {
			gPageCounts++;
			System.out.println("-- create: " + pageName + " - " + gPageCounts);
		}
		else {
			gPageCounts--;
			System.out.println("-- destroy: " + pageName + " - " + gPageCounts);
		}
	}
	
	/**
	 * Must run before other members are used. The first call measures the display and creates the
	 * singleton; later calls, such as after CloseAPPData, recreate only the nulled members. Each
	 * call then reloads the settings and saved house IDs and rebuilds the picker lists. Lookup
	 * tables are not loaded here.
	 */
	public static void InitAPPData(Activity theActivity) {
    	FileUtils.creatSDDir(FileUtils.APPDIR);
    	FileUtils.creatSDDir(FileUtils.APPDIR + FileUtils.IMAGE_CACHE_DIR);
    	
    	if (g_mainDataMan == null) {
    		// first time init
			Display display = theActivity.getWindowManager().getDefaultDisplay();
			gScreenWidth = display.getWidth();
			gScreenHeight = display.getHeight();
			gDPScale = theActivity.getResources().getDisplayMetrics().density;
			System.out.println("screen w:" + gScreenWidth + " h:" + gScreenHeight + " s:" + gDPScale + " l:" + gSDKAPILevel);
    		g_mainDataMan = new MainDataMan();
    	}
    	else {
    		if (g_mainDataMan.m_loginInfo == null) g_mainDataMan.m_loginInfo = g_mainDataMan.new LoginInfo();
    		if (g_mainDataMan.m_profileInfo == null) g_mainDataMan.m_profileInfo = g_mainDataMan.new ProfileInfo();
    		if (g_mainDataMan.m_saveDataVersion == null) g_mainDataMan.m_saveDataVersion = g_mainDataMan.new DataVersion();
    		if (g_mainDataMan.m_pageLocalData == null) g_mainDataMan.m_pageLocalData = g_mainDataMan.new PageLocalData();
    	}
    	// Settings are read before the house IDs. A failed settings read is ignored, and fields
    	// keep their current values.
    	g_mainDataMan.ReadSettingsFromFile(theActivity);
    	
    	String houseIds = g_mainDataMan.ReadHouseIdsFromDB(theActivity);
    	g_mainDataMan.SetProfileHouseIdFromString(houseIds);
    	
    	g_mainDataMan.m_dataRoomList = new ArrayList<String>();
    	g_mainDataMan.m_dataHallList = new ArrayList<String>();
    	g_mainDataMan.m_dataToiletList = new ArrayList<String>();
    	for (int i = 1; i <= 10; i++) {
    		g_mainDataMan.m_dataRoomList.add("" + i);
    		g_mainDataMan.m_dataHallList.add("" + i);
    	}
    	for (int i = 0; i <= 5; i++) {
    		g_mainDataMan.m_dataToiletList.add("" + i);
    	}
    	
    	// The image loader is shared and created only once. CloseAPPData stops it and clears the
    	// reference.
    	if (AsyncImageLoader.g_asyncImageLoader == null)
    		AsyncImageLoader.g_asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * Shuts down in a set order. It stops image tasks, first clearing the image cache on external
	 * storage if asked. Settings are saved while the password and login type are still set. Logout
	 * then stores the newest track time, page caches are cleared, and the members are nulled. The
	 * singleton itself stays, so a later InitAPPData rebuilds what is missing.
	 */
	public static void CloseAPPData(Activity theActivity, boolean deleteSDCache) {
		if (AsyncImageLoader.g_asyncImageLoader != null) {
    		if (deleteSDCache) {
    			AsyncImageLoader.g_asyncImageLoader.ClearImageSDCache();
    		}
    		AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
    		AsyncImageLoader.g_asyncImageLoader = null;
    	}
		if (g_mainDataMan != null) {
			g_mainDataMan.SaveSettingsToFile(theActivity);
			g_mainDataMan.SetUserLogout(theActivity);
			g_mainDataMan.LogoutForLocalData();
			g_mainDataMan.m_loginInfo = null;
			g_mainDataMan.m_profileInfo = null;
			g_mainDataMan.m_saveDataVersion = null;
			g_mainDataMan.m_dataHouse = null;
			g_mainDataMan.m_dataCompany = null;
			g_mainDataMan.m_dataArea = null;
			g_mainDataMan.m_dataPrice = null;
			g_mainDataMan.m_dataHouseType = null;
			g_mainDataMan.m_dataRail = null;
			g_mainDataMan.m_dataRoomList = null;
			g_mainDataMan.m_dataHallList = null;
			g_mainDataMan.m_dataToiletList = null;
			g_mainDataMan.m_pageLocalData = null;
		}
	}
}
