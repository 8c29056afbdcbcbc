/*
 * Runs one HTTP post per StartConnect call on a new thread and returns the outcome to the caller's
 * Handler as a Message, so the reply is handled on that Handler's thread. An instance fixes which
 * Handler, which what code and which extra argument go with every call it starts. RetDefaultNotice
 * then turns the Message's arg1 and the parsed result into one toast.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/*********************************************************************************
 * 类名：NetworkMan
 * 功能：在后台向服务器提交数据，并把解析后的结果发回界面的Handler
 ********************************************************************************/
public class NetworkMan {

	/**
	 * The server root: each call posts to SERVER_ROOT + dataType.
	 */
	public static String SERVER_ROOT = "http://127.0.0.1:8080/app/";

	private Handler mHandler = null;
	private int mWhat = 0;
	private int mArg0 = 0;

	/**
	 * The reply reaches handler as a Message with this what; arg0 is handed to ParseGetData.
	 */
	public NetworkMan(Handler handler, int what, int arg0) {
		mHandler = handler;
		mWhat = what;
		mArg0 = arg0;
	}

	/**
	 * Posts keys and values in the background. The Message's arg1 is HttpDownloader's retValue, and
	 * when that is RET_OK, obj is the ParsedData of the reply.
	 */
	public void StartConnect(final String dataType, final String[] keys, final String[] values, final int[] isImages, int n) {
		// The post and the parsing both run off the UI thread; only sendMessage crosses back, so
		// run must touch no view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpDownloader httpDownloader = new HttpDownloader();
				String body = httpDownloader.postMultiData(SERVER_ROOT + dataType, keys, values, isImages);
				Message msg = mHandler.obtainMessage(mWhat);
				msg.arg1 = httpDownloader.retValue;
				// Parsing is skipped on any transport error and obj stays null, so a receiver must
				// check arg1 before reading obj.
				if (msg.arg1 == HttpDownloader.RET_OK)
					msg.obj = MainDataMan.g_mainDataMan.ParseGetData(body, dataType, mArg0);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only queues an empty message with code what, delayMs milliseconds later; the handler decides
	 * what that starts.
	 */
	public static void WaitToStartTask(Handler handler, int what, int delayMs) {
		handler.sendEmptyMessageDelayed(what, delayMs);
	}

	/**
	 * Toasts the outcome of a call: the connection error, a parse error, or else msg (or the
	 * default success / failure text when msg is null).
	 */
	public static void RetDefaultNotice(Activity theActivity, int arg1, int result, String msg) {
		// Transport errors win over result. For example, arg1 RET_OK with result 1 and a null msg
		// gives the success text, and result 0 gives the failure text. A non-null msg is shown as
		// is unless an error comes first.
		String text = msg;
		if (arg1 == HttpDownloader.RET_CONNECT_FAIL)
			text = theActivity.getString(R.string.connect_failed);
		else if (arg1 == HttpDownloader.RET_SERVER_ERROR)
			text = theActivity.getString(R.string.connect_server_error);
		else if (arg1 == HttpDownloader.RET_PARAM_ERROR)
			text = theActivity.getString(R.string.connect_param_wrong);
		else if (arg1 != HttpDownloader.RET_OK)
			text = theActivity.getString(R.string.connect_unkonw_error);
		else if (result == MainDataMan.RESULT_PARSE_ERROR)
			text = theActivity.getString(R.string.connect_data_wrong);
		else if (text == null)
			text = theActivity.getString(result == 1 ? R.string.connect_data_success : R.string.connect_data_failed);
		PopupMenuMan.ShowToastText(theActivity, text);
	}
}
