/*
 * Holds the string result codes carried in responses, with "0" for success and 10xx values naming
 * specific failures. The values are strings, so compare them with equals. The numbers are not in
 * declaration order and some in the range are not used, so check for a clash before adding a code.
 */
package com.torvovo.cloudresume.util;

/**
 *	系统响应码常量定义
 */
public interface ErrorCode {

	/**
	 * MyPushIntentService compares resultCode against the literal "0", not this constant, so
	 * changing this value would not reach that check.
	 */
	public static final String NO_ERROR = "0";
	//用户名已存在
	public static final String USERNAME_HAS_EXIST="1000";
	//手机号码已存在
	public static final String PHONE_HAS_EXIST="1001";
	//公司名称已存在
	public static final String COMPANYNAME_HAS_EXIST="1016";
	public static final String FAIL="1002";
	public static final String PSW_ERROR="1003";
	//未填用户名
	public static final String USERNAME_MISS="1004";
	//必填参数缺失
	public static final String PARAMETERS_MISS="1005";
	public static final String END_PAGE="1006";
	//用户名填写错误
	public static final String PHONE_WRONG="1007";
	//偏移量不合法
	public static final String SIZE_O="1008"; 
	//系统维护
	public static final String REPAIR_TIME="1009"; 
	//已投递该工作
	public static final String HAS_APP="1010"; 
	//已收藏该工作
	public static final String HAS_COLL="1011";
	//该用户未设置期望工作
	public static final String NO_HOPEJOB="1012";
	//推荐工作已被投递,不能推荐
	public static final String PUSH_APPLY="1013";
	//已关注该用户
	public static final String HAS_ATTENTION="1014";
	//余额不足
	public static final String NO_BALANCE="1015";
    //临时文件不存在或无效
	public static final String FILE_FAIL="1019";
	// 已经打开过此栏目
	public static final String HAS_FULSH="1017";
	//bean与参数map不匹配
	public static final String BEAN_NO="1018";
	//企业信息不完整
	public static final String COMPANY_INFO_FAULTINESS="1024";
	//简历信息不完整
	public static final String RESUME_FAULTINESS = "1020";
	//没有领取红包资格
	public static final String GET_BONUS_DATE = "1040";
	//没有领取红包最低金额
	public static final String GET_BONUS_MIN_AMOUNT = "1041";
}
