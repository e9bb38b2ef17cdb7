package com.th.th_entity;

/**
 * MfrsCode alone defaults to an empty string; every other field starts null.
 */
public class ErrorLog {
    public String LogID;//	标识
    public String LogInfo;//	日志信息
    public String LogCode;//	日志编码
    public String ULogin; //登录账号
    public String UserID; //用户ID
    public String MfrsCode = "";//	设备批次号
    public String BluetoothVersion;//	蓝牙版本
    public String IsRoot;//	是否ROOT
    public String Network;//网络类型
    public String OS;//	操作系统
    public String OS_Version;//	操作系统版本号
    public String Device;//設備型號
    public String Description;//描述
    public String Remark;//錯誤備注
    public String AppVersion;//App 版本號
}
