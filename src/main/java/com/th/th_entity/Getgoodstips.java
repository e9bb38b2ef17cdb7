package com.th.th_entity;

/**
 * Link target, picture address and text, each null until set.
 */
public class Getgoodstips {

	public String Sale_link; //跳转链接
	public String Sale_pic; //图片地址
	public String Sale_content; //文案
	
}
