/*
 * Robolectric tests of the launch screen and where it leads. They cover the version label, and a
 * first start that writes the version data files and registers a device before opening the
 * promotion screen. They also cover a stored login that opens the recommend screen when accepted
 * and the promotion screen when refused or when the server stops midway, and a second start that
 * opens no update popup.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoActivityTest extends AppTestCase {

	@Test
	public void showsVersionText() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		TextView version = (TextView) logo.findViewById(R.id.logoVersionText);
		// The label is the resource prefix followed directly by the app version, with no
		// separator.
		assertEquals(logo.getString(R.string.logo_version) + MainDataMan.g_appVersion, version.getText().toString());
	}

	@Test
	public void firstStartFetchesVersionDataAndOpensPromotion() throws Exception {
		Intent next = runLauncher();
		assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
		// Each version data type must have its own file under the app directory after the first
		// start.
		for (String name : new String[] { "housename", "company", "store", "area", "plate", "price", "housetype", "rail" })
			assertTrue(name, FileUtils.isFileExist(FileUtils.APPDIR + name + ".txt"));
		assertTrue(server.store().devices.size() > 0);
		// the data read back serves the screens: areas for the house search
		assertNotNull(MainDataMan.g_mainDataMan.GetVersionData(MainDataMan.VERSIONDATA_TYPE_AREA).names);

		PromotionActivity promotion = open(next);
		ListView list = (ListView) promotion.findViewById(R.id.promotionHouseList);
		waitUntil("the promoted houses", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	@Test
	public void storedLoginOpensRecommendLoggedIn() {
		Intent next = startWithStoredLogin("13800000003", "123456", "1");
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		MainDataMan.LoginInfo login = MainDataMan.g_mainDataMan.m_loginInfo;
		assertTrue(login.isLogin);
		assertEquals("王总", login.realName);
		assertEquals(2, login.grade_type);
	}

	@Test
	public void refusedStoredLoginOpensPromotion() {
		Intent next = startWithStoredLogin("13800000003", "wrong", "1");
		assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
	}

	/**
	 * The server is stopped once the update popup appears, so the remaining requests fail. The
	 * launch still ends on the promotion screen, not logged in.
	 */
	@Test
	public void aServerLostDuringTheStartFailsTheRestAndOpensPromotion() {
		storeLogin("13800000003", "123456", "1");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitUntil("the update popup", () -> latestPopup() != null);
		server.stop();
		assertEquals(PromotionActivity.class.getName(), runLauncher(logo).getComponent().getClassName());
		assertFalse(MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
	}

	@Test
	public void secondStartWithCurrentDataSkipsTheUpdate() throws Exception {
		runLauncher();
		// The first start shows an update popup. After resetAppState, a second start leaves
		// latestPopup the same object, so no new update popup was opened.
		PopupWindow updatePopup = latestPopup();
		assertNotNull(updatePopup);
		resetAppState();
		Intent next = runLauncher();
		assertSame(updatePopup, latestPopup());
		assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
	}
}
