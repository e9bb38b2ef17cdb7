package com.th.th_entity;

/**
 * 消息中心
 *
 */
public class MessageEntiy {
	public String Create_UID;//	String true 发起人账号
	public String Create_UName;//String true 发起人姓名
	public String MesgToUID;//String true 接收人账号
	public String MesgContent;//	String(4000) true 系统广播内容
	public String MesgID;// String true 主键编号
	public String MesgTitle;//String true 系统广播标题
	public String MesgLink;//String(250) true 链接地址
	/**
	 * Read state is text, "0" for unread and "1" for read; compare it as a string.
	 */
	public String MPNum;//String true  阅读状态MPNum(0=未读/1=已读)
	public String TipDateTime;//String true 提交时间
	
	/**
	 * Prints every field, including MesgContent, which may run to 4000 characters.
	 */
	@Override
	public String toString() {
		return "MessageEntiy [Create_UID=" + Create_UID + ", Create_UName="
				+ Create_UName + ", MPNum=" + MPNum + ", MesgContent="
				+ MesgContent + ", MesgID=" + MesgID + ", MesgLink="
				+ MesgLink + ", MesgTitle=" + MesgTitle + ", MesgToUID="
				+ MesgToUID + ", TipDateTime=" + TipDateTime + "]";
	}
	
	

}
