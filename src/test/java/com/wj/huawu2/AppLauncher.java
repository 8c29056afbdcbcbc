/*
 * Manual entry point: points the app at a server already listening on the port given by
 * app.server.port (8080 if unset), clears static state, runs the start screen until it opens
 * another, then prints that screen's class name.
 */
package com.wj.huawu2;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against a running stand-in server (README: -Dapp.server.port) and
 * prints which screen the start opened. Not part of the test suite (its name matches no pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		int port = Integer.parseInt(System.getProperty("app.server.port", "8080"));
		AppTestCase.pointAppAt("http://127.0.0.1:" + port + "/app/", port);
		AppTestCase.resetAppState();
		Intent next = AppTestCase.runLauncher();
		System.out.println("Opened: " + next.getComponent().getShortClassName());
	}
}
