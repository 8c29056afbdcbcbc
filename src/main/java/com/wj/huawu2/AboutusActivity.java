/*
 * Shows a fixed about text under the shared top bar, whose left group closes the screen and whose
 * right group is hidden. TrackPage is called with the same page name twice: with true once the
 * layout is set, and with false at destroy.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*********************************************************************************
 * 类名：AboutusActivity
 * 功能：关于我们
 ********************************************************************************/
public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		MainDataMan.TrackPage("Aboutus", true);

		((TextView) findViewById(R.id.commonTopTitle)).setText(R.string.more_aboutus);
		((TextView) findViewById(R.id.commonTopLBtnText)).setText(R.string.all_back);
		((RelativeLayout) findViewById(R.id.commonTopRBtnGroup)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.commonTopLBtnGroup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.aboutusText)).setText(R.string.text_aboutus);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so it closes the pair opened in onCreate while the activity
		// is still intact.
		MainDataMan.TrackPage("Aboutus", false);
		super.onDestroy();
	}
}
