/*
 * Carries one feedback message or customer-service reply, with Type marking it as input or output.
 * Every field except type is public and also has a getter and setter, so direct writes and setter
 * calls change the same value.
 */
package com.th.th_entity;

public class Feedback {

    /**
     * Stays null until setType is called; no default direction is assigned.
     */
    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Only two directions exist, but type itself can still be null, so code reading it must handle
     * that case.
     */
    public enum Type {
        INPUT, OUTPUT//输出和输入
    }

    /**
     * Reply text, reached both directly and through getCSReplyContent and setCSReplyContent.
     */
    public String CSReplyContent;

    public String getCSReplyContent() {
        return CSReplyContent;
    }

    public void setCSReplyContent(String cSReplyContent) {
        CSReplyContent = cSReplyContent;
    }

    public String Update_Time; //更新时间
    public String CSReplyID; // String 回复标识
    public String CSName; // String 回复标识

    public String getUpdate_Time() {
        return Update_Time;
    }

    public void setUpdate_Time(String update_Time) {
        Update_Time = update_Time;
    }

    public String getCSReplyID() {
        return CSReplyID;
    }

    public void setCSReplyID(String cSReplyID) {
        CSReplyID = cSReplyID;
    }

    public String getCSName() {
        return CSName;
    }

    public void setCSName(String cSName) {
        CSName = cSName;
    }

    public String SubmitTime; //String 提交时间

    public String getSubmitTime() {
        return SubmitTime;
    }

    public void setSubmitTime(String submitTime) {
        SubmitTime = submitTime;
    }

    public String Create_Time; //String 创建时间


    public String getCreate_Time() {
        return Create_Time;
    }

    public void setCreate_Time(String create_Time) {
        Create_Time = create_Time;
    }

    public String DataStatus; // String 数据状态 默认为-00

    public String getDataStatus() {
        return DataStatus;
    }

    public void setDataStatus(String dataStatus) {
        DataStatus = dataStatus;
    }

    public String Create_UID; // String 创建人,保存该条记录的用户操作时自动取当前登陆用户

    public String getCreate_UID() {
        return Create_UID;
    }

    public void setCreate_UID(String create_UID) {
        Create_UID = create_UID;
    }

    public String CSContent; // String 内容

    public String getCSContent() {
        return CSContent;
    }

    public void setCSContent(String cSContent) {
        CSContent = cSContent;
    }

    /**
     * Nothing here ties this value to type; the two are set independently, so the caller must keep
     * them consistent.
     */
    public String CSCode; // String 编码, 输入是批次号，输出是用户账号

    public String getCSCode() {
        return CSCode;
    }

    public void setCSCode(String cSCode) {
        CSCode = cSCode;
    }

    /**
     * Also set independently of CSCode; no method derives one from the other.
     */
    public String UID; // String 用户标识值(如果CSCode为批次号,则UID为该批次号对应用户的账号 )

    public String getUID() {
        return UID;
    }

    public void setUID(String uID) {
        UID = uID;
    }

    public String Update_UID; // String 更新人，保存该条记录的用户操作时自动取当前登陆用 户，主键

    public String getUpdate_UID() {
        return Update_UID;
    }

    public void setUpdate_UID(String update_UID) {
        Update_UID = update_UID;
    }

    /**
     * CSID and CSReplyID are separate identifiers, each with its own accessor pair; the CSID
     * accessors sit at the end of the class.
     */
    public String CSID; //String 反馈标识
    /**
     * Kept apart from Create_Time and Update_Time; each time field has its own getter and setter.
     */
    public String CSReplyTime; //String 创建时间

    public String getCSReplyTime() {
        return CSReplyTime;
    }

    public void setCSReplyTime(String cSReplyTime) {
        CSReplyTime = cSReplyTime;
    }

    public String getCSID() {
        return CSID;
    }

    public void setCSID(String cSID) {
        CSID = cSID;
    }
}
