/*
 * String constants naming the action types of requests, gathered in an interface so any class can
 * read them as ActionType.NAME or use them unqualified by implementing it. Interface fields are
 * implicitly public, static and final, and these are compile-time constants. Their values are
 * therefore copied into each class that uses them, and a changed value only takes effect once
 * those classes are recompiled. Values compare as exact, case-sensitive strings, and their style
 * varies between snake_case, camelCase and a capitalised word.
 */
package com.torvovo.cloudresume.util;

/**
 * 请求的动作类型
 */
public interface ActionType {

	/**
	 * 添加工作经历
	 */
    String ADD_WORKEXPRIENCE= "addworkExperience";
    /**
     * 删除工作经历 
     */
    String DELE_WORKEXPRIENCE= "deleworkExperience";
    /**
     * 获取工作经历 
     */
    String QUERY_WORKEXPRIENCE= "queryworkExperience";
	String ACTTION_JOB_QUERYBYIDINFO="jobquerybyidinfo"; // 获取招工详情
	String ACTTION_NEWS_QUREYBYID="newsquerybyid";// 获取资讯或活动详情
	String ACTION_DELE = "savedele"; // 删除已收藏的工作
	String ACTION_INFO = "user_info"; // 修改个人信息
	String ACTION_SHARE = "share"; // 分享
	String ACTION_LOGIN = "login"; // 普通用户登录
	/**
	 * The value ends in 1 and so differs from the field name: the string is register1, not
	 * register.
	 */
	String ACTION_REGISTER = "register1"; // 普通用户注册
	
	String ACTION_UPDATEREGIST = "updateRegistInfo"; // 普通用户第三方登陆更新注册信息
	
	
	String FIND_PSW = "find_psw"; // 找回密码
	String ACTION_ADDFRIEND = "add_friend"; // 添加积聚号
	/**
	 * Differs from SEACHFRIENDBYUID, whose value is FriendByUid, so the two cannot be swapped.
	 */
	String ACTION_SEACHFRIENDBYUID = "seachFriendByUid"; // 查询积聚号
	String ADD_ATTENTION = "add_attention"; // 添加关注
	String DELE_ATTENTION = "dele_attention"; // 取消关注
    String UPDATE_PLEASFRIEND="update_pleaseFriend";  // 关注屏蔽
	String QUERY_PLEASEFRIEND = "query_pleaseFriend"; // 查询人脉屏蔽
	String QUERY_ATTENTION = "query_attention"; // 查询是否关注
	String ADD_COMMENT = "addComment"; // 添加评论
	String QUERY_COMMENT = "queryComment"; // 查询评论数据
	String ACTION_PRAISE = "Praise"; // 点赞
	String ACTION_COMPANY_DETAIL = "query_comDetail"; // 公司详情页面
	/**
	 * This carries query_comDetailMore, while COMPANY_DETAIL_MORE further down carries
	 * company_detail. Despite the similar names they are distinct values.
	 */
	String ACTION_COMPANY_DETAIL_MORE = "query_comDetailMore"; // 公司详情页面
	String ACTION_ACTIVITIES = "Activities"; // 查询公司活动
	String ACTION_ALLACTIVITIES = "allActivities"; // 查询所有活动
	String UPDATEFRIENDINFO = "updatefriend"; // 修改积聚号信息
	String ACTION_ADDVENTURE = "addVenture"; // 创业者带着项目找投资添加项目信息
	String ACTION_QUERYVENTURESUBJECT="queryVentureSubject";//根据创业者id和类型 查询对应的项目信息
	String ACTION_QUERYALLVENTURESUBJECT="queryAllVentureSubject";//根据 类型 查询对应的项目信息
	String ACTION_COLLECTJOB="collectJob";  //收藏职位和投资项目
	String ACTION_SEACHALLNEW="seachAllNew";//查询所有的收藏
	String COM_LOGIN = "com_login"; // 企业和hr登陆
	String COM_REGISTER = "com_register"; // 企业和hr注册
	String MODIFY_PHONE = "modifyphone"; // 修改手机号
	String MODIFY_PSW = "modifypsw"; // 修改登陆密码
	String QUERY_BYCOMTYPE = "querybycomtype"; // 根据企业类型查询
	/**
	 * QUERY_BY_ID, REFRESH_BYID, QUERYBY_IDANDRESUM and QUERY_IDANDCOMTYPE all concern view status
	 * according to their descriptions, but they are four separate strings.
	 */
	String QUERY_BY_ID = "querybyid"; // 根据id修改查看状态

