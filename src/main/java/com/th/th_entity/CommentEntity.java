package com.th.th_entity;

import android.graphics.Bitmap;

/**
 * CommentValue, Note, DataStatus and Create_UID start empty; the other fields start null.
 */
public class CommentEntity {
	public String Commentid; // 标识
	public String PKvalue;
	public String CommentValue = ""; // 评论值
	public String CActionID; // 控制行为ID
	public String Commentcontent; // 评论的内容
	public String Username; //<!-- 用户名 -->
	public String Userid; //<!-- 用户ID -->
	public String Usericon; //<!-- 用户头像 -->
	public String Updatetime; //<!-- 最新更新时间 -->
	public String Note = "" ; //private String 备注
	public String DataStatus = "";// 状态码
	public String Create_UID = "";// 创建人 String true 创建人员账号
	public String Update_Time = null ; //更新时间
	public Bitmap bitmap = null;
}
