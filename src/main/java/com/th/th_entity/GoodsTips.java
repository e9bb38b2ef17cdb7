/*
 * Holds one goods-tip record with content, title, type code and parent link, plus a success flag.
 */
package com.th.th_entity;

public class GoodsTips {

	public String DataStatus;//删除标志
	public String GTipContent;//	内容或URL
	public String GTipID;//ID
	public String GTipNo;//序号
	public String GTipTitle;//标题
	public String GTipTypeCode_Dict;//类型（1~4：新闻、广告、资源、FAQ）
	public String ParentTipID;//父ID
	public String ContentLink;
	public String Icon;
	public String MGTipID;
	public String Tips;

	/**
	 * Defaults to false until assigned.
	 */
	public boolean success;

	/**
	 * Omits ContentLink, Icon, MGTipID and success, so log output does not show them.
	 */
	@Override
	public String toString() {
		return "GoodsTips [DataStatus=" + DataStatus + ", GTipContent="
				+ GTipContent + ", GTipID=" + GTipID + ", GTipNo=" + GTipNo
				+ ", GTipTitle=" + GTipTitle + ", GTipTypeCode_Dict="
				+ GTipTypeCode_Dict + ", ParentTipID=" + ParentTipID
				+ ", Tips=" + Tips + "]";
	}

}
