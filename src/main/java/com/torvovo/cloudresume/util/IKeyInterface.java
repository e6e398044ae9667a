package com.torvovo.cloudresume.util;

import android.view.KeyEvent;

/**
 * 提供在每个需要返回事件的Activity中的按钮事件监听。 <br>
 * 
 * @Title: IKeyInterface.java <br>
 */
public interface IKeyInterface {
	/**
	 * 按键事件监听
	 * @return boolean true：消耗；false：不消耗
	 */
	public boolean setKeyEvent(int keyCode, KeyEvent evnet);
}
