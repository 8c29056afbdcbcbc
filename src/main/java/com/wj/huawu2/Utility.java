package com.wj.huawu2;

//公用函数
public class Utility {

	//点击button是回调
	public interface ClickAtCallback {
		
		/**点击后的回调
		 * @param withId		被点击按钮Id
		 * @param adpPos	如果下拉列表，选择项的位置id，否则-1
		 */
		void OnClick(int withId, int adpPos);
	}
}
