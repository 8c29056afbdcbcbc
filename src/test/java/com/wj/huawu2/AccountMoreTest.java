/*
 * Covers the More tab's account jobs against the stub server. Logging out swaps the logged-in
 * bottom bar back to the plain one, and the back key exits with the picture cache cleared. A
 * company head's new-store form is filled field by field, each missing field raising its own
 * toast. The app update runs from version check through download to the install intent, and the
 * about page closes back to More. A SecurityManager subclass stops System.exit, so the exit path
 * can be checked inside the same JVM.
 */
package com.wj.huawu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Jobs 15–18 from the More tab: log out and exit, new store, app update, about us. */
public class AccountMoreTest extends AccountTestCase {

	/**
	 * Reads the title of the newest OK/Cancel dialog; callers must know such a dialog is on top.
	 */
	private static String dialogText() {
		return ((TextView) latestPopup().getContentView().findViewById(R.id.popupDialogTitle)).getText().toString();
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(MoreActivity more, int id) {
		return more.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void logsOutBackToTheThreeButtonBar() {
		startWithStoredLogin("13800000002", "123456", "1");
		MoreActivity more = more();
		assertTrue(shown(more, R.id.commonBottom2Group));
		assertFalse(shown(more, R.id.moreLoginGroup));
		assertFalse(shown(more, R.id.moreStoreGroup));	// new stores are for company heads only
		click(more, R.id.moreExitAccountGroup);
		assertEquals(more.getString(R.string.all_exit_account), dialogText());
		press(R.id.popupDialogBtnOK);

		// Logging out resets adminid to "0", the value with no user.
		assertFalse(login().isLogin);
		assertEquals("0", login().adminid);
		assertTrue(shown(more, R.id.commonBottomGroup));
		assertFalse(shown(more, R.id.commonBottom2Group));
		assertTrue(shown(more, R.id.moreLoginGroup));
		assertFalse(shown(more, R.id.moreExitAccountGroup));
	}

	/** Stops System.exit, recording its status. */
	static final class NoExit extends SecurityManager {
		/**
		 * Null until an exit is tried, then the status that exit was given.
		 */
		Integer status;
		/**
		 * Throwing keeps the JVM running once the status is recorded.
		 */
		@Override public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit");
		}
		/**
		 * Every other check passes, so only exit is blocked while this manager is installed.
		 */
		@Override public void checkPermission(Permission perm) {}
		@Override public void checkPermission(Permission perm, Object context) {}
	}

	/**
	 * SecurityManager is deprecated for removal in current Java, hence the suppression.
	 */
	@SuppressWarnings("removal")
	@Test
	public void exitsFromTheBackKeyPopupClearingThePictureCache() throws Exception {
		startWithStoredLogin("13800000002", "123456", "1");
		MoreActivity more = more();
		// A file in the image cache folder, which the exit with the first box ticked must delete.
		File cached = new File(FileUtils.getSDPATH() + FileUtils.APPDIR + FileUtils.IMAGE_CACHE_DIR, "house1.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });

		// The back key on More raises the select pop-up rather than leaving at once.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View popup = latestPopup().getContentView();
		assertEquals(more.getString(R.string.all_exit_app), ((TextView) popup.findViewById(R.id.popupSelectTitle)).getText().toString());
		assertEquals("清除图片缓存", ((TextView) popup.findViewById(R.id.popupSelectItem1Text)).getText().toString());
		// Ticks the first box, so OK reports "1" and the cache is cleared.
		popup.findViewById(R.id.popupSelectItem1Group).performClick();
		NoExit guard = new NoExit();
		// Installed only around the press and removed in finally, so a failure cannot leave exit
		// blocked for later tests.
		System.setSecurityManager(guard);
		try {
			press(R.id.popupSelectBtnOK);
		} finally {
			System.setSecurityManager(null);
		}
		// Status 0 shows that a normal exit was requested.
		assertEquals(Integer.valueOf(0), guard.status);
		assertFalse(cached.exists());
		assertTrue(more.isFinishing());
		// The exit drops both the shared login record and the image loader singleton.
		assertNull(MainDataMan.g_mainDataMan.m_loginInfo);
		assertNull(AsyncImageLoader.g_asyncImageLoader);

		// the login is kept for the next start, its password off the shared card
		String saved = new String(FileUtils.readBufferFromSD(FileUtils.APPDIR + "settings.txt"), "UTF-8");
		assertTrue(saved.contains("LoginName=13800000002"));
		assertFalse(saved.contains("123456"));
		// Once the app state is reset, the launcher reaching recommendations shows the saved login
		// is used at start.
		resetAppState();
		assertEquals(RecommendActivity.class.getName(), runLauncher().getComponent().getClassName());
	}

	/** The company head's store form, from More. */
	private StoreFormActivity storeForm(MoreActivity more) throws Exception {
		// Fails early when the store row is hidden for the logged-in user.
		assertTrue(shown(more, R.id.moreStoreGroup));
		click(more, R.id.moreStoreGroup);
		return next(more);
	}

	/** The form's fields in order, each as the user fills it in: 闵行, 七宝, 宏达房产, then the texts. */
	private static Runnable[] fillIn(StoreFormActivity form, String store, String phone) {
		// The order matches the form's checks, so step i fills exactly the field whose toast the
		// submit loop expects at pass i.
		return new Runnable[] {
			() -> { click(form, R.id.storeFormAreaEditGroup); pickDropRow(1); },
			() -> { click(form, R.id.storeFormPlateEditGroup); pickDropRow(1); },
			() -> {
				// The company picker runs as a separate activity, and its result is handed back to
				// the form by hand.
				Intent request = clickForResult(form, R.id.storeFormCompanyEditGroup);
				try {
					AutoCompletionActivity auto = open(request);
					pickOffered(auto, "宏达", "宏达房产");
					returnResult(form, request, auto);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			},
			() -> type(form, R.id.storeFormStoreEdit, store),
			() -> type(form, R.id.storeFormPeopleEdit, "陈店长"),
			() -> type(form, R.id.storeFormPhoneEdit, phone),
			() -> type(form, R.id.storeFormPSWEdit, "888888"),
		};
	}

	@Test
	public void aCompanyHeadOpensANewStoreFieldByField() throws Exception {
		startWithStoredLogin("13800000003", "123456", "1");
		MoreActivity more = more();
		StoreFormActivity form = storeForm(more);

		click(form, R.id.storeFormPlateEditGroup);
		// Choosing a plate before an area is refused.
		assertEquals("请先选择区域", ShadowToast.getTextOfLatestToast());
		String[] toasts = { "请选择区域", "请选择板块", "请输入公司", "请输入门店", "请输入店长", "请输入电话", "请输入密码" };
		Runnable[] steps = fillIn(form, "宏达七宝店", "13800000088");
		// Each pass submits with one more field filled. The first submit has nothing set, so the
		// area toast comes first, and after the seventh step every field is set.
		for (int i = 0; i < toasts.length; i++) {
			click(form, R.id.storeFormSubmitBtn);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			steps[i].run();
		}
		assertEquals("七宝", ((TextView) form.findViewById(R.id.storeFormPlateView)).getText().toString());
		click(form, R.id.storeFormSubmitBtn);
		waitUntil("the new store", form::isFinishing);
		assertEquals("门店已创建", ShadowToast.getTextOfLatestToast());

		Store.User account = server.store().userByMobile("13800000088");
		// The new store is found through its new account, and the ids the picks map to are checked
		// on it.
		Store.Branch b = server.store().branch(account.storeId);
		assertEquals("宏达七宝店", b.name);
		assertEquals(2, b.companyId);
		assertEquals(2, b.areaId);
		assertEquals(5, b.plateId);
		// The app's local data now lists the new store under company 2, so pickers offer it
		// without a reload.
		int index = MainDataMan.g_mainDataMan.GetVersionDataIndexById(3, 2);
		assertTrue(MainDataMan.g_mainDataMan.GetVersionSubDataByIndex(3, index).names.contains("宏达七宝店"));

		// its account logs in as a store
		click(more, R.id.moreExitAccountGroup);
		// Logs out first, so the new account can log in from the same More screen.
		press(R.id.popupDialogBtnOK);
		click(more, R.id.moreLoginGroup);
		LoginActivity login = next(more);
		type(login, R.id.loginMobileEdit, "13800000088");
		type(login, R.id.loginPSWEdit, "888888");
		click(login, R.id.loginRadio02Group);
		click(login, R.id.loginBtnLogin);
		waitUntil("the store login", login::isFinishing);
		assertTrue(login().IsGradeDianzhang());
		assertEquals("宏达七宝店", login().storeName);
	}

	@Test
	public void aRefusedStoreShowsTheServersMessageAndTheFormStays() throws Exception {
		startWithStoredLogin("13800000003", "123456", "1");
		StoreFormActivity form = storeForm(more());
		for (Runnable step : fillIn(form, "宏达徐家汇店", "13800000089"))
			step.run();
		// Counted before submitting, so the refusal can be shown to add no store.
		int stores = server.store().stores.size();
		click(form, R.id.storeFormSubmitBtn);
		// The spinner closing marks the moment the reply has been handled.
		waitUntil("the refusal", () -> !PopupMenuMan.isPopupProgMenuShow());
		assertEquals("该门店已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(stores, server.store().stores.size());
	}

	@Test
	public void downloadsTheNewerAppWithTheProgressBarAndOffersToInstallIt() throws Exception {
		runLauncher();
		MoreActivity more = more();
		// The stub server's version here is newer than the app's, so the new-version mark shows as
		// soon as the launcher has checked.
		assertTrue(shown(more, R.id.moreUpdateNew));
		click(more, R.id.moreUpdateGroup);
		assertTrue(dialogText().contains("新版本号：" + server.store().softVersion));
		press(R.id.popupDialogBtnOK);
		// OK replaces the dialog with the progress bar pop-up.
		assertTrue(latestPopup().getContentView().findViewById(R.id.popupProgbarProgbar) != null);

		// The download is over when the install question replaces the bar.
		waitUntil("the install question", () -> latestPopup().getContentView().findViewById(R.id.popupDialogTitle) != null);
		assertEquals(more.getString(R.string.download_app_install), dialogText());
		press(R.id.popupDialogBtnOK);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		byte[] served = Files.readAllBytes(new File(server.store().filesDir, server.store().softFile).toPath());
		// The saved file must match the served one byte for byte, and the recorded download size
		// must equal its length.
		assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(apk.toPath())));
		assertEquals(served.length, HttpDownloader.DownloadFileSize);
	}

	@Test
	public void aNewerVersionIsFoundNumberByNumber() {
		// 1.100 is newer only when compared part by part, with 100 as the second number; as the
		// decimal 1.1 it would not be.
		server.store().softVersion = "1.100";
		runLauncher();
		assertTrue(shown(more(), R.id.moreUpdateNew));
	}

	@Test
	public void withNoNewerVersionTheUpdateRowSaysSo() {
		// An equal version is not newer, so no mark shows and the row only toasts.
		server.store().softVersion = MainDataMan.g_appVersion;
		runLauncher();
		MoreActivity more = more();
		assertFalse(shown(more, R.id.moreUpdateNew));
		click(more, R.id.moreUpdateGroup);
		assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsShowsItsTextAndBackReturnsToMore() throws Exception {
		runLauncher();
		MoreActivity more = more();
		click(more, R.id.moreAboutusGroup);
		AboutusActivity about = next(more);
		assertEquals(about.getString(R.string.text_aboutus), ((TextView) about.findViewById(R.id.aboutusText)).getText().toString());
		click(about, R.id.commonTopLBtnGroup);
		// The back group closes only the about screen, and More stays open beneath.
		assertTrue(about.isFinishing());
		assertFalse(more.isFinishing());
	}
}
