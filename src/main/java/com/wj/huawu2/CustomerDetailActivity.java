/*
 * Loads and shows the details of one order, which is either a viewing appointment or a referral.
 * onCreate reads the order id and level from the launching Intent, sets up the shared top bar and
 * row views, and hands mHandler with code 1 to NetworkMan.WaitToStartTask. The handler's code 1
 * branch opens a progress popup and calls InterfaceOrderDetail, which starts an "order_detail"
 * request that reports back to the same handler with code 100. That branch closes the popup, then
 * either fills the rows from the parsed result or shows NetworkMan's default failure notice.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomerDetailActivity extends Activity {

	/**
	 * Read from the launching Intent in onCreate and sent unchanged as the "id" and "levels"
	 * request parameters; each stays null if its extra is absent.
	 */
	private String mOrderId = null;
	private String mOrderLevels = null;
	/**
	 * Detail rows, looked up once in onCreate and written only by the handler's code 100 branch.
	 */
	private TextView mItem11Text = null;
	private TextView mItem12Text = null;
	private TextView mItem21Text = null;
	private TextView mItem22Text = null;
	private TextView mItem31Text = null;
	private TextView mItem32Text = null;
	private TextView mItem41Text = null;
	private TextView mItem42Text = null;
	private TextView mItem51Text = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.customerdetail);
	    
	    //获取页面参数
	    Intent intent = this.getIntent();
	    mOrderId = intent.getStringExtra("orderid");
	    mOrderLevels = intent.getStringExtra("orderlevels");
	    
	    //初始化顶部控制按钮
	    RelativeLayout topLBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopLBtnGroup);
	    RelativeLayout topRBtnGroupView = (RelativeLayout)findViewById(R.id.commonTopRBtnGroup);
	    topRBtnGroupView.setVisibility(View.GONE);
	    TextView topTitleView = (TextView)findViewById(R.id.commonTopTitle);
	    topTitleView.setText(R.string.house_detail);
	    TextView topLBtnTextView = (TextView)findViewById(R.id.commonTopLBtnText);
	    topLBtnTextView.setText(R.string.all_back);
	    topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomerDetailActivity.this.finish();
			}
	    });
	    
	    //初始化页面内容
	    mItem11Text = (TextView)findViewById(R.id.cusDetailItem11);
	    mItem12Text = (TextView)findViewById(R.id.cusDetailItem12);
	    mItem21Text = (TextView)findViewById(R.id.cusDetailItem21);
	    mItem22Text = (TextView)findViewById(R.id.cusDetailItem22);
	    mItem31Text = (TextView)findViewById(R.id.cusDetailItem31);
	    mItem32Text = (TextView)findViewById(R.id.cusDetailItem32Text);
	    mItem41Text = (TextView)findViewById(R.id.cusDetailItem41);
	    mItem42Text = (TextView)findViewById(R.id.cusDetailItem42);
	    mItem51Text = (TextView)findViewById(R.id.cusDetailItem51);
	    
	    //尝试获取项目信息
	    NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

    /**
     * Built as a field during construction on the main thread, so both the start step (what 1) and
     * the network result (what 100) run on the UI thread, where the views may be changed.
     */
    final Handler mHandler = new Handler(){
    @Override  
        public void handleMessage(Message msg) {

	    if (msg.what==100){
	    	// The progress popup opened in the what 1 branch is closed first, on every outcome,
	    	// success or failure.
	    	PopupMenuMan.closePopupProgMenu();
	    	    
	    	MainDataMan.ParsedData retData = null;
	    	int result = 0;
	    	// arg1 carries the transport status; only RET_OK guarantees that obj holds a
	    	// ParsedData.
	    	if (msg.arg1==HttpDownloader.RET_OK){
	    		retData = (MainDataMan.ParsedData)msg.obj;
	    		result = retData.result;
	    		if (msg.what==100){
	    			// Success needs both a server result of 1 and a payload; any other result
	    			// falls through to the default notice with the server's own message.
	    			if (result==1 && retData.obj!=null){
	    				//成功
	    				MainDataMan.ParsedTrackDetail retInfo = (MainDataMan.ParsedTrackDetail)retData.obj;
	    				//赋值
	    				mItem11Text.setText(getString(R.string.trackdetail_label1) + retInfo.customer_name);
	    				mItem12Text.setText(getString(R.string.trackdetail_label2) + retInfo.customer_phone);
	    				// An order time longer than one character marks a viewing appointment; an
	    				// empty or one-character time is shown as a referral, which has no room,
	    				// so row 31 is hidden there.
	    				if (retInfo.order_time!=null && retInfo.order_time.length()>1){
	    					//看房预约
	    					mItem21Text.setText(getString(R.string.trackdetail_label5) + retInfo.house_name);
	    					mItem22Text.setText(getString(R.string.trackdetail_label6) + retInfo.order_time);
	    					mItem31Text.setText(getString(R.string.trackdetail_label7) + retInfo.room);
	    					mItem32Text.setText(retInfo.state);
	    				}
	    				else{
	    					//推荐报备
	    					mItem21Text.setText(getString(R.string.trackdetail_label3) + retInfo.house_name);
	    					mItem22Text.setText(getString(R.string.trackdetail_label4) + retInfo.dktime);
	    					mItem31Text.setVisibility(View.GONE);
	    					mItem32Text.setText(retInfo.state);
	    				}
	    				mItem41Text.setText(getString(R.string.trackdetail_label9) + retInfo.realname);
	    				mItem42Text.setText(getString(R.string.trackdetail_label2) + retInfo.mobilenumber);
	    				mItem51Text.setText(getString(R.string.trackdetail_label10) + retInfo.company_store);
	    			}
	    			else{
	    				//失败
	    				NetworkMan.RetDefaultNotice(CustomerDetailActivity.this, msg.arg1, result, retData.msg);
	    			}
	    		}
	    	}
	    	else{
	    		//失败
	    		NetworkMan.RetDefaultNotice(CustomerDetailActivity.this, msg.arg1, result, null);
	    	}
	    }
	    else if (msg.what==1){
	    	//显示加载框，然后开始请求业务逻辑接口
	    	PopupMenuMan.showPopupProgMenu(CustomerDetailActivity.this, R.id.customerDetailRoot, getString(R.string.connect_loading));
	    	InterfaceOrderDetail();
	    }
	        super.handleMessage(msg);
     }

	};
	
	/**
	 * 摘要：请求预约/报备详情数据
	 */
	private void InterfaceOrderDetail(){
		// Names and values are matched by position. The isImages flags stay at the int default 0 for
		// all three.
		String[] dataParamNames = {"adminid","id","levels"};
		int[] dataParamIsImages = new int[3];
		String[] dataParamValues = {MainDataMan.g_mainDataMan.m_loginInfo.adminid,mOrderId,mOrderLevels};
		// Code 100 sends the response to the handler's result branch; the third argument is passed
		// as 0.
		NetworkMan net = new NetworkMan(mHandler, 100, 0);
		net.StartConnect("order_detail", dataParamNames, dataParamValues, dataParamIsImages, 1);
	}

}
