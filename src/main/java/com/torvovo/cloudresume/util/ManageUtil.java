/*
 * Keeps a process-wide copy of the company id, company type and account type taken from
 * MyApplication. The fields are static, so every caller shares them. Each newInstance call
 * refreshes all three, so the getters report the values as of the latest newInstance call.
 */
package com.torvovo.cloudresume.util;

import android.app.Activity;
import android.content.Context;

import com.torvovo.cloudresume.MyApplication;

/**
 * 动态设置公司ID
 * @ClassName: ManageUtil
 *
 */
public class ManageUtil {
	private static ManageUtil manageUtil;
	private static Context context;
	private static int comId;
	private static int comType;
	private static int accountType;
	public int getComId() {
		return comId;
	}
	
	public int getComType() {
		return comType;
	}
	
	public int getAccountType() {
		return accountType;
	}
    
	private ManageUtil(){
		
	}
	/**
	 * 懒汉式的单例模式 定义静态方法newInstance实例化 在首次调用该方法实例化该类对象,之后的调用就不需要创建新的ManageUtil对象了<br>
	 * 添加context参数为了能获取到MyApplication类对象
	 * 
	 * @return ManageUtil
	 */
	public static  ManageUtil newInstance(Context context) {
		// The instance is created only once, but the values are copied from the application object
		// on every call.
		if (manageUtil == null)
			manageUtil = new ManageUtil();
		ManageUtil.context = context;
		MyApplication application = (MyApplication) context.getApplicationContext();
		comId = application.getComId();
		comType = application.getComType();
		accountType = application.getAccountType();
		return manageUtil;
	}
	/**
	 * 检测是否当前已经登录
	 * @return true：已经登录 ；false ：没有登录
	 */
	public boolean checkIsLogin(){
		boolean flag  = false;
		// A comId of 0 or below counts as not logged in.
		if(comId > 0){
			flag =true;
		}
		return flag;
	}
}
