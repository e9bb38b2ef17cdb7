/*
 * Holds one user's profile and account record, with every value kept as a String. Each getter
 * returns its field exactly as stored and each setter overwrites it with no checks, trimming or
 * conversion. Null and empty values therefore pass straight through, and callers must parse any
 * number or date themselves.
 */
package com.th.th_entity;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be written whole through Java serialization; every
 * field is a String, so no custom serialization code is needed.
 */
public class UserInfo implements Serializable{
	/**
	 * Create_Date, Update_Date and Disuse_Date hold dates as text; no format is enforced here, so
	 * comparing or parsing them depends on what the writer stored.
	 */
	private String Create_Date;
	private String DOB;  //生日
	private String DataStatus;
	private String Disuse_Date;
	private String Disuse_UID;
	private String HeadContent;
	private String HeadImg;//头图
	/**
	 * Height, Weight, Point and MAge look numeric but are stored as text; a caller doing
	 * arithmetic must parse them and handle null or non-numeric values.
	 */
	private String Height;   //身高
	private String MAge;
	private String MemberID;
	private String Point;    //积分
	private String Sex_Name;
	private String Src;
	private String UCellphone;//手机
	private String UEmail;  //邮箱
	private String UID;
	private String ULogin;
	private String UName;
	/**
	 * UPwd is held and returned exactly as set; this class applies no transformation to it.
	 */
	private String UPwd;
	private String Update_Date;
	private String Update_UID;
	private String Weight;
	public String getCreate_Date() {
		return Create_Date;
	}
	public void setCreate_Date(String create_Date) {
		Create_Date = create_Date;
	}
	public String getDOB() {
		return DOB;
	}
	public void setDOB(String dOB) {
		DOB = dOB;
	}
	public String getDataStatus() {
		return DataStatus;
	}
	public void setDataStatus(String dataStatus) {
		DataStatus = dataStatus;
	}
	public String getDisuse_Date() {
		return Disuse_Date;
	}
	public void setDisuse_Date(String disuse_Date) {
		Disuse_Date = disuse_Date;
	}
	public String getDisuse_UID() {
		return Disuse_UID;
	}
	public void setDisuse_UID(String disuse_UID) {
		Disuse_UID = disuse_UID;
	}
	public String getHeadContent() {
		return HeadContent;
	}
	public void setHeadContent(String headContent) {
		HeadContent = headContent;
	}
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getHeight() {
		return Height;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public String getMAge() {
		return MAge;
	}
	public void setMAge(String mAge) {
		MAge = mAge;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public String getPoint() {
		return Point;
	}
	public void setPoint(String point) {
		Point = point;
	}
	public String getSex_Name() {
		return Sex_Name;
	}
	public void setSex_Name(String sex_Name) {
		Sex_Name = sex_Name;
	}
	public String getSrc() {
		return Src;
	}
	public void setSrc(String src) {
		Src = src;
	}
	public String getUCellphone() {
		return UCellphone;
	}
	public void setUCellphone(String uCellphone) {
		UCellphone = uCellphone;
	}
	public String getUEmail() {
		return UEmail;
	}
	public void setUEmail(String uEmail) {
		UEmail = uEmail;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getULogin() {
		return ULogin;
	}
	public void setULogin(String uLogin) {
		ULogin = uLogin;
	}
	public String getUName() {
		return UName;
	}
	public void setUName(String uName) {
		UName = uName;
	}
	public String getUPwd() {
		return UPwd;
	}
	public void setUPwd(String uPwd) {
		UPwd = uPwd;
	}
	public String getUpdate_Date() {
		return Update_Date;
	}
	public void setUpdate_Date(String update_Date) {
		Update_Date = update_Date;
	}
	public String getUpdate_UID() {
		return Update_UID;
	}
	public void setUpdate_UID(String update_UID) {
		Update_UID = update_UID;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	
	
}
