package com.th.th_entity;

/**
 * 
* @ClassName: WeiXinouthEntiy
* @Description: 绑定用户微信资料
 */
public class WeiXinouthEntiy {
	/**
	 * 绑定用户openid
	 */
	public String openid;
	/**
	 * 绑定用户微昵称
	 */
	public String nickname;
	/*
	 * 绑定用户微信头像
	 */
	public String headimgurl;

}
