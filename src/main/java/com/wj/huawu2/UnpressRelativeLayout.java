package com.wj.huawu2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressRelativeLayout extends RelativeLayout {

	/**
	 * Only the inflation constructor exists, so this view is created from layout XML.
	 */
	public UnpressRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Ignore pressed state so the layout never shows a pressed look
	@Override
	public void setPressed(boolean pressed) {
	}

}
