/*
 * Holds the server endpoint addresses as string constants, each built by appending a service path
 * and a method name to the base prefix in Test_IP. Test_IP and Link_IP are read from the th.server
 * and th.web system properties once, when the class is initialised, so setting those properties
 * later changes no URL here. The prefix and the paths are joined with no separator, so a value
 * given through th.server must end with a slash.
 */
package com.th.th_api;

/**
 * 接口类
 *
 */
public class CommonApi {
	// 服务器地址: 系统属性 th.server / th.web, 默认为正式地址
	public static final String Test_IP = System.getProperty("th.server", "http://203.0.113.10:9002/");
	/**
	 * Read separately from Test_IP through th.web; none of the endpoint constants below are built
	 * from it.
	 */
	public static final String Link_IP = System.getProperty("th.web", "http://203.0.113.10/");
	/**
	 * The four service paths are compile-time constants placed between the base prefix and a
	 * method name; for example Test_IP + nameSpaceUser + "/RegisterUser" ends in
	 * EIP.Interface.SysConfig/UserManage.svc/RegisterUser.
	 */
	public static final String nameSpaceUser = "EIP.Interface.SysConfig/UserManage.svc";
	public static final String nameSpaceGoodsTips = "EIP.Interface.KGC/GoodsTips.svc";
	public static final String nameSpaceArea = "EIP.Interface.KGC/Area.svc";
	public static final String nameSpaceFeedBack = "EIP.Interface.KGC/FeedBack.svc";
	/**
	 * Unlike most constants here, this path and GetUserOnlineInfo end with a slash, so text a
	 * caller appends starts a new path segment.
	 */
	public static final String ValidateUserLogin = Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/";
	/**
	 * Built only after Test_IP is set, because Test_IP is declared first and static fields are
	 * initialised in textual order.
	 */
	public static final String RegisterUser = Test_IP + nameSpaceUser
			+ "/RegisterUser";

	public static final String Getuserinfo = Test_IP + nameSpaceUser + "/GetUserInfo";
	//获取用户在线信息
	public static final String GetUserOnlineInfo = Test_IP + "EIP.Interface.UAC/Login.svc/GetUserOnlineInfo/";

	//修改用户信息
	public static final String UpdateUserInfo = Test_IP + nameSpaceUser + "/UpdateUserInfo";
	
	//修改密码
	public static final String ChangePW = Test_IP + nameSpaceUser + "/ChangePW";
	///获取最新的版本号
	public static final String GetNewVersion = Test_IP + nameSpaceUser + "/GetNewVersion";
	
	/**
	 * Goods-tips methods all follow one pattern: the prefix, nameSpaceGoodsTips, then a slash and
	 * the method name, which is case-sensitive path text.
	 */
	public static final String ValideGoodTips = Test_IP + nameSpaceGoodsTips + "/ValideGoodTips";
	
	// 保存评论
	public static final String SaveksbComment = Test_IP+nameSpaceGoodsTips+"/SaveksbComment";
	
	// 根据评分获取详情
	public static final String GetCommentValue = Test_IP+nameSpaceGoodsTips+"/GetCommentValue";
	
	// 根据用户获取所有评论详情(个人主页)
	public static final String GetksbCommentApp = Test_IP+nameSpaceGoodsTips+"/GetksbCommentApp";
	
	// 添加评论点值
	public static final String AddPointValueDetail = Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
	
	
	// 根据蓝牙获取设备名称
	public static final String GetBluetoothName = Test_IP+nameSpaceGoodsTips+"/GetBluetoothName";
	
	public static final String GetIdentityByIndentity = Test_IP+nameSpaceGoodsTips+"/GetIdentityByIndentity";
	

	// 根据登录账号或手机号判断该用户身份
	public static final String GetIdentityByPhone = Test_IP+nameSpaceGoodsTips+"/GetIdentityByPhone";
	

	// 根据批次号获取详情
	public static final String GetProductInfo = Test_IP+nameSpaceGoodsTips+"/GetProductInfo";
	

