package com.th.th_entity;

/**
 * 保存评论使用实体
 *
 */
public class SaveComment {
	/**
	 * Every field except CActionID and Update_Time starts as an empty string, not null.
	 */
	public String CommentValue = ""; // 评论值
	public String Note = ""; //备注
	public String DataStatus = ""; //状态码
	public String CActionID; //控制行为ID
	public String Create_UID = "";//创建人
	public String Update_Time = null;//更新时间
	public String Commentid = ""; //标识
	
}