	String FRIEND_LOGIN = "friend_login"; // 积聚圈登录
	String JOB_OF_HR = "job_of_hr"; // hr的招工信息
	String QUERY_COMBYHRID = "query_comByhrid"; // 根据hrid查询企业
	String PAY_APPLY = "pay_apply"; // 取消投递或删除投递
	/**
	 * Close to QUERY_BYHRID in name but not in value: this one is query_By_hrid, that one
	 * querybyhrid.
	 */
	String QUERYBYHRID = "query_By_hrid"; // 根据hrid查询
	String SEACH_COLLECTJOB = "seachcollectJob"; // 查询所有的职位和项目的收藏
	String COMPANY_DETAIL_MORE = "company_detail"; // 公司详情页面详情
	String COMPANY_DETAIL_MORE_ACTIVITIES = "company_detail_activities"; // 公司详情页面活动
	String COMPANY_DETAIL_MORE_JOB = "company_detail_job"; // 公司详情页面招工
	String COMPANY_DETAIL_MORE_NEWS = "company_detail_news"; // 公司详情页面资讯
	String GETMSG = "getmsg"; // 获取验证码
	String QUERY_BYHRID = "querybyhrid"; // 获取单个hr信息
	String UPDATE_COM_OR_HR = "update_com_or_hr"; // 修改企业或hr信息
	/**
	 * COM_OR_HR and UPDATE_COM_OR_HR differ only by the update_ prefix, in both name and value.
	 */
	String COM_OR_HR = "com_or_hr"; // 企业或hr信息
	String OPEN_OR_OFF = "openoroff"; // 打开或者关闭职位
	
	String ACTION_ME_RECOMMEND = "me_recommend"; //收到的推荐
	String FOR_ME = "forme";
	
	String QUERY_PLEASEWORK = "query_pleaseWork"; // 查询屏蔽
	String UPDATE_PLEASEWORK = "update_pleaseWork"; // 修改屏蔽
	String IMEI_NUMBER = "imei_number"; // 校验手机号

