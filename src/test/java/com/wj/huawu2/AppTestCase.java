/*
 * Base for the app's Robolectric tests. Before each test a new in-process StubServer starts, the
 * app's server root and HTTP proxy are pointed at it, and the app's static state is cleared; after
 * the test the server stops. The static helpers then drive the real activities: waitUntil pumps
 * the main looper while background requests finish, and runLauncher plays the start screen through
 * its update popup. storeLogin plants a saved login that the start uses, and open builds whichever
 * activity an intent names.
 */
package com.wj.huawu2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/**
 * Runs the app under Robolectric against an in-process stand-in server, with the SD card
 * mounted and pictures routed to the stand-in through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		pointAppAt(server.root(), server.port());
		resetAppState();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app's server root and its picture host at the stand-in. */
	static void pointAppAt(String root, int port) {
		NetworkMan.SERVER_ROOT = root;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Each test starts as a fresh process: no static app state from the one before. */
	static void resetAppState() throws Exception {
		MainDataMan.g_mainDataMan = null;
		AsyncImageLoader.g_asyncImageLoader = null;
		UpdateMenu.mIsUpdating = false;
		// The progress popup is held statically too, so one left open by the previous test is
		// closed.
		PopupMenuMan.closePopupProgMenu();
		// SDPATH is a private static of FileUtils, so reflection is needed to clear it; without
		// this the previous test's value would carry over.
		Field sdPath = FileUtils.class.getDeclaredField("SDPATH");
		sdPath.setAccessible(true);
		sdPath.set(null, null);
	}

	/** Lets the main looper and the app's background requests run until cond holds. */
	static void waitUntil(String what, BooleanSupplier cond) {
		// The 20-second deadline is real time. Each pass also moves the looper's clock on by 100
		// ms, so delayed posts run much sooner than they would in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				// The short real sleep gives the app's background threads time to finish and post
				// their replies before the next check.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The view of a list's row, as its adapter makes it. */
	static View row(ListView list, int pos) {
		// A new view is made with nothing to reuse, so it is not the row on screen; checks see
		// what the adapter binds for that position.
		return list.getAdapter().getView(pos, null, list);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Starts the launcher (LogoActivity) and lets it run as a user would, pressing the update
	 * popup's button once every row is done, until it opens the next screen. Returns the intent.
	 */
	static Intent runLauncher() {
		return runLauncher(Robolectric.buildActivity(LogoActivity.class).setup().get());
	}

	/** Lets a launcher already started run on, as runLauncher does. */
	static Intent runLauncher(final Activity logo) {
		// A one-element array lets the lambda hand the intent out, since captured locals must be
		// effectively final.
		final Intent[] next = new Intent[1];
		waitUntil("the start to open a screen", () -> {
			PopupWindow popup = latestPopup();
			if (popup != null && popup.isShowing()) {
				Button ok = (Button) popup.getContentView().findViewById(R.id.popupUpdateBtOK);
				// OK is pressed only when its label equals the all_done string; until then each
				// pass only checks whether a screen was started.
				if (ok != null && logo.getString(R.string.all_done).equals(ok.getText().toString()))
					ok.performClick();
			}
			next[0] = shadowOf(logo).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	/**
	 * Stores a login as the app saves it (settings.txt under huawu2/ on the SD card, the password
	 * in the app's private preferences) and runs the start, which logs in with it. Returns the
	 * intent of the screen it opens.
	 */
	static Intent startWithStoredLogin(String mobile, String password, String type) {
		storeLogin(mobile, password, type);
		return runLauncher();
	}

	static void storeLogin(String mobile, String password, String type) {
		FileUtils.creatSDDir(FileUtils.APPDIR);
		// Two CRLF-ended lines, e.g. "LoginName=13800000002\r\nLoginType=1\r\n" for the seeded
		// agent.
		FileUtils.write2SDFromBuffer(FileUtils.APPDIR + "settings.txt", "LoginName=" + mobile + "\r\nLoginType=" + type + "\r\n");
		// commit writes synchronously, so the password is stored before the launcher runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("huawu2", Context.MODE_PRIVATE).edit().putString("LoginPSW", password).commit();
	}

	/** Opens the screen that intent names, as the system would. */
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed on, so the activity sees its extras as after a real start; setup
		// takes it through to resumed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
