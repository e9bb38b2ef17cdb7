/*
 * Holds a user's profile, organisation, department, post and online-session details as private
 * strings reached only through getter and setter pairs. The accessors come first and most fields
 * are declared after them, which Java permits for instance fields. The class implements
 * Serializable without a serialVersionUID, so the JVM derives one from the class shape, and
 * adding, removing or renaming a field makes earlier serialized instances unreadable.
 */
package com.th.th_entity;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Every field is null until its setter runs; no constructor or initialiser assigns them.
	 */
	private String ThemeID;
	private String DataStatus;

	private String DeptCode;

	private String DeptID;

	private String HeadImg;
	private String DeptName;

	/**
	 * Getters return the stored reference as is, and setters store the argument as given,
	 * including null or empty text.
	 */
	public String getDataStatus() {
		return DataStatus;
	}

	public void setDataStatus(String dataStatus) {
		DataStatus = dataStatus;
	}

	public String getDeptCode() {
		return DeptCode;
	}

	public void setDeptCode(String deptCode) {
		DeptCode = deptCode;
	}

	public String getDeptID() {
		return DeptID;
	}

	public void setDeptID(String deptID) {
		DeptID = deptID;
	}

	public String getDeptName() {
		return DeptName;
	}

	public void setDeptName(String deptName) {
		DeptName = deptName;
	}

	/**
	 * EnglishName and the fields after it are declared near the end of the class; renaming one
	 * means changing both that declaration and its accessors here.
	 */
	public String getEnglishName() {
		return EnglishName;
	}

	public void setEnglishName(String englishName) {
		EnglishName = englishName;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	public String getInnerIP() {
		return InnerIP;
	}

	public void setInnerIP(String innerIP) {
		InnerIP = innerIP;
	}

	public String getLastOnlineTime() {
		return LastOnlineTime;
	}

	public void setLastOnlineTime(String lastOnlineTime) {
		LastOnlineTime = lastOnlineTime;
	}

	public String getLoginTime() {
		return LoginTime;
	}

	public void setLoginTime(String loginTime) {
		LoginTime = loginTime;
	}

	public String getLoginWay() {
		return LoginWay;
	}

	public void setLoginWay(String loginWay) {
		LoginWay = loginWay;
	}

	public String getLogoutTime() {
		return LogoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		LogoutTime = logoutTime;
	}

	public String getMemberID() {
		return MemberID;
	}

	public void setMemberID(String memberID) {
		MemberID = memberID;
	}

	public String getOnlineID() {
		return OnlineID;
	}

	public void setOnlineID(String onlineID) {
		OnlineID = onlineID;
	}

	public String getOnlineStatus() {
		return OnlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		OnlineStatus = onlineStatus;
	}

	public String getOrgCode() {
		return OrgCode;
	}

	public void setOrgCode(String orgCode) {
		OrgCode = orgCode;
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		OrgID = orgID;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public String getOuterIP() {
		return OuterIP;
	}

	public void setOuterIP(String outerIP) {
		OuterIP = outerIP;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	public String getPostID() {
		return PostID;
	}

	public void setPostID(String postID) {
		PostID = postID;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	/**
	 * SessionID is stored with no expiry or validation; whatever the setter receives is returned
	 * later.
	 */
	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getThemeID() {
		return ThemeID;
	}

	public void setThemeID(String themeID) {
		ThemeID = themeID;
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

	/**
	 * UID and ULogin are separate fields with their own accessors; setting one does not fill the
	 * other.
	 */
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

	/**
	 * Fields from here down back the accessors above, and each takes part in default serialization
	 * because none is transient.
	 */
	private String EnglishName;

	private String FirstName;

	private String InnerIP;

	private String LastOnlineTime;

	private String LoginTime;

	private String LoginWay;

	private String LogoutTime;

	private String MemberID;

	private String OnlineID;

	private String OnlineStatus;

	private String OrgCode;

	private String OrgID;

	private String UID;

	private String ULogin;

	private String OrgName;

	private String OuterIP;

	private String PostCode;

	private String PostID;

	private String RoleName;

	private String SessionID;


	private String UCellphone;

	private String UEmail;


	/**
	 * UName is the last field; adding a field anywhere in the class changes the derived
	 * serialization identifier.
	 */
	private String UName;
}
