package com.th.th_entity;

public class HDDoLog {

    public String LogID;// String(40) true 标识
    public String EventTypeCode;//事件类型Code (起推,定时到,操作完成....)
    public String EventName;//事件名称(起推,定时到,操作完成....)
    public String ProductSN;//批次号

    public String SKU;//规格型号(公斤数)
    public String EventTime;//string true 开始时间(秒)
    /**
     * DCTimeCount and UID are ints that default to 0, so an unset value reads as zero seconds or
     * user 0.
     */
    public int DCTimeCount; //int true 操作时长(秒)
    public String Create_Time;//String true 创建时间
    public String Create_UID;// String 创建人，保存该条记录的用户操作时自动取当前登陆用户
    public String DataSrarus;// String 数据状态 默认为-00  标志该条记录是否可以用
    public String InsCode;// String 控制指令代码
    public String SessionID;// String 会话ID
    public int UID;//当前用户id

}
