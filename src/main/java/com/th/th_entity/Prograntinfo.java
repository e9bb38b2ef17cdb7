package com.th.th_entity;

/**
 * Home 广告接口
 *
 */
public class Prograntinfo {
	/**
	 * The only field; it is null until set, so check it before using the link.
	 */
	public String Ad_address; // 跳转文章链接
}