	// 根据用户ID获取回复内容的详情
	public static final String GetReplyEntity = Test_IP+nameSpaceFeedBack+"/GetReplyEntity";
	
	// 根据用户ID获取图片流
	public static final String IMAGE_URL = Test_IP + "EIP.Interface.FileManage/";

	// 用户反馈回复信息
	public static final String SaveReplyAndTitle = Test_IP+nameSpaceFeedBack+"/SaveReplyAndTitle";

	// 获取反馈信息
	public static final String GetCandSInfo = Test_IP+nameSpaceFeedBack+"/GetCandSInfo";

	// 获取反馈回复信息
	public static final String GetCandSReplyInfo = Test_IP+nameSpaceFeedBack+"/GetCandSReplyInfo";
		
 	//抓取程序
	public static final String GetNewProgramBySN = Test_IP+nameSpaceGoodsTips+"/GetNewProgramBySN";

	//添加错误日志
	public static final String AddErrorLogs = Test_IP+nameSpaceGoodsTips+"/AddErrorLogs";
	
	public static final String DoNotice = Test_IP+nameSpaceGoodsTips+"/DoNotice";
	
	//验证蓝牙
	public static final String ValideBluetooth = Test_IP+nameSpaceGoodsTips+"/ValideBluetooth";
	
	//获取批量设备pid
	public static final String GetActiveProBySNs = Test_IP + nameSpaceGoodsTips +"/GetActiveProBySNs";
	
	/**
	 * Differs from GetGoodsTipsBySN only by the trailing s, so the two must not be swapped when
	 * choosing an endpoint.
	 */
	public static final String GetGoodsTipsBySNs = Test_IP + nameSpaceGoodsTips +"/GetGoodsTipsBySNs";
	
	public static final String GetGoodsTipsLinksApp = Test_IP + nameSpaceGoodsTips +"/GetGoodsTipsLinksApp";
	
	//加入日志
	public static final String AddHDLogs = Test_IP + nameSpaceGoodsTips +"/AddHDLogs";
	
	//获取程序类型
	public static final String GetProgramTypeCode = Test_IP + nameSpaceGoodsTips +"/GetProgramTypeCode";
	
	public static final String GetMessageByTipTime = Test_IP + nameSpaceGoodsTips +"/GetMessageByTipTime";
	
	public static final String GetGoodsTipsByCodeSort = Test_IP + nameSpaceGoodsTips +"/GetGoodsTipsByCodeSort";
	
	//获取自定义选穴和根据选穴分组获取积分
	public static final String GetCoreByPointValue = Test_IP + nameSpaceGoodsTips +"/GetCoreByPointValue";
	//获取广告图片
	public static final String GetGoodsTipsAdvertisingAddressth = Test_IP + nameSpaceGoodsTips +"/GetGoodsTipsAdvertisingAddress";
	
	public static final String GetControllerVersionByType = Test_IP + nameSpaceGoodsTips +"/GetControllerVersionByType";

	public static final String GetGoodsTipsByCode = Test_IP + nameSpaceGoodsTips +"/GetGoodsTipsByCode";
	
	public static final String GetControlActionExt = Test_IP + nameSpaceGoodsTips +"/GetControlActionExt";
	
	public static final String GetMacPrice = Test_IP + nameSpaceGoodsTips + "/GetMacPrice";
	
	/**
	 * AddControlActionAdd and AddControlActionUse share the goods-tips service path and differ
	 * only in the method suffix.
	 */
	public static final String AddControlActionAdd = Test_IP + nameSpaceGoodsTips + "/AddControlActionAdd";
	
	public static final String AddControlActionUse = Test_IP + nameSpaceGoodsTips + "/AddControlActionUse";

	public static final String AddControllerAuthorization = Test_IP + nameSpaceGoodsTips + "/AddControllerAuthorization";

	public static final String GetGoodsTipsBySN = Test_IP + nameSpaceGoodsTips + "/GetGoodsTipsBySN";
	
}
