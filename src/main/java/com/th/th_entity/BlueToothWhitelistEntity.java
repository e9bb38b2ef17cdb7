package com.th.th_entity;

/**
 * Flags such as isEnabled are held as strings, not booleans.
 */
public class BlueToothWhitelistEntity {
    public String BCID;// String true 标识
    public String SKUID;//String true 规格型号ID
    public String BluetoothName; //String true 蓝牙名称
    public String BluetoothMacAddr; //String true 蓝牙Mac
    public String IsCompany; //String true 作废
    public String isEnabled; //String true 是否启用

}
