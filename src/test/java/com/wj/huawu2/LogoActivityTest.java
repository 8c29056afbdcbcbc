package com.wj.huawu2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoActivityTest extends AppTestCase {

	@Test
	public void showsVersionText() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		TextView version = (TextView) logo.findViewById(R.id.logoVersionText);
		assertEquals(logo.getString(R.string.logo_version) + MainDataMan.g_appVersion, version.getText().toString());
	}
}
