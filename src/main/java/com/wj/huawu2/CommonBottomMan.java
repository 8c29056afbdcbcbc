/*
 * Sets up the shared bottom navigation bar of a host activity. There are two bars, a five-button
 * second bar and a three-button first bar. The constructor records which screen is current, and
 * InitLayout shows one bar, marks the matching button selected and wires each button. A button
 * stops the shared image loader, opens its activity with no transition and finishes the host.
 * Pressing the button of the current screen does nothing.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*********************************************************************************
 * 类名：CommonBottomMan
 * 功能：适用各个界面的底部按钮
 ********************************************************************************/
public class CommonBottomMan {
	/**
	 * Screen ids. The second bar uses RECOMMEND, SEELOG, MYDISTRIBUTION, TRACKCUSTOMER and MORE;
	 * the first uses PROMOTION, MYDISTRIBUTION and MORE. An id that is not on the shown bar leaves
	 * no button selected.
	 */
	public static final int BUTTON_RECOMMEND = 1;
	public static final int BUTTON_PROMOTION = 2;
	public static final int BUTTON_SEELOG = 3;
	public static final int BUTTON_MYDISTRIBUTION = 4;
	public static final int BUTTON_TRACKCUSTOMER = 5;
	public static final int BUTTON_MORE = 6;
	
	/**
	 * 0 matches no button until the constructor sets it.
	 */
	private int mCurrentButton = 0;
	
	public CommonBottomMan(int curButton)
	{
		mCurrentButton =curButton;
	}
	
	/**
	 * Call after the host's setContentView, with a layout that holds all the ids looked up here.
	 */
	public void InitLayout(final Activity hostActivity, boolean useSecond)
	{
		LinearLayout bottom1GroupView = (LinearLayout)hostActivity.findViewById(R.id.commonBottomGroup);
		LinearLayout bottom2GroupView = (LinearLayout)hostActivity.findViewById(R.id.commonBottom2Group);
		// The icon row is shown only together with the second bar.
		LinearLayout botIconGroupView = (LinearLayout)hostActivity.findViewById(R.id.commonBotIconAllGroup);
	
		if (useSecond)
		{
			bottom1GroupView.setVisibility(View.GONE);
			bottom2GroupView.setVisibility(View.VISIBLE);
			botIconGroupView.setVisibility(View.VISIBLE);
			
			TextView trackNumView = (TextView)hostActivity.findViewById(R.id.commonBotIcon4Num);
			// The badge on the fourth icon shows trackNum when it is positive, e.g. 3 shows "3";
			// it is hidden for 0 or less.
			int trackNum = MainDataMan.g_mainDataMan.m_loginInfo.trackNum;
			if (trackNum>0)
			{
				trackNumView.setVisibility(View.VISIBLE);
				trackNumView.setText(""+trackNum);
			}
			else
			{
				trackNumView.setVisibility(View.GONE);
			}
		}
		else
		{
			bottom1GroupView.setVisibility(View.VISIBLE);
			bottom2GroupView.setVisibility(View.GONE);
			botIconGroupView.setVisibility(View.GONE);
		}
		
		if (useSecond)
		{
			RelativeLayout mBottomBtn01View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottom2Btn1Group);
			RelativeLayout mBottomBtn02View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottom2Btn2Group);
			RelativeLayout mBottomBtn03View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottom2Btn3Group);
			RelativeLayout mBottomBtn04View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottom2Btn4Group);
			RelativeLayout mBottomBtn05View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottom2Btn5Group);
			if (mCurrentButton==BUTTON_RECOMMEND) {
				mBottomBtn01View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_SEELOG) {
				mBottomBtn02View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_MYDISTRIBUTION) {
				mBottomBtn03View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_TRACKCUSTOMER) {
				mBottomBtn04View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_MORE) {
				mBottomBtn05View.setSelected(true);
			}
			
			mBottomBtn01View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_RECOMMEND) {
						// Stopping first makes the loader's thread end after its current item and
						// drop the queued requests of the screen being left.
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, RecommendActivity.class);
						hostActivity.startActivity(intent);
						// overridePendingTransition(0, 0) turns off the switch animation, and
						// finish keeps screens from piling up on the back stack.
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn02View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_SEELOG) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, SeelogListActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn03View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// MyDistributionActivity is on both bars, under the same id.
					if (mCurrentButton!=BUTTON_MYDISTRIBUTION) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, MyDistributionActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn04View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_TRACKCUSTOMER) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, TrackCustomerActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn05View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_MORE) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, MoreActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
		}
		else
		{
			// First bar: three buttons with their own view ids.
			RelativeLayout mBottomBtn01View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottomBtn1Group);
			RelativeLayout mBottomBtn02View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottomBtn2Group);
			RelativeLayout mBottomBtn03View = (RelativeLayout)hostActivity.findViewById(R.id.commonBottomBtn3Group);
			// On the first bar the PROMOTION screen selects the first button, where the second bar
			// uses RECOMMEND.
			if (mCurrentButton==BUTTON_PROMOTION) {
				mBottomBtn01View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_MYDISTRIBUTION) {
				mBottomBtn02View.setSelected(true);
			}
			else if (mCurrentButton==BUTTON_MORE) {
				mBottomBtn03View.setSelected(true);
			}
			
			mBottomBtn01View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_PROMOTION) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, PromotionActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn02View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_MYDISTRIBUTION) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, MyDistributionActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
			mBottomBtn03View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCurrentButton!=BUTTON_MORE) {
						AsyncImageLoader.g_asyncImageLoader.StopAllTasks();
						
						Intent intent = new Intent();
						intent.setClass(hostActivity, MoreActivity.class);
						hostActivity.startActivity(intent);
						hostActivity.overridePendingTransition(0, 0);
						hostActivity.finish();
					}
				}
			});
		}
	}
}