	/**
	 * NEW_JIJIEHAO and JIJIEHAO share a description yet hold different strings. The same holds for
	 * QUERYAPPLY_TIME_JOB and HR_QUERYAPPLYMORE, and for ACTION_QUERYMORE and ACTION_SEACHRESUME.
	 */
	String NEW_JIJIEHAO = "new_jijiehao"; // 获取积聚号
	String JIJIEHAO = "jijiehao"; // 获取积聚号
	String NEAR_ACTIVITY = "near_activity"; // 获取附近的资讯活动等
	String RELEASE_JOB = "release_job"; // 发布招工信息
	String QUERYAPPLY_TIME_JOB = "queryapply_time_job"; // 获取所有求职者简历信息
	String HR_QUERYAPPLYMORE = "hr_queryapplymore"; // 获取所有求职者简历信息
	String QUERY_JOBBYCOMID = "queryJobByComId"; // 根据公司id查询公司所发布的招工信息
	String RELEASE_NEWS = "release_news"; // 发布资讯信息
	String RELEASE_ACTIVITY = "release_activity"; // 发布活动信息
	String SEACHFRIENDBYUID = "FriendByUid"; // 根据uid查寻积聚号
	/**
	 * The value starts with an s that the field name lacks.
	 */
	String ACTION_QUERYHRAPPLY = "squeryhrapply"; // 查询求职者和hr交互次数
	String ACTION_PUSHMSG = "pushmsg"; // 查寻推送信息
	String ACTION_HASPUSHMSG = "hasPushMsg"; // 检测是否有推送
	String ADD_CONVERSATION = "addConversation";// 加好友后的对话
	String QUERY_CONVERSATION = "queryConversation";// 获取对话的内容
	String ACTION_QUERY_INFO = "queryComHrInfo";// 删选条件查询收藏项目
	/**
	 * Its value differs from ACTION_PUSHMSG and ACTION_HASPUSHMSG even though the descriptions
	 * overlap.
	 */
	String ACTION_PUSHNOTIFICATIONMSG="pushNotificationMsg";// 查询推送信息
	
	
	String ACTION_SEACHALLAPPLYJOB = "seachAllApplyJob"; // 查寻所有简历已申请过的公司
	String ACTION_APPLYINFO = "applyJob"; // 投递简历
	String ACTION_QUERYMORE = "query_more"; // 查询简历
	String ACTION_SEACHRESUME = "seachResume"; // 查询简历
	String ACTION_UPDATERESUME = "updateResume"; // 修改简历
	String ACTION_UPDATE_ACCOUNT = "updateAccount"; // 修改账户
	String QUERY_MORECONDITIONRESUME = "queryMoreConditionResume"; // 多条件查询简历
	String QUERY_INTERVIEWISBUY = "queryInterviewIsBuy"; // 查询面试是否已购买
	String ACTION_EXPENSE_RECORDS  = "expenseRecords";//获取米粒明细
	String ACTION_PAYMENT_RECORDS  = "paymentRecords";//获取充值记录
	String ACTION_INVOICE_RECORDS  = "invoiceRecords";//获取发票记录
	String ACTION_INVOICE_APPY   = "invoiceApply";//申请发票
	String ACTION_FEEDBACK   = "feedBack";//反馈信息
	String ACTION_IS_PUSH   = "is_push";//是否推送
	/**
	 *  邀请
	 */
	String ACTION_YAOYIYAO = "yaoyiyao";
	/**
	 * 公测号要填写的号码(手机VIP)
	 */
	String ACTION_PHONE_VIP = "phoneVip";
	/**
	 *  上传照片
	 */
	String UPLOAD_PHOTO = "uploadPhoto";
	/**
	 * 更新简历位置
	 */
	String UPDATE_RESUME_LOCATION = "updateResumeLocation";
	/**
	 * 上传查看状态
	 */
	String REFRESH_BYID="refresh";
	/**
	 * 求职者查看状态
	 */
	String QUERYBY_IDANDRESUM="querybyidandresum";
	/**
	 * hr端查看状态
	 */
	String QUERY_IDANDCOMTYPE="idandcomtype";
	/**
	 * 急聘号（hrid企业id searial页面id；查询结果默认以值为false为优先）
	 */
	String CONDITION_SCAN="condition_scan";
	/**
	 * 资讯
	 */
	String CONDITION_BYJID="byjid";
	/**
	 * 活动
	 */
	String COMPANY_ALL_ACTIVITIES="company_all_activities";
	/**
	 * HR聊天记录
	 */
	String QUERY_CONVERBYID="query_Converbyid";
	/**
	 * 期望工作
	 */
	String QUERY_RESUME_WORK="queryresumework";
	/**
	 * 购买简历
	 */
	String ACTION_BUYRESUME="buyResume";
	/**
	 * 查询是否买过简历
	 */
	String QUERY_COMBUYRESUME="queryComBuyResume";
	/**
	 * 急聘广告
	 */
	String CONDITION_CLIENTAD = "condition_clientad";
	/**
	 * These four filter conditions carry no description. Like CONDITION_SCAN and
	 * CONDITION_CLIENTAD, their values repeat the field name in lower case.
	 */
	String CONDITION_NEARJOB = "condition_nearjob";
	String CONDITION_NOWJOB = "condition_nowjob";
	String CONDITION_COMNAME = "condition_comname";
	String CONDITION_MORE = "condition_more";
	/**
	 * 精聘会
	 */
	String COMPANY_DETAIL_MORE_JIJIEHAO = "company_detail_jijiehao";
}
