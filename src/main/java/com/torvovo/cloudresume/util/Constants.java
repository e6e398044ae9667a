/*
 * Shared compile-time values: server configuration IDs, base addresses, SharedPreferences file
 * names, phone numbers, a password character set, VIP limits and a chat password derived when the
 * interface is initialized.
 */
package com.torvovo.cloudresume.util;

public interface Constants
{	
	//企业规模配置ID
	int COMPANY_FIRM_SIZE = 10010;
	
	//期望薪资配置ID
	int DESIRED_PAY = 10003;
	
	//工作性质配置ID
	int WORK_PROPERTY = 10006;
	
	//工作状态配置ID
	int WORK_STATUS = 10002;
	
	//技术相关配置ID
	int WORK_SKILL = 10005;
	
	//可到岗时间配置ID
	int WORK_TIME = 10004;
	
	//企业招聘方式ID
	int COMPANY_RECRUITMENT_TYPE = 10011;
	
	//行业配置ID
	int COMPANY_INDUSTRY = 10009;

	//企业性质配置ID
	int COMPANY_OWNERSHIP = 10008;
	
	// 账户类型配置ID
	int COMPANY_ACCOUNT_TYPE = 10015;
	
	String URL_PRE = "http://203.0.113.10:8280/cloudresume_db/restful/";// 数据请求地址
    String IMG_URL = "http://img.resume-host.example/";																
																		
	String User = "com.torvovo.cloudresume.activity_user";
	/**
	 * Temp holds the latitude and longitude strings that CameraPop reads; Preferences holds the
	 * "sound" flag that ChatUtil2 reads.
	 */
	String Temp = "com.torvovo.cloudresume.activity_temp";
	String Preferences = "com.torvovo.cloudresume.activity_preferences";
	String Company = "com.torvovo.cloudresume.activity_company";
	
	String Hotline = "4001234567";// 客服热线
	
	/**
	 * Digits plus lower- and upper-case ASCII letters, 62 characters in all.
	 */
	String Password_Digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 密码字符集
	
	String ReportNumber = "4001234567"; // 举报电话
	
	String FILE_NAME = "/share_picture.jpg"; // 分享图片文件名
	
	int PHONE_VIP_UNIT = 300;
	
	int PHONE_VIP_MAX_MONTH = 24; // 最多两年
	
	/**
	 * Computed once at interface initialization by passing a fixed string to MD5.getMd5Str and
	 * lowercasing the result.
	 */
	String CHAT_USER_PSW = MD5.getMd5Str("CHAT_PASSWORD_PLACEHOLDER").toLowerCase();
}
