/*
 * Builds the "More" screen: a list of rows whose visibility follows the login state and user
 * grade, plus an app-update flow. onCreate wires each row's click handler and decides once whether
 * a newer version exists, using the versions held by MainDataMan. A confirmed update starts a
 * one-second Timer, a progress popup and a DownloadThread together. The timer's ticks and the
 * thread's final result both reach mHandler as messages, so all UI work stays on the main thread.
 * onResume re-applies row visibility, and a broadcast of MainDataMan.ACTION_GOTO_RECOMMEND closes
 * the screen.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MoreActivity extends Activity {
	private CommonBottomMan mComBotMan = null;

	private RelativeLayout mLoginGroupView    = null;
	private RelativeLayout mRegisterGroupView = null;
	private RelativeLayout mAccountManGroupView = null;
	private RelativeLayout mExitAccountGroupView = null;
	private RelativeLayout mStoreGroupView = null;
	private RelativeLayout mReportGroupView = null;
	private RelativeLayout mInboxGroupView = null;
	
	private TextView mReportTextView = null;
	
	private boolean mHasNewVersion = false;
	private String  mNowVersion = null;
	private String  mNewVersion = null;
	private String  mVersionUrl = null;
	private String  mVersionCacheUrl = "";
	private DownloadThread mDownloadThread = null;
	
	/**
	 * Closes this screen whenever the action registered in onCreate is broadcast; onDestroy
	 * unregisters it, so each onCreate registers it exactly once.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {      
        @Override      
        public void onReceive(Context context, Intent intent) {
            finish();
        }      
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		MainDataMan.TrackPage("More", true);
		
		RelativeLayout topLBtnGroupView = (RelativeLayout )findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout )findViewById(R.id.commonTopRBtnGroup);
		topLBtnGroupView.setVisibility(View.GONE);
    	topRBtnGroupView.setVisibility(View.GONE);
    	
    	TextView topTitleView = (TextView)findViewById(R.id.commonTopTitle);
    	topTitleView.setText(R.string.title_more);
    	
    	mComBotMan = new CommonBottomMan(CommonBottomMan.BUTTON_MORE);
    	
    	mLoginGroupView = (RelativeLayout)findViewById(R.id.moreLoginGroup);
		mLoginGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, LoginActivity.class);
            	startActivity(intent);
            }
		});
    	
		mRegisterGroupView = (RelativeLayout)findViewById(R.id.moreRegisterGroup);
		mRegisterGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin)
				{
					intent.putExtra("loginname", MainDataMan.g_mainDataMan.m_loginInfo.loginName);
				}
				intent.setClass(MoreActivity.this, RegisterActivity.class);
            	startActivity(intent);
            }
		});

		mNowVersion = MainDataMan.g_appVersion;
		mNewVersion = MainDataMan.g_mainDataMan.m_newDataVersion.softversions;
		mVersionUrl = MainDataMan.g_mainDataMan.m_newDataVersion.softversionsurl;
		// The new version is passed first, so a positive result means the server version is newer;
		// e.g. new "1.10" vs current "1.9" gives 10 - 9 = 1. A URL of one character or fewer is
		// treated as no update.
		if(CompareVersion(mNewVersion, mNowVersion) > 0 && mVersionUrl != null && mVersionUrl.length() > 1)
		{
			mHasNewVersion = true;
			ImageView updateNewView = (ImageView)findViewById(R.id.moreUpdateNew);
			updateNewView.setVisibility(View.VISIBLE);
		}
		else 
		{
			mHasNewVersion = false;
		}
		RelativeLayout updateGroupView = (RelativeLayout)findViewById(R.id.moreUpdateGroup);
        updateGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
            	// The flag is set only in onCreate, so the update state shown here does not change
            	// while the screen stays open.
            	if(mHasNewVersion == true)
            	{
            		String tipStr = "当前版本号："+mNowVersion+"\n新版本号："+mNewVersion+"\n确定更新吗";
            		PopupMenuMan.showPopupDialogMenu(MoreActivity.this, R.id.moreRoot, 
            				tipStr, new PopupMenuMan.ClickItemCallback(){
						public void OnItemClick(int what, Object obj) {
            	            if(what == 0)
            	            {
            	            	if(FileUtils.isSDAvailable())
            	            	{
            	            		// The timer is started before the thread; its first tick comes
            	            		// one second later, and the progress bar only moves once
            	            		// HttpDownloader reports sizes above zero.
            	            		StartTimer();
            	            		PopupMenuMan.showPopupProgbarMenu(MoreActivity.this, R.id.moreRoot, 
            	            				new PopupMenuMan.ClickItemCallback(){
        									public void OnItemClick(int what, Object obj) {
        										// 取消: the download's result is then ignored
        										StopTimer();
        										// Clearing the field makes the identity check in
        										// mHandler (msg.obj == mDownloadThread) fail when
        										// the old thread finishes.
        										mDownloadThread = null;
        									}
            	            			});
            	            		// Each confirmed update creates a new thread and replaces the
            	            		// field, so only the most recently started thread's result
            	            		// message is handled.
            	            		mDownloadThread = new DownloadThread();
            	            		mDownloadThread.start();
            	            	}
            	            	else
            	            		PopupMenuMan.ShowToastText(MoreActivity.this, getString(R.string.sd_error));
            	            }
            			}
            		});
    			}
            	else
            	{
            		PopupMenuMan.ShowToastText(MoreActivity.this, "没有发现新版本");
            	}
            }
        });
        
        mInboxGroupView = (RelativeLayout)findViewById(R.id.moreInboxGroup);
        mInboxGroupView.setVisibility(View.GONE);
        
        mStoreGroupView = (RelativeLayout)findViewById(R.id.moreStoreGroup);
		mStoreGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, StoreFormActivity.class);
            	startActivity(intent);
            }
		});
		
		mReportTextView = (TextView)findViewById(R.id.moreReportText);
        mReportGroupView = (RelativeLayout)findViewById(R.id.moreReportGroup);
		mReportGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				if(MainDataMan.g_mainDataMan.m_loginInfo.IsGradeDianzhang() == true)
					intent.setClass(MoreActivity.this, ReportForm2Activity.class);
				else
					intent.setClass(MoreActivity.this, ReportFormActivity.class);
            	startActivity(intent);
            }
		});
		
		RelativeLayout aboutusGroupView = (RelativeLayout)findViewById(R.id.moreAboutusGroup);
		aboutusGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, AboutusActivity.class);
            	startActivity(intent);
            }
		});
		
		mAccountManGroupView = (RelativeLayout)findViewById(R.id.moreAccountManGroup);
		mAccountManGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
				Intent intent = new Intent();
				// Login type "2" opens Register2Activity; any other type opens RegisterActivity in
				// edit mode, with "ismod" set and the current login name passed.
				if(MainDataMan.g_mainDataMan.m_loginInfo.loginType.equals("2")) {
					intent.setClass(MoreActivity.this, Register2Activity.class);
				} else {
					intent.putExtra("loginname", MainDataMan.g_mainDataMan.m_loginInfo.loginName);
					intent.putExtra("ismod", true);
					intent.setClass(MoreActivity.this, RegisterActivity.class);
				}
            	startActivity(intent);
            }
		});
		
		mExitAccountGroupView = (RelativeLayout)findViewById(R.id.moreExitAccountGroup);
		mExitAccountGroupView.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
            	PopupMenuMan.showPopupDialogMenu(MoreActivity.this, R.id.moreRoot, 
            			getString(R.string.all_exit_account), new PopupMenuMan.ClickItemCallback(){
							public void OnItemClick(int what, Object obj) {
                	            if(what == 0)
                	            {
                	            	// Logs out first, then resets the local login data, then
                	            	// refreshes the rows so the logged-out layout appears at once.
                	            	MainDataMan.g_mainDataMan.SetUserLogout(MoreActivity.this);
                	            	MainDataMan.g_mainDataMan.LogoutForLocalData();//重置登陆状态数据
                	            	UpdateItemsShow();
                	            }
                			}
                		});
            }
		});

		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainDataMan.ACTION_GOTO_RECOMMEND);
        registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("More", false);
		// Cancels the polling timer so it stops posting progress messages after the screen is
		// gone.
		StopTimer();
		this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	@Override    
    protected void onResume() {
		// Runs on every resume, so coming back from login, register or logout screens shows rows
		// that match the current login state.
		UpdateItemsShow();

		super.onResume();
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    if (requestCode == 0 && resultCode == RESULT_OK) {  
	        this.finish();  
	    }  
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
	    // A repeat count of 0 ignores auto-repeat while the key is held. Back is always consumed
	    // (ret stays true), so it opens the exit menu instead of finishing the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    {
	    	PopupMenuMan.showPopupSelectMenu(this, R.id.moreRoot, 
	    			getString(R.string.all_exit_app), "清除图片缓存", null, new PopupMenuMan.ClickItemCallback(){
	    				public void OnItemClick(int what, Object obj) {
	            	            if(what == 0)
	            	            {
	            	            	// obj is parsed as an integer with 0 as the default; only a
	            	            	// value of 1 passes true to CloseAPPData.
	            	            	int value = MainDataMan.ParseInt((String)obj, 0);
	            	            	MainDataMan.CloseAPPData(MoreActivity.this, (value == 1) ? true : false);
	            	            	finish();  
		                			try {
		                				// Ends the whole process after the activity finishes, so
		                				// no other activity of the app survives an exit.
		                				System.exit(0);
		                			}
		                			catch(Exception e)
		                			{
		                		    }
	            	            }
	            			}
	            		});
	        
	    }
	    else
	    	ret = super.onKeyDown(keyCode, event);

	    return ret;
	}
	
	/**
	 * Shows only the login row when logged out. When logged in, a Fuzeren grade shows both store
	 * and report rows, with more_report text. A Dianzhang grade shows only the report row, with
	 * report_title text. Any other grade shows neither. Fuzeren is checked first, so it wins if
	 * both checks are true.
	 */
	private void UpdateItemsShow()
	{
		if(MainDataMan.g_mainDataMan.m_loginInfo.isLogin)
        {
        	mLoginGroupView.setVisibility(View.GONE);
        	mAccountManGroupView.setVisibility(View.VISIBLE);
        	mExitAccountGroupView.setVisibility(View.VISIBLE);
        	
        	if(MainDataMan.g_mainDataMan.m_loginInfo.IsGradeFuzeren())
        	{
        		mStoreGroupView.setVisibility(View.VISIBLE);
        		mReportGroupView.setVisibility(View.VISIBLE);
        		mReportTextView.setText(R.string.more_report);
        	}
        	else if(MainDataMan.g_mainDataMan.m_loginInfo.IsGradeDianzhang())
        	{
        		mStoreGroupView.setVisibility(View.GONE);
        		mReportGroupView.setVisibility(View.VISIBLE);
        		mReportTextView.setText(R.string.report_title);
        	}
        	else
        	{
        		mStoreGroupView.setVisibility(View.GONE);
        		mReportGroupView.setVisibility(View.GONE);
        	}
        }
        else
        {
        	mLoginGroupView.setVisibility(View.VISIBLE);
        	mAccountManGroupView.setVisibility(View.GONE);
        	mExitAccountGroupView.setVisibility(View.GONE);
        	mStoreGroupView.setVisibility(View.GONE);
        	mReportGroupView.setVisibility(View.GONE);
        }
		
		// The bottom bar is rebuilt with the same login flag each time, so it stays in step with
		// the rows above.
		mComBotMan.InitLayout(MoreActivity.this, MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
	}
	
	// Versions are compared number by number, so 1.10 is newer than 1.9.
	private static int CompareVersion(String v1, String v2)
	{
		// The split is on a literal dot. Missing parts count as 0, so "1.2" equals "1.2.0", and
		// parts that do not parse count as 0. The result is the difference at the first part that
		// differs; e.g. "2.0.1" vs "2.0" gives 1 - 0 = 1.
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		for (int i = 0; i < p1.length || i < p2.length; i++)
		{
			int n1 = (i < p1.length) ? MainDataMan.ParseInt(p1[i], 0) : 0;
			int n2 = (i < p2.length) ? MainDataMan.ParseInt(p2[i], 0) : 0;
			if (n1 != n2)
				return n1 - n2;
		}
		return 0;
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so StartTimer builds a new one each time.
	 * isTimerRunning keeps a second start from leaving an earlier timer running untracked.
	 */
	private Timer timer = null;
	private boolean isTimerRunning = false;
	public void StartTimer()
	{
		if(!isTimerRunning)
		{
			TimerTask task = new TimerTask() {  
	            @Override  
	            public void run() {  
	                Message message = new Message();  
	                message.what = 2;
	                mHandler.sendMessage(message);  
	            }  
	        };  
	        timer = new Timer();    
	        // The task runs on the Timer's own background thread, first after 1000 ms and then
	        // every 1000 ms. That is why it only posts what = 2 to mHandler rather than touching
	        // views.
	        timer.schedule(task, 1000, 1000);
	        
	        isTimerRunning = true;
		}
	}
	
	public void StopTimer()
	{
		if(isTimerRunning)
		{
			isTimerRunning = false;
			// Clearing the flag before cancelling lets a later StartTimer create a fresh timer.
			timer.cancel();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and both timer ticks and download results are handled there.
	 */
	final Handler mHandler = new Handler() {  
		@Override 
		public void handleMessage(Message msg) { 
			// what = 1 is the download result and what = 2 is a progress tick. A result counts
			// only if it comes from the thread currently held in mDownloadThread.
			if(msg.what == 1 && msg.obj == mDownloadThread)
			{
				// update app version
				StopTimer();
				PopupMenuMan.closePopupProgbarMenu();
				// arg1 is set by DownloadThread: 0 means success, 2 means the downloader returned
				// 1 (shown as not enough storage), and 1 covers every other failure.
				if(msg.arg1 == 0)
				{
					PopupMenuMan.showPopupDialogMenu(MoreActivity.this, R.id.moreRoot, 
						getString(R.string.download_app_install), new PopupMenuMan.ClickItemCallback(){
							public void OnItemClick(int what, Object obj) {
								if(what == 0)
                	            {
									// 安装
									Intent intent = new Intent(Intent.ACTION_VIEW);  
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.parse("file://" + mVersionCacheUrl), "application/vnd.android.package-archive");
									startActivity(intent);
                	            }
            				}
                		});
				}
				else
				{
					String tipStr = "";
					if(msg.arg1 == 2)
						tipStr = getString(R.string.sd_size_notenough);
					else
						tipStr = getString(R.string.download_app_fail);
					PopupMenuMan.showPopupNoticeMenu(MoreActivity.this, R.id.moreRoot, tipStr);
				}
			}
			else if(msg.what == 2)
			{
				// Both sizes are static counters on HttpDownloader that the download updates.
				// Requiring both to be above zero avoids dividing by zero before the size is
				// known.
				int totalLen = HttpDownloader.DownloadFileSize;
				int downloadLen = HttpDownloader.FileDownloadSize;
				if(totalLen > 0 && downloadLen > 0)
				{
					// Uses long math because downloadLen * 100 would overflow an int for files
					// over about 21 MB; e.g. 2,500,000 of 5,000,000 bytes gives 50.
					int proValue = (int) (downloadLen * 100L / totalLen);
					// 设置进度条显示值
					PopupMenuMan.setPopupProgbarValue(proValue);
				}
			}
			super.handleMessage(msg);  
		}
	};
	
	class DownloadThread extends Thread{  
        public void run() {  
        	System.out.println("start URL download");
        	// Falls back to a fixed file name when none can be taken from the URL.
        	String fileName = MainDataMan.GetFileName(mVersionUrl);
        	if(fileName == null)
        		fileName = "huawu2.apk";
        	// Empties the temp directory first, so files from earlier downloads are removed. The
        	// app directory is then created before its temp subdirectory.
        	FileUtils.delSDDirFiles(FileUtils.APPDIR+FileUtils.TEMPDIR);
        	FileUtils.creatSDDir(FileUtils.APPDIR);
        	FileUtils.creatSDDir(FileUtils.APPDIR+FileUtils.TEMPDIR);
            HttpDownloader httpDownloader = new HttpDownloader();
            int retcode = httpDownloader.downloadFile2ToSD(mVersionUrl, FileUtils.APPDIR+FileUtils.TEMPDIR, fileName);
            Message message = new Message();  
            message.what = 1;
            // Passes the thread itself so mHandler can tell whether this is still the current
            // download.
            message.obj = this;
            if(retcode == 0)
            {
            	message.arg1 = 0;
            	// Assigned before sendMessage, so the install prompt in mHandler reads the path of
            	// the file this thread saved.
            	mVersionCacheUrl = FileUtils.getSDPATH()+FileUtils.APPDIR+FileUtils.TEMPDIR+fileName;
            }
            else if(retcode == 1)
            {
            	message.arg1 = 2;
            }
            else
            	message.arg1 = 1;
            mHandler.sendMessage(message);
       }  
	}; 
    
}
