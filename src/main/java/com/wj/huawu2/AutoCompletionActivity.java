/*
 * Screen where the user picks or types a name with autocomplete and hands it back to the caller
 * through setResult. It reads the extras dataType, mustSelect, title, default and namelist. The
 * candidate names come from MainDataMan's version data for dataType if there is any, otherwise
 * from namelist. The result intent carries "index" and "text", with index -1 when the text matched
 * nothing or was entered through the OK button.
 */
package com.wj.huawu2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/*********************************************************************************
 * 类名：AutoCompletionActivity
 * 功能：下拉框自动完成界面
 ********************************************************************************/
public class AutoCompletionActivity extends Activity {
	private int mDataType = 0;
	/**
	 * With 1 the OK button is hidden, so a result comes back only when a suggestion is picked.
	 */
	private int mIsMustSelect = 1;
	private AutoCompleteTextView mActv = null;
	private ArrayList<String> mNameList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocompletion);
		// Paired with the false call in onDestroy.
		MainDataMan.TrackPage("AutoCompletion", true);
		
		// 获取传递的参数
		Intent intent = this.getIntent();
		mDataType = intent.getIntExtra("dataType", 0);
		mIsMustSelect = intent.getIntExtra("mustSelect", 1);
		String titleName = intent.getStringExtra("title");
		String defaultText = intent.getStringExtra("default");
		mNameList = intent.getStringArrayListExtra("namelist");
		
		// 标题显示
		RelativeLayout topLBtnGroupView = (RelativeLayout)this.findViewById(R.id.commonTopLBtnGroup);
		RelativeLayout topRBtnGroupView = (RelativeLayout)this.findViewById(R.id.commonTopRBtnGroup);
		TextView topTitleText = (TextView)this.findViewById(R.id.commonTopTitle);
		topTitleText.setText(titleName);
		((TextView)this.findViewById(R.id.commonTopLBtnText)).setText(R.string.all_back);
		((TextView)this.findViewById(R.id.commonTopRBtnText)).setText(R.string.all_ok);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				AutoCompletionActivity.this.finish();
			}
		});
		
		if (mIsMustSelect==1)
		{
			topRBtnGroupView.setVisibility(View.GONE);
		}
		else
		{
			topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回父活动消息
					String mText = mActv.getText().toString();
					Intent intent = new Intent();
					// -1 marks free text that was not matched against the list.
					intent.putExtra("index", -1);
					intent.putExtra("text", mText);
					AutoCompletionActivity.this.setResult(RESULT_OK, intent);
					AutoCompletionActivity.this.finish();
				}
			});
		}
		
		// 自动补全提示
		mActv = (AutoCompleteTextView)findViewById(R.id.autoCompleteEdit);
		if (defaultText!=null)
		{
			mActv.setText(defaultText);
		}
		String[] nameItems = null;
		
		// Version data wins whenever it exists, even if a namelist was passed too.
		MainDataMan.VersionDataItem versionItem = MainDataMan.g_mainDataMan.GetVersionData(mDataType);
		if (versionItem!=null)
		{
			nameItems = versionItem.names;
		}
		else
		{
			if (mNameList!=null && mNameList.size()>0)
			{
				nameItems = new String[mNameList.size()];
				for (int i=0; i<mNameList.size(); i++)
				{
					nameItems[i] = mNameList.get(i);
				}
			}
			
		}
		
		if (nameItems!=null)
		{
			TextView numView = (TextView)findViewById(R.id.autoCompletionNum);
			// Shows how many candidates there are.
			numView.setText(""+nameItems.length);
			
			MyArrayAdapter<String> aa = new MyArrayAdapter<String>(this, R.layout.list_auto, nameItems);
			mActv.setAdapter(aa);
			mActv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					
					int index = -1;
					// The index is worked out from the chosen text, not from the clicked position,
					// which counts only within the filtered drop-down.
					String mText = mActv.getText().toString();
					if (mText.length()>0)
					{
						// Version data is searched first; if that gives a negative index, the
						// position of an exact match in namelist is used. Example: namelist [A,
						// B], text "B" and no version match gives index 1.
						index = MainDataMan.g_mainDataMan.GetVersionDataIndexByName(mDataType, mText);
						if (index<0 && mNameList!=null && mNameList.size()>0)
						{
							for (int i=0; i<mNameList.size(); i++)
							{
								if (mText.equals(mNameList.get(i)))
								{
									index = i;
									break;
								}
							}
						}
					}
					
					// 返回父活动消息
					Intent intent = new Intent();
					intent.putExtra("index", index);
					intent.putExtra("text", mText);
					AutoCompletionActivity.this.setResult(RESULT_OK, intent);
					AutoCompletionActivity.this.finish();
				}
				
			});
		}
		
		// Opens the keyboard at once so the user can type straight into the field.
		PopupMenuMan.OpenSoftKeyboard(this);
	}
	
	@Override
	protected void onDestroy() {
		MainDataMan.TrackPage("AutoCompletion", false);
		super.onDestroy();
	}

}
